/*
 * Builds a word location from the first row of a prepared statement, using the library id, number
 * and anchor text fixed at construction.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otData.sql.Sqlite3;

public final class WordLocationReader implements BiFunction2 {
    public final long libraryId;
    public final long blockId;
    public final OtString context;

    public WordLocationReader(long j, long j2, OtString otString) {
        this.libraryId = j;
        this.blockId = j2;
        this.context = otString;
    }

    @Override
    public final Object invoke(Object connection, Object row) {
        DatabaseConnection db = (DatabaseConnection) connection;
        MarkerSource stmt = (MarkerSource) row;
        if (stmt != null) {
            SqlStatement sqlStatement = (SqlStatement) stmt;
            // Only one row is read: column 0 becomes the object id and column 1 the hash text,
            // while the constructor's blockId goes into offset. A null statement or no row gives
            // null.
            if (sqlStatement.step()) {
                long sqlite3_column_int64 = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0);
                String sqlite3_column_text16 = Sqlite3.sqlite3_column_text16(sqlStatement.statementHandle, 1);
                OtString wordText = new OtString(sqlite3_column_text16);
                otEPubWordLocation location = new otEPubWordLocation(this.libraryId);
                location.offset = this.blockId;
                location.hash = wordText;
                location.objectId = sqlite3_column_int64;
                location.setAnchor(this.context);
                return location;
            }
        }
        return null;
    }
}
