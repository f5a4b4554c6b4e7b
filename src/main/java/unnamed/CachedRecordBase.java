/*
 * Gives every subclass one shared, statically created Cache built from a SchemaFactory.
 */
package unnamed;

public abstract class CachedRecordBase extends ManagedDataObject {
    public static final Cache defaultCache = new Cache(new SchemaFactory(5));
}
