/*
 * Database task reporting version 2; Run writes Version 1 through a SqlQueries record and returns
 * whether the save succeeded.
 */
package unnamed;

public class VersionUpgrade extends BaseRecord implements VersionedTask {
    @Override
    public final int GetVersion() {
        return 2;
    }

    @Override
    public final boolean Run(DatabaseConnection databaseConnection) {
        DatabaseRecord queries = new SqlQueries((SqliteDataContext) databaseConnection);
        queries.PutInt64("Version", 1L);
        return queries.Save();
    }
}
