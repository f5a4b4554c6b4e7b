/*
 * Record type bound to a table model that is built once per process and then reused. The
 * constructor and both table-name accessors go through TableModel, so whichever runs first builds
 * the model. The five columns are configured one after another on a single shared TableBuilder.
 */
package unnamed;

/**
 * Database record for the fullscreen_ad_details table: location, frequency,
 * priority, last shown time and end of validity.
 */
public final class FullscreenAdDetailsRecord extends ManagedDataObject {
    /**
     * Static, so one model is shared by every instance; it stays null until the first TableModel
     * call.
     */
    public static TableBuilder cachedTableModel;
    public final StoreManager dataContext;

    public FullscreenAdDetailsRecord(long id, StoreManager subscriptionDataManager) {
        // A null manager is accepted; the superclass then gets a null data context and dataContext
        // stays null.
        super(id, TableName(), subscriptionDataManager != null ? subscriptionDataManager.GetManagedDataContext() : null);
        this.dataContext = subscriptionDataManager;
    }

    public static TableBuilder TableModel() {
        if (cachedTableModel == null) {
            TableBuilder tableBuilder = new TableBuilder("fullscreen_ad_details", false);
            // The builder is cached before its columns are configured, and the later attach calls
            // go through this cached reference.
            cachedTableModel = tableBuilder;
            SqlColumn sqlColumn = new SqlColumn();
            sqlColumn.columnName = "location";
            sqlColumn.sqlType = 2;
            sqlColumn.nullable = false;
            sqlColumn.primaryKey = false;
            // Each configured column is passed to attachSqlColumn together with the builder, and
            // the SqlColumn it returns is filled in as the next column. Every column is
            // non-nullable and not a key; frequency alone uses sqlType 1, and the others use 2.
            SqlColumn frequencyColumn = PathBuilderUtils.attachSqlColumn(tableBuilder, sqlColumn);
            frequencyColumn.columnName = "frequency";
            frequencyColumn.sqlType = 1;
            frequencyColumn.nullable = false;
            frequencyColumn.primaryKey = false;
            SqlColumn priorityColumn = PathBuilderUtils.attachSqlColumn(cachedTableModel, frequencyColumn);
            priorityColumn.columnName = "priority";
            priorityColumn.sqlType = 2;
            priorityColumn.nullable = false;
            priorityColumn.primaryKey = false;
            SqlColumn lastShownColumn = PathBuilderUtils.attachSqlColumn(cachedTableModel, priorityColumn);
            lastShownColumn.columnName = "last_shown";
            lastShownColumn.sqlType = 2;
            lastShownColumn.nullable = false;
            lastShownColumn.primaryKey = false;
            SqlColumn endValidDateColumn = PathBuilderUtils.attachSqlColumn(cachedTableModel, lastShownColumn);
            endValidDateColumn.columnName = "end_valid_date";
            endValidDateColumn.sqlType = 2;
            endValidDateColumn.nullable = false;
            endValidDateColumn.primaryKey = false;
            // The last column has no successor, so it is added directly instead of through
            // attachSqlColumn.
            cachedTableModel.addColumn(endValidDateColumn);
        }
        return cachedTableModel;
    }

    /**
     * Static, so the table name is available before any instance exists; the constructor relies on
     * this when it calls super.
     */
    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    @Override
    public final OtString GetTableName() {
        return TableModel().GetTableName();
    }
}
