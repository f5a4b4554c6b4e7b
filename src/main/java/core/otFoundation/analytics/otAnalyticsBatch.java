/*
 * Database record for one saved event batch in the event_batches table, holding a batch id string
 * and the batch's JSON text. A new row is made from a connection and a batch id; an existing row
 * is reopened from its row id.
 */
package core.otFoundation.analytics;

import unnamed.DatabaseConnection;
import unnamed.DatabaseRecord;
import unnamed.LazyValue;
import unnamed.MultiplexAdapter;
import unnamed.PathBuilderUtils;
import unnamed.TableBuilder;

public class otAnalyticsBatch extends DatabaseRecord {
    public static final String BatchIdColumnName = "batchId";
    public static final String BatchJsonColumnName = "batchJson";
    private static final String TABLE_NAME = "event_batches";
    /**
     * Built lazily, on the first TableModel call, by the adapter it wraps; TableModel casts the
     * result to TableBuilder.
     */
    public static LazyValue sTableModel = new LazyValue(new MultiplexAdapter(17));

    public otAnalyticsBatch(DatabaseConnection connection, String batchId) {
        super(connection);
        SetBatchId(batchId);
    }

    /**
     * Reopens an existing row, as the row mapper does for a saved batch's id.
     */
    public otAnalyticsBatch(long rowId, DatabaseConnection connection) {
        super(rowId, connection);
    }

    public static TableBuilder newTableModel() {
        return createTableModel();
    }

    public static TableBuilder createTableModel() {
        // The table name and the batchId column are set here, and batchJson is added as a second
        // column.
        TableBuilder model = PathBuilderUtils.newTableModel(TABLE_NAME, 1, BatchIdColumnName, true, 2);
        model.addColumn(1, 2, BatchJsonColumnName);
        return model;
    }

    public String BatchId() {
        return GetString(BatchIdColumnName);
    }

    public String BatchJson() {
        return GetString(BatchJsonColumnName);
    }

    public void SetBatchId(String batchId) {
        PutString(BatchIdColumnName, batchId);
    }

    public void SetBatchJson(String batchJson) {
        PutString(BatchJsonColumnName, batchJson);
    }

    public static String TableName() {
        return TABLE_NAME;
    }

    public static TableBuilder TableModel() {
        return (TableBuilder) sTableModel.get();
    }

    @Override
    public String GetTableName() {
        return TABLE_NAME;
    }
}
