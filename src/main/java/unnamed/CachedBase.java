/*
 * Abstract subclass built with zero and null, holding one shared lazy cache.
 */
package unnamed;

public abstract class CachedBase extends DictionaryContent
{
	protected CachedBase()
	{
		super(0L, null);
	}
	
	public static final LazyValue cache = new LazyValue(new SchemaFactory(23));
}
