/*
 * Managed-data record for reading_template_file_info rows belonging to a DailyReadingManager.
 * tryLoad creates one only when the manager's context reports that the id exists. TableModel
 * builds the schema once and caches it in the static tableModel.
 */
package unnamed;

public final class ReadingTemplateFileInfo extends ManagedDataObject {
    public static TableBuilder tableModel;

    /**
     * A null owner gives a null data context.
     */
    public ReadingTemplateFileInfo(long id, DailyReadingManager owner) {
        super(id, TableModel().GetTableName(), owner != null ? owner.GetManagedDataContext() : null);
    }

    /**
     * Returns null when the manager is null, it has no context, or the row is not available; it
     * never creates a row.
     */
    public static ReadingTemplateFileInfo tryLoad(long fileId, DailyReadingManager manager) {
        ReadingTemplateFileInfo info = null;
        if (manager != null) {
            ManagedDataContext context = manager.GetManagedDataContext();
            boolean isNull = context == null;
            if (!isNull) {
                TableBuilder builder = TableModel();
                OtString name = builder.GetTableName();
                long id = fileId;
                boolean where = false;
                boolean exists = context.isObjectAvailable(id, name, where);
                if (exists) {
                    info = new ReadingTemplateFileInfo(fileId, manager);
                }
            }
        }
        return info;
    }

    public static TableBuilder TableModel() {
        if (tableModel == null) {
            String aTableName = "reading_template_file_info";
            boolean isTemporary = false;
            TableBuilder tb = new TableBuilder(aTableName, isTemporary);
            tableModel = tb;
            SqlColumn fileNameCol = new SqlColumn();
            String columnName = "file_name";
            fileNameCol.columnName = columnName;
            int sqlType = 1;
            fileNameCol.sqlType = sqlType;
            fileNameCol.primaryKey = false;
            fileNameCol.nullable = true;
            // The column returned by attachSqlColumn is then configured as "visible" and added to
            // the table.
            SqlColumn visibleCol = PathBuilderUtils.attachSqlColumn(tableModel, fileNameCol);
            columnName = "visible";
            visibleCol.columnName = columnName;
            sqlType = 2;
            visibleCol.sqlType = sqlType;
            visibleCol.primaryKey = false;
            // New rows default to visible 1 and product_id 0; both columns are integer typed
            // (sqlType 2), while file_name uses sqlType 1.
            visibleCol.setLongValue(1);
            visibleCol.nullable = true;
            tableModel.addColumn(visibleCol);
            int val = 2;
            tableModel.setLevel(val);
            SqlColumn productIdCol = new SqlColumn();
            columnName = "product_id";
            productIdCol.columnName = columnName;
            sqlType = 2;
            productIdCol.sqlType = sqlType;
            productIdCol.primaryKey = false;
            productIdCol.nullable = true;
            long value = 0;
            productIdCol.setLongValue(value);
            tableModel.addColumn(productIdCol);
            val = 1;
            tableModel.setLevel(val);
        }
        return tableModel;
    }

    @Override
    public final OtString GetTableName() {
        return tableModel.GetTableName();
    }
}
