/*
 * Abstract record base that shares one lazily built schema map across subclasses.
 */
package unnamed;

public abstract class BaseRecord3 extends BaseRecord
{
	public static final LazyValue schemaMap = new LazyValue(new SchemaFactory(27));
}
