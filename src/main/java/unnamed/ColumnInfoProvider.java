/*
 * Supplies column metadata for a SqliteRowReader on demand. Kind 0 yields the column names, and
 * any other kind yields the column count.
 */
package unnamed;

import core.otData.sql.Sqlite3;

public final class ColumnInfoProvider implements ValueSupplier {
    public final int kind;
    public final SqliteRowReader cursor;

    public ColumnInfoProvider(final SqliteRowReader cursor, final int kind) {
        this.kind = kind;
        this.cursor = cursor;
    }

    @Override
    public final Object invoke_2() {
        switch (this.kind) {
            case 0: {
                final SqliteRowReader sqliteRowReader = this.cursor;
                ObjectArray d = sqliteRowReader.cachedRow;
                // With no cached row, the names are read from the statement one column at a time.
                // The new array is returned but never stored in cachedRow, so every call without a
                // cache builds it again.
                if (d == null) {
                    final Class<String> clazz = String.class;
                    // The array has one slot per column, so its indexes match the SQLite column
                    // indexes that are read below.
                    final int columnCount = sqliteRowReader.getColumnCount();
                    d = new ObjectArray(clazz, columnCount);
                    for (int i = 0; i < columnCount; ++i) {
                        d.setElement(i, Sqlite3.sqlite3_column_name16(sqliteRowReader.statement.statementHandle, i));
                    }
                }
                return d;
            }
            // A reader with no statement reports 0 columns and makes no SQLite call.
            default: {
                final SqlStatement statement = this.cursor.statement;
                if (statement != null) {
                    return Sqlite3.sqlite3_column_count(statement.statementHandle);
                }
                return 0;
            }
        }
    }
}
