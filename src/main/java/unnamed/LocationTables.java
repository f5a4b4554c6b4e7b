/*
 * Defines lazily built table models for location and device data, kept in static slots so each
 * table is described once. Each builder checks its slot; on first use it creates the table, fills
 * its columns in order and stores it, and later calls return the same instance. Columns are
 * chained: SchemaHelper.addColumn hands the filled column to the table and returns the column
 * object that the next block fills. The final column is added through the table's own addColumn.
 */
package unnamed;

public abstract class LocationTables extends ManagedDataObject {
    /**
     * Only namedGpsLocationsTable, rawGpsPointsTable and userDevicesTable are filled by the
     * builders in this class; the other slots stay null here.
     */
    public static TableBuilder namedGpsLocationsTable = null;
    public static TableBuilder rawGpsPointsTable = null;
    public static TableBuilder workspacesTable = null;
    public static TableBuilder paneGroupsTable = null;
    public static TableBuilder contentPanesTable = null;
    public static TableBuilder contentTabsTable = null;
    public static TableBuilder productsTable = null;
    public static TableBuilder filesTable = null;
    public static TableBuilder tableSlotJ = null;
    public static TableBuilder tableSlotK = null;
    public static TableBuilder tableSlotL = null;
    public static TableBuilder userDevicesTable = null;

    /**
     * Builds named_gps_locations with five columns: name, centroid_lat, centroid_long, radius and
     * user_sort_index. Only name and user_sort_index are marked nullable.
     */
    public static TableBuilder TableModel() {
        if (namedGpsLocationsTable == null) {
            namedGpsLocationsTable = new TableBuilder("named_gps_locations", true);
            SqlColumn sqlColumn = new SqlColumn();
            sqlColumn.columnName = "name";
            sqlColumn.sqlType = 1;
            sqlColumn.nullable = true;
            sqlColumn.primaryKey = false;
            SqlColumn sqlColumn2 = SchemaHelper.addColumn(namedGpsLocationsTable, sqlColumn);
            sqlColumn2.columnName = "centroid_lat";
            sqlColumn2.sqlType = 4;
            sqlColumn2.nullable = false;
            sqlColumn2.primaryKey = false;
            SqlColumn sqlColumn3 = SchemaHelper.addColumn(namedGpsLocationsTable, sqlColumn2);
            sqlColumn3.columnName = "centroid_long";
            sqlColumn3.sqlType = 4;
            sqlColumn3.nullable = false;
            sqlColumn3.primaryKey = false;
            SqlColumn sqlColumn4 = SchemaHelper.addColumn(namedGpsLocationsTable, sqlColumn3);
            sqlColumn4.columnName = "radius";
            sqlColumn4.sqlType = 4;
            sqlColumn4.nullable = false;
            sqlColumn4.primaryKey = false;
            SqlColumn sqlColumn5 = SchemaHelper.addColumn(namedGpsLocationsTable, sqlColumn4);
            sqlColumn5.columnName = "user_sort_index";
            sqlColumn5.sqlType = 2;
            sqlColumn5.nullable = true;
            // Gives user_sort_index the long value 99999, the same value user_devices uses for its
            // column of that name.
            sqlColumn5.setLongValue(99999L);
            sqlColumn5.primaryKey = false;
            // The last column goes straight into the table because no further column object is
            // needed after it.
            namedGpsLocationsTable.addColumn(sqlColumn5);
        }
        return namedGpsLocationsTable;
    }

    /**
     * Builds raw_gps_points with eight columns, as value-and-error pairs for lattitude, longitude,
     * radius and altitude. Each value column is non-nullable, and each error column is nullable
     * and gets a zero double through setZeroDouble.
     */
    public static TableBuilder getRawGpsPointsTable() {
        if (rawGpsPointsTable == null) {
            rawGpsPointsTable = new TableBuilder("raw_gps_points", true);
            SqlColumn sqlColumn = new SqlColumn();
            sqlColumn.columnName = "lattitude";
            sqlColumn.sqlType = 4;
            sqlColumn.nullable = false;
            sqlColumn.primaryKey = false;
            SqlColumn sqlColumn2 = SchemaHelper.addColumn(rawGpsPointsTable, sqlColumn);
            sqlColumn2.columnName = "lattitude_error";
            sqlColumn2.sqlType = 4;
            sqlColumn2.nullable = true;
            sqlColumn2.setZeroDouble();
            sqlColumn2.primaryKey = false;
            SqlColumn sqlColumn3 = SchemaHelper.addColumn(rawGpsPointsTable, sqlColumn2);
            sqlColumn3.columnName = "longitude";
            sqlColumn3.sqlType = 4;
            sqlColumn3.nullable = false;
            sqlColumn3.primaryKey = false;
            SqlColumn sqlColumn4 = SchemaHelper.addColumn(rawGpsPointsTable, sqlColumn3);
            sqlColumn4.columnName = "longitude_error";
            sqlColumn4.sqlType = 4;
            sqlColumn4.nullable = true;
            sqlColumn4.setZeroDouble();
            sqlColumn4.primaryKey = false;
            SqlColumn sqlColumn5 = SchemaHelper.addColumn(rawGpsPointsTable, sqlColumn4);
            sqlColumn5.columnName = "radius";
            sqlColumn5.sqlType = 4;
            sqlColumn5.nullable = false;
            sqlColumn5.primaryKey = false;
            SqlColumn sqlColumn6 = SchemaHelper.addColumn(rawGpsPointsTable, sqlColumn5);
            sqlColumn6.columnName = "radius_error";
            sqlColumn6.sqlType = 4;
            sqlColumn6.nullable = true;
            sqlColumn6.setZeroDouble();
            sqlColumn6.primaryKey = false;
            SqlColumn sqlColumn7 = SchemaHelper.addColumn(rawGpsPointsTable, sqlColumn6);
            sqlColumn7.columnName = "altitude";
            sqlColumn7.sqlType = 4;
            sqlColumn7.nullable = false;
            sqlColumn7.primaryKey = false;
            SqlColumn sqlColumn8 = SchemaHelper.addColumn(rawGpsPointsTable, sqlColumn7);
            sqlColumn8.columnName = "altitude_error";
            sqlColumn8.sqlType = 4;
            sqlColumn8.nullable = true;
            sqlColumn8.setZeroDouble();
            sqlColumn8.primaryKey = false;
            rawGpsPointsTable.addColumn(sqlColumn8);
        }
        return rawGpsPointsTable;
    }

    /**
     * Builds user_devices with name, device_identifier and user_sort_index. device_identifier is
     * the only column in this class marked as primary key, and it and name are both non-nullable.
     */
    public static TableBuilder getUserDevicesTable() {
        if (userDevicesTable == null) {
            userDevicesTable = new TableBuilder("user_devices", true);
            SqlColumn sqlColumn = new SqlColumn();
            sqlColumn.columnName = "name";
            sqlColumn.sqlType = 1;
            sqlColumn.nullable = false;
            sqlColumn.primaryKey = false;
            SqlColumn sqlColumn2 = SchemaHelper.addColumn(userDevicesTable, sqlColumn);
            sqlColumn2.columnName = "device_identifier";
            sqlColumn2.sqlType = 1;
            sqlColumn2.nullable = false;
            sqlColumn2.primaryKey = true;
            SqlColumn sqlColumn3 = SchemaHelper.addColumn(userDevicesTable, sqlColumn2);
            sqlColumn3.columnName = "user_sort_index";
            sqlColumn3.sqlType = 2;
            sqlColumn3.nullable = true;
            sqlColumn3.setLongValue(99999L);
            sqlColumn3.primaryKey = false;
            userDevicesTable.addColumn(sqlColumn3);
        }
        return userDevicesTable;
    }
}
