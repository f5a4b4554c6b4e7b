/*
 * Row object for the user_tags table. The schema is built once, on first demand, into a shared
 * static TableBuilder, and the constructor, the instance name and the static name all read it from
 * there.
 */
package unnamed;

public final class UserTagsTable extends ManagedDataObject {
    public static TableBuilder tableModel;

    public UserTagsTable(long rowid, AnnotationManager pManager) {
        // A null manager gives the superclass a null data context. Calling TableName here builds
        // the schema, which GetTableName later reads straight from the static field.
        super(rowid, TableName(), pManager != null ? pManager.GetManagedDataContext() : null);
    }

    @Override
    public final OtString GetTableName() {
        return tableModel.GetTableName();
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    public static TableBuilder TableModel() {
        if (tableModel == null) {
            tableModel = new TableBuilder("user_tags", true);
            SqlColumn column = new SqlColumn();
            column.columnName = "name";
            column.sqlType = 1;
            column.nullable = false;
            column.unique = false;
            // Each appendColumn call takes the column just filled and returns the next one to
            // fill; the last is attached with addColumn. Defaults: user_sort_index 99999,
            // parent_id -1.
            SqlColumn column1 = SchemaHelper.appendColumn(tableModel, column);
            column1.columnName = "user_sort_index";
            column1.sqlType = 2;
            column1.nullable = true;
            column1.setLongValue(99999L);
            column1.unique = false;
            SqlColumn column2 = SchemaHelper.appendColumn(tableModel, column1);
            column2.columnName = "parent_id";
            column2.sqlType = 2;
            column2.nullable = true;
            column2.setLongValue(-1L);
            column2.unique = false;
            SqlColumn column3 = SchemaHelper.appendColumn(tableModel, column2);
            column3.columnName = "entity_identifier";
            column3.sqlType = 1;
            column3.nullable = true;
            column3.unique = false;
            tableModel.addColumn(column3);
        }
        return tableModel;
    }
}
