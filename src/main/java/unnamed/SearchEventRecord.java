/*
 * Describes the "search_events" table and wraps one row of it. TableModel builds the schema once
 * on first call and caches it in a static field. TableName and GetTableName read the name from
 * that cached builder, and findFilter loads a filter through the attached SearchOptions using the
 * row's filter_id column.
 */
package unnamed;

public final class SearchEventRecord extends ManagedDataObject
{
    public static TableBuilder tableBuilder;
    public SearchOptions searchOptions;
    
    /**
     * Declares eight nullable, unindexed columns, each with a long value of 0. search_string and
     * display_string have type 1, timestamp has type 4, and product_id, sort, filter_id,
     * database_type and hidden have type 2.
     */
    public static TableBuilder TableModel() {
        if (SearchEventRecord.tableBuilder == null) {
            SearchEventRecord.tableBuilder = new TableBuilder("search_events", true);
            final SqlColumn column = new SqlColumn();
            column.columnName = "search_string";
            column.sqlType = 1;
            column.nullable = true;
            column.setLongValue(0L);
            column.indexed = false;
            // each call adds the filled column to the table and hands back a fresh one
            final SqlColumn column2 = PathBuilderUtils.attachSqlColumn(SearchEventRecord.tableBuilder, column);
            column2.columnName = "display_string";
            column2.sqlType = 1;
            column2.nullable = true;
            column2.setLongValue(0L);
            column2.indexed = false;
            final SqlColumn column3 = PathBuilderUtils.attachSqlColumn(SearchEventRecord.tableBuilder, column2);
            column3.columnName = "timestamp";
            column3.sqlType = 4;
            column3.nullable = true;
            column3.setLongValue(0L);
            column3.indexed = false;
            final SqlColumn column4 = PathBuilderUtils.attachSqlColumn(SearchEventRecord.tableBuilder, column3);
            column4.columnName = "product_id";
            column4.sqlType = 2;
            column4.nullable = true;
            column4.setLongValue(0L);
            column4.indexed = false;
            final SqlColumn column5 = PathBuilderUtils.attachSqlColumn(SearchEventRecord.tableBuilder, column4);
            column5.columnName = "sort";
            column5.sqlType = 2;
            column5.nullable = true;
            column5.setLongValue(0L);
            column5.indexed = false;
            final SqlColumn column6 = PathBuilderUtils.attachSqlColumn(SearchEventRecord.tableBuilder, column5);
            column6.columnName = "filter_id";
            column6.sqlType = 2;
            column6.nullable = true;
            column6.setLongValue(0L);
            column6.indexed = false;
            final SqlColumn column7 = PathBuilderUtils.attachSqlColumn(SearchEventRecord.tableBuilder, column6);
            column7.columnName = "database_type";
            column7.sqlType = 2;
            column7.nullable = true;
            column7.setLongValue(0L);
            column7.indexed = false;
            final SqlColumn column8 = PathBuilderUtils.attachSqlColumn(SearchEventRecord.tableBuilder, column7);
            column8.columnName = "hidden";
            column8.sqlType = 2;
            column8.nullable = true;
            column8.setLongValue(0L);
            column8.indexed = false;
            // The last column has no successor to fill, so it is added directly instead of through
            // attachSqlColumn.
            SearchEventRecord.tableBuilder.addColumn(column8);
        }
        return SearchEventRecord.tableBuilder;
    }
    
    public static OtString TableName() {
        return TableModel().GetTableName();
    }
    
    public final SearchFilter findFilter() {
        // searchOptions must be set before this call. The id is read from the row as a 64-bit
        // value.
        return this.searchOptions.loadFilter(this.getInt64AtColumnNamed("filter_id"));
    }
    
    @Override
    public final OtString GetTableName() {
        // Reads the static builder directly, so TableModel must have run at least once; until then
        // tableBuilder is null.
        return SearchEventRecord.tableBuilder.GetTableName();
    }
    
    /**
     * The id, table name and context go to ManagedDataObject unchanged; searchOptions starts out
     * null.
     */
    public SearchEventRecord(final long n, final OtString s, final ManagedDataContext managedDataContext) {
        super(n, s, managedDataContext);
    }
}
