package unnamed;

/**
 * Starts a table definition: a TableBuilder for the table (addPrefix as TableBuilder takes it)
 * with its first column of the given SQL type and flags.
 */
public final class TableSchemas {
    private TableSchemas() {
    }

    public static TableBuilder newTable(String tableName, int columnType, String columnName, boolean addPrefix, int optFlags) {
        TableBuilder table = new TableBuilder(tableName, addPrefix);
        table.addColumn(columnType, optFlags, columnName);
        return table;
    }

    public static TableBuilder newTableBuilder(String tableName, int columnType, String columnName, boolean addPrefix, int optFlags) {
        return newTable(tableName, columnType, columnName, addPrefix, optFlags);
    }

    /** Appends the configured column to the table and returns a fresh column for the next one. */
    public static SqlColumn nextColumn(TableBuilder table, SqlColumn column) {
        table.addColumn(column);
        return new SqlColumn();
    }
}
