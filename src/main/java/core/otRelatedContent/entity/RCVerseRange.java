/*
 * Maps one row of the verse_ranges table, whose start and end columns each hold a verse location
 * packed as book << 16 | chapter << 8 | verse. The setters pack and store values, and GetStart,
 * GetEnd and the title query the row by its rowid. The private readers here unpack each packed
 * value again. The title is the display text of the unpacked range, held in a per-instance Cache,
 * and the subtitle is always null.
 */
package core.otRelatedContent.entity;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otData.sql.Sqlite3;

import unnamed.DatabaseConnection;
import unnamed.DispatchAdapter;
import unnamed.Cache;
import unnamed.DatabaseRecord;
import unnamed.EmptyObjectList;
import unnamed.LibraryDispatcher;
import unnamed.MarkerSource;
import unnamed.RangeTableDefinition;
import unnamed.ReadingLocation;
import unnamed.SqlStatement;
import unnamed.TableBuilder;

public class RCVerseRange extends DatabaseRecord implements ICrossReference {

    /**
     * RCEntityDatabase.BuildPredicate writes these same names as literals, so both places must
     * change together.
     */
    public static final String START_COLUMN_NAME = "start";
    public static final String END_COLUMN_NAME = "end";

    private static final String TABLE_NAME = "verse_ranges";

    /**
     * Static cache behind TableModel; its value is cast to TableBuilder on each read.
     */
    public static Cache sTableModel = new Cache(new LibraryDispatcher(14));

    /**
     * Set only by the constructor that takes a database id. The other constructor leaves it null,
     * so GetTitle needs an instance built with an id.
     */
    private Cache mTitle;

    public RCVerseRange(DatabaseConnection database) {
        super(database);
    }

    public RCVerseRange(long databaseId, DatabaseConnection database) {
        super(databaseId, database);
        mTitle = new Cache(new DispatchAdapter(this, 28));
    }

    @Override
    public ReadingLocation GetStart() {
        return ((ReadingLocation)
                mContext.Query(
                        START_COLUMN_NAME,
                        RCVerseRange.TableName(),
                        "rowid=?",
                        new EmptyObjectList(Object.class, new Object[]{GetObjectId()}),
                        new LibraryDispatcher(13)));
    }

    @Override
    public ReadingLocation GetEnd() {
        return ((ReadingLocation)
                mContext.Query(
                        END_COLUMN_NAME,
                        RCVerseRange.TableName(),
                        "rowid=?",
                        new EmptyObjectList(Object.class, new Object[]{GetObjectId()}),
                        new LibraryDispatcher(15)));
    }

    /**
     * Packs the location into one integer before storing it. For book 40, chapter 5, verse 3 that
     * is 2621440 + 1280 + 3 = 2622723. The readers mask each part with 0xFF, so each part must lie
     * in 0 to 255 to read back unchanged.
     */
    public void SetStart(int book, int chapter, int verse) {
        PutInt64(START_COLUMN_NAME, ((book << 16) | (chapter << 8) | verse));
    }

    public void SetEnd(int book, int chapter, int verse) {
        PutInt64(END_COLUMN_NAME, ((book << 16) | (chapter << 8) | verse));
    }

    @Override
    public String GetTitle() {
        return (String) mTitle.get();
    }

    @Override
    public String GetSubtitle() {
        return null;
    }

    @Override
    public String GetTableName() {
        return RCVerseRange.TableName();
    }

    public static TableBuilder TableModel() {
        return (TableBuilder) sTableModel.get();
    }

    public static String TableName() {
        return TABLE_NAME;
    }

    /**
     * Builds the verse-range table definition and adds its range columns through
     * RangeTableDefinition.
     */
    public static TableBuilder createTableModel() {
        RangeTableDefinition verseRangeTableDef = new RangeTableDefinition(TABLE_NAME);
        verseRangeTableDef.addRangeColumns();
        return verseRangeTableDef;
    }

    /**
     * Selects both columns in one row, so the title reader finds start in column 0 and end in
     * column 1.
     */
    private String queryStartAndEndText() {
        return ((String)
                mContext.Query(
                        String.format("%1$s, %2$s", START_COLUMN_NAME, END_COLUMN_NAME),
                        RCVerseRange.TableName(),
                        "rowid=?",
                        new EmptyObjectList(Object.class, new Object[]{GetObjectId()}),
                        new LibraryDispatcher(12)));
    }

    /**
     * Returns null when the handle is null or the query yields no row. Otherwise it unpacks both
     * columns (for example, 2622723 gives book 40, chapter 5, verse 3) and returns the display
     * text of the range from start to end.
     */
    private static String readRangeText(DatabaseConnection db, MarkerSource handle) {
        String returnValue = null;
        if (handle != null) {
            SqlStatement hDb = (SqlStatement) handle;
            boolean step = hDb.step();
            if (step) {
                long value = Sqlite3.sqlite3_column_int64(hDb.statementHandle, 0);
                otVerseLocation start = new otVerseLocation(
                        (int)((value >> 16) & 0xFF),
                        (int)((value >> 8) & 0xFF),
                        (int)(value & 0xFF));
                long value2 = Sqlite3.sqlite3_column_int64(hDb.statementHandle, 1);
                otVerseLocation end = new otVerseLocation(
                        (int)((value2 >> 16) & 0xFF),
                        (int)((value2 >> 8) & 0xFF),
                        (int)(value2 & 0xFF));
                otLocationRange range = new otLocationRange(0);
                range.start = start;
                range.end = end;
                returnValue = range.toDisplayString(false).value;
            }
        }
        return returnValue;
    }

    /**
     * Unpacks column 0 of the first row into a verse location, or returns null if there is no row.
     * parseEnd repeats this because its query also selects a single column.
     */
    private static otVerseLocation parseStart(DatabaseConnection db, MarkerSource handle) {
        otVerseLocation returnValue = null;
        if (handle != null) {
            SqlStatement hDb = (SqlStatement) handle;
            boolean step = hDb.step();
            if (step) {
                long value = Sqlite3.sqlite3_column_int64(hDb.statementHandle, 0);
                returnValue = new otVerseLocation(
                        (int)((value >> 16) & 0xFF),
                        (int)((value >> 8) & 0xFF),
                        (int)(value & 0xFF));
            }
        }
        return returnValue;
    }

    private static otVerseLocation parseEnd(DatabaseConnection db, MarkerSource handle) {
        otVerseLocation returnValue = null;
        if (handle != null) {
            SqlStatement hDb = (SqlStatement) handle;
            boolean step = hDb.step();
            if (step) {
                long value = Sqlite3.sqlite3_column_int64(hDb.statementHandle, 0);
                returnValue = new otVerseLocation(
                        (int)((value >> 16) & 0xFF),
                        (int)((value >> 8) & 0xFF),
                        (int)(value & 0xFF));
            }
        }
        return returnValue;
    }

    /**
     * The public static wrappers below expose the private readers and the table builder unchanged.
     */
    public static String queryStartAndEnd(RCVerseRange range) {
        return (range.queryStartAndEndText());
    }

    public static TableBuilder buildTableModel() {
        return (RCVerseRange.createTableModel());
    }

    public static otVerseLocation readEndLocation(DatabaseConnection database, MarkerSource handle) {
        return (RCVerseRange.parseEnd(database, handle));
    }

    public static otVerseLocation readStartLocation(DatabaseConnection database, MarkerSource handle) {
        return (RCVerseRange.parseStart(database, handle));
    }

    public static String readRangeString(DatabaseConnection database, MarkerSource handle) {
        return (RCVerseRange.readRangeText(database, handle));
    }
}
