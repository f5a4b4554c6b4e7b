/*
 * Abstract record base that shares one static LazyValue built from a SqlRowFactory, and passes
 * zero and null to its parent constructor.
 */
package unnamed;

public abstract class DefaultKeyedEntity extends ChapterReaderRecord
{
	public static final LazyValue cacheKey;
	
	static
	{
		cacheKey = new LazyValue(new SqlRowFactory(16));
	}
	
	protected DefaultKeyedEntity()
	{
		super(0,null);
	}
}
