/*
 * Shares one static LazyValue, built over SchemaFactory(22), among all subclasses.
 */
package unnamed;

public abstract class CacheHolder extends DefaultKeyedEntity
{
    public static final LazyValue lookupTable = new LazyValue(new SchemaFactory(22));
}
