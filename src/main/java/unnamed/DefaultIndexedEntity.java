/*
 * Abstract record base that shares one static LazyValue built from a TableFactory2, and passes
 * zero and null to its parent constructor.
 */
package unnamed;

public abstract class DefaultIndexedEntity extends ChapterReaderRecord
{
	public static final LazyValue indexKey;
	
	protected DefaultIndexedEntity() { super(0,null); }
	
	static
	{
		indexKey = new LazyValue(new TableFactory2(0));
	}
}
