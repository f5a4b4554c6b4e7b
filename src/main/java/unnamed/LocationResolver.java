/*
 * Turns SQLite query results into book locations, with kind choosing how the two-argument invoke
 * reads a row, and also serves as callbacks that download or mark opened the book given by bookId.
 * Only the first row of a statement is read, and a null statement or no row yields null. Stored
 * spine numbers are one-based and become zero-based locations.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otData.sql.Sqlite3;

public final class LocationResolver implements UnaryFunction, BiFunction2, Callback, VoidAction {
    public final int kind;
    public final long bookId;

    public LocationResolver(long bookId, int kind) {
        this.kind = kind;
        this.bookId = bookId;
    }

    @Override
    public final Object invoke(Object connection, Object statement) {
        switch (this.kind) {
            case 2: {
                DatabaseConnection db = (DatabaseConnection) connection;
                SqlStatement plan = (SqlStatement) statement;
                if (plan == null) return null;

                if (plan.step()) {
                    // Column type 5 is SQLite's NULL type, so a missing spine yields null instead
                    // of a location.
                    if (Sqlite3.sqlite3_column_type(plan.statementHandle, 0) != 5) {
                        long spine = Sqlite3.sqlite3_column_int64(plan.statementHandle, 0);
                        long location = Sqlite3.sqlite3_column_int64(plan.statementHandle, 1);
                        // A stored spine of 4 becomes spine index 3.
                        return new otEPubLocation(this.bookId, spine - 1L, location);
                    }
                }
                return null;
            }
            case 3: {
                DatabaseConnection db = (DatabaseConnection) connection;
                SqlStatement plan = (SqlStatement) statement;
                if (plan == null) return null;

                if (plan.step()) {
                    long wordIdx = Sqlite3.sqlite3_column_int64(plan.statementHandle, 0);
                    long pos = Sqlite3.sqlite3_column_int64(plan.statementHandle, 1);
                    // A word index of 0 or less counts as no word location, giving null.
                    if (wordIdx > 0L) {
                        return otEPubWordLocation.create(this.bookId, wordIdx, pos);
                    }
                }
                return null;
            }
            default: {
                DatabaseConnection db = (DatabaseConnection) connection;
                SqlStatement plan = (SqlStatement) statement;
                if (plan == null) return null;

                // Reads five columns: book, spine, offset, word index and character position.
                if (plan.step()) {
                    long book = Sqlite3.sqlite3_column_int64(plan.statementHandle, 0);
                    long spine = Sqlite3.sqlite3_column_int64(plan.statementHandle, 1);
                    long offset = Sqlite3.sqlite3_column_int64(plan.statementHandle, 2);
                    otEPubLocation locFromRelated = new otEPubLocation(book, spine - 1L, offset);

                    long wordIdx = Sqlite3.sqlite3_column_int64(plan.statementHandle, 3);
                    long charPos = Sqlite3.sqlite3_column_int64(plan.statementHandle, 4);
                    if (wordIdx > 0L) {
                        locFromRelated.setWordLocation(otEPubWordLocation.create(book, wordIdx, charPos));
                        // The anchor uses bookId less one: bookId 8 gives [data-rgloc='7'].
                        locFromRelated.setAnchor(OtString.format("[%1$s='%2$d']", "data-rgloc", this.bookId - 1L));
                    }
                    return locFromRelated;
                }
                return null;
            }
        }
    }

    /**
     * Expects a Boolean; true starts a download of the book, false does nothing.
     */
    @Override
    public final void invoke(Object value) {
        Boolean enabled = (Boolean) value;
        Cache holder = StoreManager.instanceHolder;
        if (enabled.booleanValue()) {
            DownloadManager2.getInstance().downloadProduct(this.bookId, true);
        }
    }

    /**
     * Reads the statement's current row without stepping, so the caller must already have stepped
     * it onto a row.
     */
    @Override
    public final Object invoke_4(Object statement) {
        SqlStatement plan = (SqlStatement) statement;
        int chapter = (int) Sqlite3.sqlite3_column_int64(plan.statementHandle, 0);
        int verse = (int) Sqlite3.sqlite3_column_int64(plan.statementHandle, 1);
        int subVerse = (int) Sqlite3.sqlite3_column_int64(plan.statementHandle, 2);
        long wordIdx = Sqlite3.sqlite3_column_int64(plan.statementHandle, 3);
        long charPos = Sqlite3.sqlite3_column_int64(plan.statementHandle, 4);

        // Builds a verse location from chapter, verse and sub-verse, attaching a word location
        // only when the word index is positive.
        otVerseLocation loc = new otVerseLocation(this.bookId, chapter, verse, 0L, subVerse);
        if (wordIdx > 0L) {
            loc.setWordLocation(otEPubWordLocation.create(this.bookId, wordIdx, charPos));
        }
        return loc;
    }

    @Override
    public final void invoke() {
        // Does nothing when the library has no document for bookId.
        LibraryProduct doc = otLibrary.getInstance().getDocument(this.bookId);
        if (doc != null) {
            otLibrary.getInstance().markOpened(doc);
        }
    }
}
