/*
 * Abstract subclass built with zero and null, holding one shared lazy cache.
 */
package unnamed;

public abstract class CachedBaseTwo extends VerseRangeReference
{
	protected CachedBaseTwo()
	{
		super(0L, null);
	}
	
	public static final LazyValue cache = new LazyValue(new TableFactory(11));
}
