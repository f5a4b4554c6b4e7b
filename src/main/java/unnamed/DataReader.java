package unnamed;

/**
 * Rows of a query result read one at a time (a SqliteRowReader): whether a row is there, its
 * columns by index, and Dispose to release the statement.
 */
public interface DataReader extends DisposableHandle2 {
    boolean hasRow();

    boolean hasValidRow();

    int getColumnCount();

    int getColumnType(int index);

    boolean isValidColumn(int index);

    long readLong(int index);

    OtString readString(int index);

    DynamicValue readColumn(int index);

    IndexedItemList readRow();
}
