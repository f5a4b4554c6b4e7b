package unnamed;

/**
 * A titled value of the daily reading data set, in its own table (daily_reading_meta_data: the table
 * DailyReadingManager's schema-3 upgrade renames the older library_meta_data copy to).
 */
public final class MetaDataTable extends ManagedDataObject {
    public static TableBuilder tableModel;

    @Override
    public final OtString GetTableName() {
        return getTableModel().GetTableName();
    }

    public MetaDataTable(long objectId, ManagedDataSet manager) {
        super(objectId, getTableModel().GetTableName(), manager != null ? manager.GetManagedDataContext() : null);
    }

    public static synchronized TableBuilder getTableModel() {
        if (tableModel == null) {
            tableModel = PathBuilderUtils.newTableModel("daily_reading_meta_data", 1, "meta_data_title", false, 0);
            tableModel.addColumn(2, 0, "meta_data_value");
        }
        return tableModel;
    }
}
