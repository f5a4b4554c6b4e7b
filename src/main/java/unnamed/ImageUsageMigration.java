/*
 * Schema migration step for version 4 that adds integer width and height columns to the
 * image_usage table.
 */
package unnamed;

public class ImageUsageMigration extends ComparableObject implements VersionedTask {
    @Override
    public final boolean Run(DatabaseConnection database) {
        LazyValue lazyValue = ImageUsageRecord.imageUsageCache;
        // Both ALTER statements reuse argument 1 as the table name. The result is whatever Execute
        // returns for the combined two-statement string.
        return database.Execute(String.format("            ALTER TABLE main.%1$s ADD COLUMN \"%2$s\" INTEGER;             ALTER TABLE main.%1$s ADD COLUMN \"%3$s\" INTEGER;", new Object[]{"image_usage", "width", "height"}));
    }

    @Override
    public final int GetVersion() {
        return 4;
    }
}
