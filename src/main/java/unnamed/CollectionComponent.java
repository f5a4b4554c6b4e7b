/*
 * Wraps one row of the table that pairs a collection product with a component product, reading its
 * columns by name through ManagedDataObject. findOrCreate looks the pair up and inserts a row when
 * none exists. The table name comes from the shared TABLE_INFO cache in the constructor, in
 * findOrCreate and in GetTableName, so instances and queries all target the same table.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class CollectionComponent extends ManagedDataObject
{
    public static final Cache TABLE_INFO;
    public final otLibrary library;
    
    public CollectionComponent(final long n, final otLibrary library) {
        super(n, TableName(), library.GetManagedDataContext());
        this.library = library;
    }
    
    /**
     * Selects by both ids and wraps the first id returned. On a miss it inserts the pair and
     * reruns the same query, so the new row's id comes back from the database. If no database is
     * open, the insert is skipped, the second fetch finds nothing and the result is null.
     */
    public static CollectionComponent findOrCreate(final otLibrary library, final long collectionProductId, final long componentProductId) {
        final SelectQuery selectQuery = new SelectQuery(TableName());
        final WhereClause whereClause = new WhereClause();
        whereClause.addEqualsCondition(collectionProductId, "collection_product_id");
        whereClause.addEqualsCondition(componentProductId, "component_product_id");
        selectQuery.whereClause = whereClause;
        final ObjectList performFetchRequest = library.PerformFetchRequest(selectQuery);
        if (performFetchRequest.items.size() > 0) {
            return new CollectionComponent(((LongValue)performFetchRequest.getItem(0L)).value, library);
        }
        final SettingsMap values = PathBuilderUtils.newLongStringValue(collectionProductId, "collection_product_id");
        values.putId(componentProductId, "component_product_id");
        final SyncDataStore store = library.GetManagedDataContext().database;
        final OtString tableName = TableName();
        final PooledSqliteDatabase database = store.database;
        if (database != null) {
            database.Insert(tableName.value, values);
        }
        final ObjectList performFetchRequest2 = library.PerformFetchRequest(selectQuery);
        if (performFetchRequest2.items.size() > 0) {
            return new CollectionComponent(((LongValue)performFetchRequest2.getItem(0L)).value, library);
        }
        return null;
    }
    
    /**
     * Reads the name from the TableBuilder held in TABLE_INFO, which the constructor, findOrCreate
     * and GetTableName all rely on.
     */
    public static OtString TableName() {
        return ((TableBuilder)CollectionComponent.TABLE_INFO.get()).GetTableName();
    }
    
    public final int getRole() {
        return (int)this.getInt64AtColumnNamed("role");
    }
    
    /**
     * Any nonzero value in default_volume counts as true, so 1 and 2 both mark a default volume.
     */
    public final boolean isDefaultVolume() {
        return this.getInt64AtColumnNamed("default_volume") != 0L;
    }

    /**
     * A volume is disabled when its product is not in the library or the user has hidden it.
     */
    public final boolean IsDisabled() {
        LibraryProduct product = this.library.getProduct(this.getInt64AtColumnNamed("component_product_id"));
        return product == null || product.isUserHidden();
    }
    
    @Override
    public final OtString GetTableName() {
        return TableName();
    }
    
    static {
        TABLE_INFO = new Cache(new ObjectFactory2(6));
    }
}
