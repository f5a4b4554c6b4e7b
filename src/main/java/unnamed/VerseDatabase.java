/*
 * SQLite data context for verse data. It expects schema version 4, shares one lazily built
 * TableRegistry across all instances through DATA_MODEL, and supplies three migrations.
 */
package unnamed;

public final class VerseDatabase extends SqliteDataContext {
    public static final ObjectFactory MIGRATION_SOURCE = new ObjectFactory(27);
    public static final LazyValue DATA_MODEL = new LazyValue(new ObjectFactory(28));

    public VerseDatabase(DatabaseStore mainFile) {
        super(mainFile);
    }

    @Override // unnamed.SqliteDataContext
    public final TableRegistry GetDataModel() {
        return (TableRegistry) DATA_MODEL.get();
    }

    @Override // unnamed.SqliteDataContext
    public final int GetExpectedVersion() {
        return 4;
    }

    @Override // unnamed.SqliteDataContext
    public final IndexedSequence GetMigrations() {
        // A fresh list is built on each call, so a caller changing it does not affect later calls.
        ObjectList2 items = new ObjectList2(VersionedTask.class);
        items.addItem(new ImageIdrefMigration());
        items.addItem(new ProductBuildColumnMigration());
        items.addItem(new ImageUsageMigration());
        return items;
    }
}
