/*
 * Row of the "fullscreen_ad" table tied to the data context of a parent StoreManager. The schema
 * is built on first use and shared by all instances; it has a single non-null "url" column.
 */
package unnamed;

public final class FullscreenAd extends ManagedDataObject {
    public static TableBuilder tableModel;
    public final StoreManager parent;

    public FullscreenAd(final long n, final StoreManager parent) {
        // A null parent gives a row with no data context.
        super(n, TableName(), (parent != null) ? parent.GetManagedDataContext() : null);
        this.parent = parent;
    }

    /**
     * Builds the table definition on the first call and returns the same instance after that.
     */
    public static TableBuilder TableModel() {
        if (FullscreenAd.tableModel == null) {
            FullscreenAd.tableModel = new TableBuilder("fullscreen_ad", false);
            final SqlColumn sqlColumn = new SqlColumn();
            sqlColumn.columnName = "url";
            sqlColumn.sqlType = 1;
            sqlColumn.nullable = false;
            sqlColumn.primaryKey = false;
            FullscreenAd.tableModel.addColumn(sqlColumn);
        }
        return FullscreenAd.tableModel;
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    @Override
    public final OtString GetTableName() {
        return TableModel().GetTableName();
    }
}
