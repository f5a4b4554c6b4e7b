/*
 * Database record for a row in the Narrators table, exposing its Name column as the entity's name.
 */
package unnamed;

public final class NarratorRecord extends DatabaseRecord implements NamedEntity {
    /**
     * One shared cache for the class, wrapping a table definition factory.
     */
    public static final Cache factory = new Cache(new TableDefinitionFactory(29));

    public NarratorRecord(long id, DatabaseConnection databaseConnection) {
        super(id, databaseConnection);
    }

    @Override // unnamed.NamedEntity
    public final String GetName() {
        return GetString("Name");
    }

    @Override // unnamed.DatabaseRecord
    public final String GetTableName() {
        return "Narrators";
    }
}
