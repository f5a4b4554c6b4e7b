/*
 * SQLite data context that reports schema version 1 and takes its table model from one static
 * cache shared by all instances. It can run a select over the collections table and return the
 * Boolean that Query gives for the Any mode.
 */
package unnamed;

public final class CollectionsDao extends SqliteDataContext {
    public static final Cache dataModelHolder = new Cache(new ScriptTask(8));

    public CollectionsDao(DatabaseStore store) {
        super(store);
    }

    @Override
    public final TableRegistry GetDataModel() {
        return (TableRegistry) dataModelHolder.get();
    }

    @Override
    public final int GetExpectedVersion() {
        return 1;
    }

    public final boolean hasAnyCollections() {
        LazyValue cache = CollectionEntry.CONVERTER;
        return (Boolean) Query(String.format("SELECT * FROM %1$s", "collections"), SqliteDataContext.Any);
    }
}
