package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otData.sql.Sqlite3;

/**
 * Reads one table_of_contents row and its related rows through the chapter reader's connection.
 * Children are rows whose parent_id equals this row's id, and they back getId, getEntries and
 * isValid. GetLocation fetches the row's position columns and builds the location through a
 * callback, and rowToLocation turns a stepped statement into an EPUB location with optional word
 * position and anchors.
 */
public class TableOfContentsRow extends ChapterReaderRecord implements ReferenceItem {
    public static final LazyValue cache = new LazyValue(new SqlRowFactory(26));

    public TableOfContentsRow(long databaseId, ChapterReader chapterReader) {
        super(databaseId, chapterReader);
    }

    /**
     * Counts the child rows and adds one, so a row with 3 children returns 4 and a row with none
     * returns 1.
     */
    @Override
    public final long getId() {
        String whereClause = String.format("%1$s = ?", "parent_id");
        DatabaseConnection database = this.mContext;
        Object[] parentId = {this.GetObjectId()};
        return (Long)database.Query("count(rowid)", "table_of_contents", whereClause, new EmptyObjectList(Object.class, parentId), SqliteDataContext.ScalarInt64) + 1L;
    }

    @Override
    public final ContentLocation GetLocation() {
        LazyValue locationCache = TableOfContentsRow.cache;
        // The fifth selected column is a subquery that takes value from metadata where key is
        // 'product_id'.
        String columns = String.format("%1$s, %2$s, %3$s, %4$s, (SELECT %7$s FROM %5$s WHERE %6$s='%8$s')",
            "spine_item_id", "spine_item_offset", "block_id",
            "word_id", "metadata", "key", "value", "product_id");
        DatabaseConnection database = this.mContext;
        Object[] locationId = {this.GetObjectId()};
        return (ContentLocation) database.Query(columns, "table_of_contents", "rowid = ?",
            (ObjectArray) new EmptyObjectList(Object.class, locationId),
            (BiFunction2) new ActionDispatcher(this, 14));
    }

    /**
     * Reads only the first row and returns null when the statement is null or has no row.
     */
    public static otEPubLocation rowToLocation(TableOfContentsRow entry, MarkerSource statement) {
        if (statement != null) {
            SqlStatement sqlStatement = (SqlStatement)statement;
            if (sqlStatement.step()) {
                long spineItemId = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 4);
                // Column 0 is stored as a zero-based offset by subtracting one, so a stored value
                // of 5 becomes 4.
                long spineItemOffset = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0) - 1L;
                long blockId = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 1);
                otEPubLocation location = new otEPubLocation(spineItemId, spineItemOffset, blockId);
                // Column type 5 is SQLITE_NULL, so a word location is attached only when column 2
                // holds a value.
                if (Sqlite3.sqlite3_column_type(sqlStatement.statementHandle, 2) != 5) {
                    location.setWordLocation(otEPubWordLocation.create(spineItemId,
                        Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 2),
                        Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 3)));
                }

                SqliteDataContext sqliteContext = ComparableObject.asType(entry.mContext, SqliteDataContext.class);
                LazyValue anchorCache = AnchorRecord.anchorCache;
                // Hands the new location to the anchor relationship callback before it is
                // returned.
                sqliteContext.QueryRelationship(entry, "anchors", "anchor", null, null, null, new ActionDispatcher(location, 15));
                return location;
            }
        }
        return null;
    }

    @Override
    public final String GetTableName() {
        return "table_of_contents";
    }

    @Override
    public final String GetTitle() {
        return this.GetString("title");
    }

    @Override
    public final ObjectArray getEntries() {
        String entriesQuery = String.format("%1$s = ?", "parent_id");
        ObjectList2 entryList = new ObjectList2(ReferenceItem.class);
        // The first list item is a TocItem that carries this row's own location. The children
        // found by the query follow it.
        ContentLocation start = this.GetLocation();
        TocItem dummyItem = new TocItem(1);
        dummyItem.database = start;
        entryList.addItem(dummyItem);
        DatabaseConnection database = this.mContext;
        Object[] parentId = {this.GetObjectId()};
        // The list is passed to the per-row callback, so anything it adds comes after the first
        // item.
        database.Query("rowid", "table_of_contents", entriesQuery, (ObjectArray) new EmptyObjectList(Object.class, parentId),
            (BiFunction2) new DispatchingTask(this, entryList, 15));
        return entryList.toTypedList();
    }

    @Override
    public final boolean isValid() {
        String validationQuery = String.format("%1$s = ?", "parent_id");
        DatabaseConnection database = this.mContext;
        Object[] parentId = {this.GetObjectId()};
        // Negates the Any result for rows whose parent_id is this row's id.
        return !(Boolean)database.Query("rowid", "table_of_contents", validationQuery, new EmptyObjectList(Object.class, parentId),
            SqliteDataContext.Any);
    }
}
