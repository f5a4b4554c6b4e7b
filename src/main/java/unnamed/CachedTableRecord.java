/*
 * Record whose table name comes from a lazily built, shared table definition, returned both
 * statically and per instance; the manager may be null.
 */
package unnamed;

public final class CachedTableRecord extends ManagedDataObject {

    public static final LazyValue tableCache =
            new LazyValue(new TableDefinitionFactory(10));

    public CachedTableRecord(long itemId, AnnotationManager annotationManager) {
        super(itemId, TableName(), annotationManager != null ? annotationManager.GetManagedDataContext() : null);
    }

    public static OtString TableName() {
        return ((TableBuilder) tableCache.get()).GetTableName();
    }

    @Override
    public final OtString GetTableName() {
        return TableName();
    }

}
