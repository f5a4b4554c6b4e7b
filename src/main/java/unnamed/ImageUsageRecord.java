/*
 * Maps a record to the image_usage table. It has one shared, lazily created table factory and
 * constructors that hand either an id and connection or a data context to the base record.
 */
package unnamed;

public final class ImageUsageRecord extends UidRecord {
    public static final LazyValue imageUsageCache = new LazyValue(new TableFactory(28));

    @Override
    public final String GetTableName() {
        return "image_usage";
    }

    public ImageUsageRecord(long j, DatabaseConnection databaseConnection) {
        super(j, databaseConnection);
    }

    public ImageUsageRecord(SqliteDataContext sqliteDataContext) {
        super(sqliteDataContext);
    }
}
