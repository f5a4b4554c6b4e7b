/*
 * Reads 64-bit values from a Metadata table keyed by string. findByKey fetches the row whose key
 * column equals str, and getValue returns that row's Value column, or 0 when no row matches.
 */
package unnamed;

public final class MetadataRecord extends DatabaseRecord {
    public static final Cache CREATOR = new Cache(new TableDefinitionFactory(27));

    public static long getValue(DatabaseConnection databaseConnection, String str) {
        MetadataRecord findByKey = findByKey(databaseConnection, str);

        if (findByKey == null) {
            return 0;
        }

        return findByKey.GetInt64("Value");
    }

    public static MetadataRecord findByKey(DatabaseConnection databaseConnection, String str) {
        // The key is bound as a query parameter instead of being placed in the SQL text.
        return (MetadataRecord) databaseConnection.GetEntity("Metadata", "key = ?", new ObjectArray(Object.class, new Object[]{str}), new TableDefinitionFactory(28));
    }

    @Override
    public final String GetTableName() {
        return "Metadata";
    }

    public MetadataRecord(long j, DatabaseConnection databaseConnection) {
        super(j, databaseConnection);
    }
}
