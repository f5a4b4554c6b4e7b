/*
 * Moves an EPUB word location by a signed offset across the rows of a prepared SQL statement,
 * where column 0 supplies the value stored in the result location and column 1 a row's word count.
 * A non-zero mode adds row counts while the combined offset is negative; mode 0 subtracts them
 * while it exceeds the current row's count. Either path returns null when the statement is null or
 * yields no row.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otData.sql.Sqlite3;

public final class WordLocationFinder implements BiFunction2 {
    public final otEPubWordLocation location;
    public final long offset;
    public final int mode;

    @Override
    public final Object invoke(Object connection, Object source) {
        DatabaseConnection input = (DatabaseConnection) connection;
        MarkerSource result = (MarkerSource) source;
        if (mode != 0) {
            // Steps through the rows while the word offset is still negative
            if (result != null) {
                SqlStatement marker = (SqlStatement) result;
                if (marker.step()) {
                    long lastCount = Sqlite3.sqlite3_column_int64(marker.statementHandle, 0);
                    otEPubWordLocation base = location;
                    // Example: base offset 2 plus offset -5 gives -3; a next row counting 2 gives
                    // -1 and one counting 4 gives 3, returned with that third row's column 0.
                    long absoluteOffset = base.offset + offset;
                    while (absoluteOffset < 0L) {
                        if (marker.step()) {
                            lastCount = Sqlite3.sqlite3_column_int64(marker.statementHandle, 0);
                            long rowCount = Sqlite3.sqlite3_column_int64(marker.statementHandle, 1);
                            // Counts below 1 are raised to 1 so each step moves the offset toward
                            // 0.
                            if (rowCount < 1L) {
                                rowCount = 1L;
                            }
                            absoluteOffset += rowCount;
                        } else {
                            // Running out of rows clamps the offset to 0 at the last row read.
                            absoluteOffset = 0L;
                            break;
                        }
                    }
                    return otEPubWordLocation.create(base.productId, lastCount, absoluteOffset);
                }
            }
            return null;
        }
        // Steps through the rows while the word offset exceeds the row's word count
        if (result != null) {
            SqlStatement marker = (SqlStatement) result;
            if (marker.step()) {
                long lastCount = Sqlite3.sqlite3_column_int64(marker.statementHandle, 0);
                otEPubWordLocation base = location;
                long absoluteOffset = base.offset + offset;
                while (true) {
                    long rowCount = Sqlite3.sqlite3_column_int64(marker.statementHandle, 1);
                    // Example: offset 12 over rows counting 5 and 10 exceeds 5, steps on with 7,
                    // then fits, returning the second row with offset 7; with no further row, the
                    // offset becomes the last row's count.
                    if (absoluteOffset > rowCount) {
                        if (marker.step()) {
                            lastCount = Sqlite3.sqlite3_column_int64(marker.statementHandle, 0);
                            absoluteOffset -= rowCount;
                            continue;
                        }
                    } else {
                        rowCount = absoluteOffset;
                    }
                    return otEPubWordLocation.create(base.productId, lastCount, rowCount);
                }
            }
        }
        return null;
    }

    public WordLocationFinder(otEPubWordLocation location, long offset, int mode) {
        this.mode = mode;
        this.location = location;
        this.offset = offset;
    }
}
