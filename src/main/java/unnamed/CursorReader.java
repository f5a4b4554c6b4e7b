/*
 * Turns a one-column SQLite result into a value. When the statement is null or has no row, it
 * falls back to mapper applied to the query's parent book. Kind picks the shape: 0 gives a Long
 * from column 0 read as int64, 1 gives the first row's text, and any other value gathers every
 * row's text into an IndexedSequence. Only the second argument is read; the first is ignored.
 */
package unnamed;

import core.otData.sql.Sqlite3;

public final class CursorReader implements BiFunction2 {
    public final int kind;
    public final UnaryFunction mapper;
    public final BookMetadata query;

    public CursorReader(BookMetadata query, UnaryFunction mapper, int i) {
        this.kind = i;
        this.query = query;
        this.mapper = mapper;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        String str = null;
        long invoke_4;
        BookMetadata bookMetadata;
        switch (this.kind) {
            case 0:
                if (arg1 != null) {
                    SqlStatement sqlStatement = (SqlStatement) arg1;
                    // step() moves to the first row; false means an empty result, which takes the
                    // same fallback as a null statement.
                    if (sqlStatement.step()) {
                        return Long.valueOf(Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                    }
                }
                bookMetadata = this.query.getParentBook();
                if (bookMetadata != null) {
                    invoke_4 = ((Long) this.mapper.invoke_4(bookMetadata)).longValue();
                } else {
                    // With no parent book, the empty-result value is 0.
                    invoke_4 = 0;
                }
                return Long.valueOf(invoke_4);
            case 1:
                if (arg1 != null) {
                    SqlStatement sqlStatement2 = (SqlStatement) arg1;
                    if (sqlStatement2.step()) {
                        str = Sqlite3.sqlite3_column_text16(sqlStatement2.statementHandle, 0);
                        // A null text in the first row also falls through to the parent-book
                        // fallback.
                        if (str != null) {
                            return str;
                        }
                    }
                }
                bookMetadata = this.query.getParentBook();
                if (bookMetadata != null) {
                    str = (String) this.mapper.invoke_4(bookMetadata);
                }
                // Null when there is no parent book.
                return str;
            default:
                if (arg1 != null) {
                    SqlStatement sqlStatement3 = (SqlStatement) arg1;
                    if (sqlStatement3.step()) {
                        ObjectList2 arrayList = new ObjectList2(String.class);
                        // The first row is already current from the step() above, so do-while
                        // reads it before stepping again; three rows give three items, and the
                        // loop stops when step() returns false.
                        do {
                            arrayList.addItem(Sqlite3.sqlite3_column_text16(sqlStatement3.statementHandle, 0));
                        } while (sqlStatement3.step());
                        return ComparableObject.asType(arrayList, IndexedSequence.class);
                    }
                }
                bookMetadata = this.query.getParentBook();
                if (bookMetadata != null) {
                    return (IndexedSequence) this.mapper.invoke_4(bookMetadata);
                }
                return null;
        }
    }
}
