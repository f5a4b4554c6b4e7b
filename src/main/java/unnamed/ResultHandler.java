/*
 * Consumer that receives a database connection and a statement result and writes a value into the
 * shared LongValue. Index 0 hands all three to RCEntityDatabase.readEntityCount. Every other index
 * steps the statement once and, if a row is available, stores its first column as a 64-bit
 * integer. Indexes 1 to 6 and the default branch behave the same, so the index only separates the
 * first case from the rest.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otRelatedContent.entity.RCEntityDatabase;

public final class ResultHandler implements PairConsumer {
    public final int index;
    /**
     * Owned by the caller, who reads it after the query; it is left unchanged when the result is
     * null or no row comes back.
     */
    public final LongValue listener;

    public ResultHandler(LongValue longValue, int index) {
        this.index = index;
        this.listener = longValue;
    }

    @Override
    public final void invoke_3(Object connection, Object result) {
        LongValue longValue = this.listener;
        // The casts happen before the switch, so a non-null connection or result of the wrong type
        // fails for every index.
        DatabaseConnection databaseConnection = (DatabaseConnection) connection;
        MarkerSource markerSource = (MarkerSource) result;
        switch (this.index) {
            case 0:
                // Only this branch uses the connection; the others read just the statement.
                RCEntityDatabase.readEntityCount(longValue, databaseConnection, markerSource);
                return;
            case 1: {
                // A null result means there is nothing to read, so the value stays as it was.
                if (markerSource != null) {
                    SqlStatement sqlStatement = (SqlStatement) markerSource;
                    // Only the first row is read, and step returning false, as for an empty
                    // result, leaves the value untouched. For a row whose first column holds 42,
                    // the value becomes 42.
                    if (sqlStatement.step()) {
                        longValue.setValue(Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                if (markerSource != null) {
                    SqlStatement sqlStatement = (SqlStatement) markerSource;
                    if (sqlStatement.step()) {
                        longValue.setValue(Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 3: {
                if (markerSource != null) {
                    SqlStatement sqlStatement = (SqlStatement) markerSource;
                    if (sqlStatement.step()) {
                        longValue.setValue(Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                if (markerSource != null) {
                    SqlStatement sqlStatement = (SqlStatement) markerSource;
                    if (sqlStatement.step()) {
                        longValue.setValue(Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                if (markerSource != null) {
                    SqlStatement sqlStatement = (SqlStatement) markerSource;
                    if (sqlStatement.step()) {
                        longValue.setValue(Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 6: {
                if (markerSource != null) {
                    SqlStatement sqlStatement = (SqlStatement) markerSource;
                    if (sqlStatement.step()) {
                        longValue.setValue(Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                if (markerSource != null) {
                    SqlStatement sqlStatement = (SqlStatement) markerSource;
                    if (sqlStatement.step()) {
                        longValue.setValue(Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
