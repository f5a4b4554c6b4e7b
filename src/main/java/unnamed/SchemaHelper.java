package unnamed;

/**
 * Builds a table definition column by column: the configured column is appended to the table
 * and a fresh column is returned for the next definition.
 */
public final class SchemaHelper {
    private SchemaHelper() {
    }

    public static SqlColumn addColumn(TableBuilder table, SqlColumn column) {
        table.addColumn(column);
        return new SqlColumn();
    }

    public static SqlColumn appendColumn(TableBuilder table, SqlColumn column) {
        return addColumn(table, column);
    }
}
