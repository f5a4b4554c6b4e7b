package unnamed;

import core.otData.sql.Sqlite3;

/**
 * Maps the rowid rows of a WordLookupQuery statement to records of the lookup's reader; kind picks
 * the shape: 1 gives the dictionary word of the first row, 3 the dictionary locations of all rows.
 */
public final class RowIdMapper implements BiFunction2 {
    public final int kind;
    public final WordLookupQuery owner;

    public RowIdMapper(WordLookupQuery owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object database, Object statement) {
        SqlStatement rows = (SqlStatement) statement;
        ChapterReader reader = this.owner.manager;
        if (this.kind == 1) {
            // Only the first row is used; no row gives null.
            if (rows != null && rows.step()) {
                return new DictionaryWord(Sqlite3.sqlite3_column_int64(rows.statementHandle, 0), (ContentDatabase) reader);
            }
            return null;
        }
        ObjectList2 locations = new ObjectList2(DictionaryContent.class);
        while (rows != null && rows.step()) {
            locations.addItem(new DictionaryContent(Sqlite3.sqlite3_column_int64(rows.statementHandle, 0), reader));
        }
        return locations.toTypedList();
    }
}
