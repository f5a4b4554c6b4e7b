/*
 * Presents an EPUB table of contents from a ChapterReader as a ReferenceItem. The constructor
 * fixes the root component named "main" and, when asked, a recorder entry. Every query joins
 * table_of_contents to spine_items and keeps spine items whose column named by
 * SpineItem.getDefaultName() equals the root's id. Top-level entries, those with a parent_id that
 * is null or below 1, give the count and the entry list, with the recorder counted and listed
 * first when present. Max-rowid lookups map a word or spine position to the latest entry at or
 * before it.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;

public class ObjectMapper
extends ComparableObject
implements ReferenceItem {

    public final ChapterReader database;
    public final ComponentTableInfo rootItem;
    public final DictionaryBrowser tocRecorder;

    public ObjectMapper(ChapterReader database, boolean showRecorder)
    {
        ComponentTableInfo root = ComponentTableInfo.findByName(database, "main");

        this.database = database;
        this.rootItem = root;

        database.setPreferredTrack(32);

        DictionaryBrowser tocRecorder;
        // The recorder entry looks up words in the same database and is owned by the root; it
        // stays null when showRecorder is false.
        if (showRecorder) {
            tocRecorder = new DictionaryBrowser();
            tocRecorder.store = new WordLookupQuery(database);
            tocRecorder.owner = root;
        } else {
            tocRecorder = null;
        }

        this.tocRecorder = tocRecorder;
    }

    /**
     * Produces "SELECT <fields> FROM table_of_contents JOIN spine_items ON
     * spine_item_id=spine_items.rowid AND <root column> = <root id> WHERE <subquery>"; the
     * subquery is inserted as given.
     */
    public final String buildTocQuery(String fields, String subquery) {
        LazyValue tocCache = TableOfContentsRow.cache;
        MutableText query =
                MutableText.format(
                        "        SELECT %1$s         FROM %2$s             JOIN %3$s ON %4$s=%3$s.rowid AND %5$s = %6$d",
                        fields,

                        "table_of_contents", "spine_items",
                        "spine_item_id",

                        SpineItem.getDefaultName(), this.rootItem.GetObjectId()
                );

        query.appendFormat(" WHERE %1$s", subquery);
        return query.buffer.toString();
    }

    public final ReferenceItem findEntryForWord(otEPubWordLocation location)
    {
        LazyValue tocCache = TableOfContentsRow.cache;
        LazyValue spineCache = SpineItem.ROOT_FACTORY;
        // For block 7 and offset 3, entries qualify when block_id is below 7, or block_id is 7 and
        // word_id is at most 3; a negative offset is raised to 0, and the largest qualifying rowid
        // is selected.
        String query =
                MutableText.format(
                        "        SELECT max(%1$s.%2$s)         FROM %1$s             JOIN %3$s ON %4$s=%3$s.%2$s AND %6$s=%5$d         WHERE ((%7$s=%8$d AND %9$s <= MAX(%10$d, 0)) OR (%7$s<%8$d))",
                        "table_of_contents", "rowid",

                        "spine_items", "spine_item_id",
                        this.rootItem.GetObjectId(), SpineItem.getDefaultName(),

                        "block_id", location.getObjectId(), "word_id", location.offset
                ).buffer.toString();

        // The single rowid is mapped with mode 0 and cast to ReferenceItem.
        ResultRowMapper mapper = new ResultRowMapper(this, 0);
        return (ReferenceItem) ((SqliteDataContext) database).Query(query, mapper);
    }

    // Looks up the title of the table of contents entry covering the given location.
    public final String findTitleForLocation(otEPubLocation location) {
        LazyValue tocCache = TableOfContentsRow.cache;
        LazyValue spineCache = SpineItem.ROOT_FACTORY;

        // The spine id is shifted by one before comparison: spineItemId 4 with offset 100 matches
        // rows with spine_item_id 5 and spine_item_offset at most 100, or spine_item_id below 5.
        // SQLite fills the bare title column from the row holding the max rowid.
        String query = String.format("        SELECT %3$s,max(%1$s.%2$s)         FROM %1$s             JOIN %4$s ON %5$s=%4$s.%2$s AND %7$s=%6$d         WHERE ((%8$s=%9$d AND %10$s<=%11$d) OR (%8$s<%9$d))",
                "table_of_contents", "rowid", "title",

                "spine_items", "spine_item_id",
                Long.valueOf(this.rootItem.GetObjectId()), SpineItem.getDefaultName(),

                "spine_item_id", Long.valueOf(location.spineItemId + 1L),
                "spine_item_offset", Long.valueOf(location.spineItemOffset)
        );
        // ScalarText reads the title column as the result.
        BiFunction2 mapper = SqliteDataContext.ScalarText;
        return (String) ((SqliteDataContext) database).Query(query, mapper);
    }

    @Override
    public long getId() {
        LazyValue tocCache = TableOfContentsRow.cache;
        String query = buildTocQuery(
                String.format("count(%1$s.rowid)", "table_of_contents"),
                String.format("IFNULL(%1$s.%2$s, 0) < 1", "table_of_contents", "parent_id")
        );
        BiFunction2 mapper = SqliteDataContext.ScalarInt64;
        long result = (Long) ((SqliteDataContext) database).Query(query, mapper);
        // The recorder, when present, counts as one extra top-level entry.
        return tocRecorder != null ? result + 1L : result;
    }

    @Override
    public ContentLocation GetLocation() {
        return null;
    }

    @Override
    public String GetTitle() {
        return StringResources.localizer.getStringResource("toc_table_of_contents");
    }

    @Override
    public ObjectArray getEntries() {
        LazyValue tocCache = TableOfContentsRow.cache;
        String query = buildTocQuery(String.format("%1$s.rowid", "table_of_contents"),
                String.format("IFNULL(%1$s.%2$s, 0) < 1", "table_of_contents", "parent_id")
        );
        EmptyObjectList empty = EmptyObjectList.EMPTY;
        ResultRowMapper mapper = new ResultRowMapper(this, 1);
        // Each top-level rowid is mapped with mode 1, and the empty list is passed as the query's
        // default.
        ObjectList2 results = (ObjectList2) ((SqliteDataContext) database).Query(query, empty, mapper);
        DictionaryBrowser tocRecorder = this.tocRecorder;
        if (null != tocRecorder) {
            // The recorder goes first, ahead of the queried entries.
            results.insertAt(0L, tocRecorder);
        }

        return results.toTypedList();
    }

    @Override
    public boolean isValid() {
        return false;
    }

}
