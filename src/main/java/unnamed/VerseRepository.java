/*
 * Answers verse-navigation questions by building SQL over vc_verses, vc_chapters, vc_books and
 * spine_items and running it through dataSource cast to SqliteDataContext. Most queries are scoped
 * to the main spine item, which getMainSpineItem finds by name and caches; when none exists, the
 * id 0 is used. Locations are converted both ways between verses (book, chapter, verse) and EPUB
 * word locations (block and word ids), with fallbacks to a nearby verse when no exact match
 * exists. Row results are turned into values by handler objects chosen by numeric codes.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

public final class VerseRepository extends VerseLocationBase {
    public static final String OLD_TESTAMENT_FILTER;
    public static final String NEW_TESTAMENT_FILTER;
    public static final LazyValue BOOKS_QUERY;
    /**
     * Every query method casts this to SqliteDataContext, so it must be one.
     */
    public ChapterReader dataSource;
    public ComponentTableInfo mainComponent;
    public LazyValue cachedValue;
    /**
     * Lazily supplies the document id (a Long) used to build word locations.
     */
    public LazyValue documentId;

    static {
        String.format("%1$s BETWEEN 1 AND 66", "book");
        // The first filter matches books 1 to 39 and the second books 40 to 66; hasRows appends
        // each after WHERE to BOOKS_QUERY.
        OLD_TESTAMENT_FILTER = String.format("%1$s BETWEEN 1 AND 39", "book");
        NEW_TESTAMENT_FILTER = String.format("%1$s BETWEEN 40 AND 66", "book");
        String.format("%1$s BETWEEN 67 AND 93", "book");
        BOOKS_QUERY = new LazyValue(new SqlRowFactory(3));
    }

    public static String verseWhereClause(otVerseLocation loc) {
        // A location with book 43, chapter 3 and verse 16 gives "book=43 AND chapter=3 AND
        // verse=16". The numbers are formatted with %d, not bound as parameters.
        return String.format("%1$s=%2$d AND %3$s=%4$d AND %5$s=%6$d", "book", loc.book, "chapter", loc.chapter, "verse", loc.verse);
    }

    public static String verseRangeClause(otVerseLocation loc, String comparison) {
        // The last term appends "=" to comparison, so "<" with book 43, chapter 3, verse 16 ends
        // in "verse <= 16" and includes the verse itself. The earlier terms ("book < 43", "book =
        // 43 AND chapter < 3") are strict.
        return String.format("%5$s IS NOT NULL         AND (%1$s %7$s %2$d)         OR (%1$s = %2$d AND %3$s %7$s %4$d)         OR (%1$s = %2$d AND %3$s = %4$d AND %5$s %7$s= %6$d)", "book", loc.book, "chapter", loc.chapter, "verse", loc.verse, comparison);
    }

    @Override
    public final ElementList getLocationsInRange(otVerseLocation start, otVerseLocation finish) {
        ElementList list = new ElementList();
        if (start != null && finish != null) {
            long id = (Long) this.documentId.get();
            String verseColumns = OtString.joinVarargs(", ", "book", "chapter", "verse", "block_id", "word_id");
            LocationResolver resolver = new LocationResolver(id, 1);
            DispatchRunnable cb = new DispatchRunnable(this, 12, verseColumns, resolver);
            // move each end to the nearest existing verse when it is not in the table
            if (!containsLocation(start)) {
                otVerseLocation newStart = (otVerseLocation) cb.invoke(start, ">");
                if (newStart != null) {
                    start = newStart;
                }
            }
            if (!containsLocation(finish)) {
                otVerseLocation newFinish = (otVerseLocation) cb.invoke(finish, "<");
                if (newFinish != null) {
                    finish = newFinish;
                }
            }
            SqlRowFactory rowIdQuery = new SqlRowFactory(0);
            // Treats rowid order as reading order. BETWEEN is inclusive at both ends, and a start
            // whose rowid is above the finish's matches nothing, leaving the list empty.
            String query = String.format("        SELECT %1$s         FROM %2$s         WHERE rowid BETWEEN (%3$s) AND (%4$s)     ", verseColumns, "vc_verses", rowIdQuery.invoke_4(start), rowIdQuery.invoke_4(finish));
            DispatchingTask taskBlocks = new DispatchingTask(list, resolver, 14);
            ((SqliteDataContext) this.dataSource).Query(query, (PairConsumer) taskBlocks);
        }
        return list;
    }

    @Override
    public final boolean hasPrevious() {
        // Goes by the code, not the name: true when any book numbered 40 to 66 is present for the
        // main spine item.
        return hasRows(NEW_TESTAMENT_FILTER);
    }

    @Override
    public final boolean hasNextBook() {
        // True when any book numbered 1 to 39 is present for the main spine item.
        return hasRows(OLD_TESTAMENT_FILTER);
    }

    @Override
    public final boolean IsEqual(ComparableObject comparison) {
        VerseRepository examine = ComparableObject.asType(comparison, VerseRepository.class);
        // Compares the cached mainComponent field rather than calling getMainSpineItem. An
        // instance that has not loaded its component yet is therefore matched only on nullness,
        // then on the product id of each data source.
        return examine != null && (this.dataSource == null) == (examine.dataSource == null) && (this.mainComponent == null) == (examine.mainComponent == null) && (this.mainComponent == null || this.mainComponent.GetObjectId() == examine.mainComponent.GetObjectId()) && ProductIdReader.getProductId(this.dataSource) == ProductIdReader.getProductId(examine.dataSource);
    }

    @Override
    public final boolean containsLocation(otVerseLocation loc) {
        // Counts rows matching the exact verse within the main spine item; SqlRowFactory(2) turns
        // that count into the Boolean returned.
        String query = buildVerseSelect(String.format("count(%1$s.%2$s)", "vc_verses", "rowid"), verseWhereClause(loc));
        return ((Boolean) ((SqliteDataContext) this.dataSource).Query(query, new SqlRowFactory(2))).booleanValue();
    }

    @Override
    public final int getFirstVerse(int book) {
        ComponentTableInfo component = getMainSpineItem();
        // The two parameters are bound in order, main spine item id then book. With max(), SQLite
        // takes the bare chapter column from the row holding the highest chapter rowid, so this
        // returns the chapter of the last chapter row for the book.
        String query = String.format("        SELECT %1$s, max(%2$s.rowid)          FROM %2$s, %3$s ON %4$s=%3$s.rowid AND %5$s = ?          WHERE %6$s = ?     ", "chapter", "vc_chapters", "spine_items", "spine_item_id", SpineItem.getDefaultName(), "book");
        return ((Integer) ((SqliteDataContext) this.dataSource).Query(query, new EmptyObjectList(Object.class, new Object[]{Long.valueOf(component == null ? 0 : component.GetObjectId()), Integer.valueOf(book)}), SqliteDataContext.ScalarInt32)).intValue();
    }

    @Override
    public final int getVerseCount(int book, int chapter) {
        // Takes the verse of the highest-rowid row in the given book and chapter. If that
        // chapter's rows run from verse 1 to 31 in rowid order, the result is 31.
        return findRowId(String.format("%1$s,max(%2$s.rowid)", "verse", "vc_verses"), String.format("=%1$d", book), String.format("=%1$d", chapter), SqliteDataContext.ScalarInt32);
    }

    @Override
    public final boolean advance(otVerseLocation nextLoc) {
        ComponentTableInfo component = getMainSpineItem();
        String columnCurrent = OtString.joinVarargs(".", "vc_verses", "rowid");
        // use the known row id when there is one, else look it up by book, chapter and verse
        String filter = nextLoc.rowId >= 0 ? String.format("%1$s > %2$d", columnCurrent, Long.valueOf(nextLoc.rowId)) : String.format("%1$s > (%2$s)", columnCurrent, buildVerseSelect(columnCurrent, verseWhereClause(nextLoc)));
        String query = String.format("        SELECT %5$s.rowid, %1$s,%2$s,%3$s,%4$s         FROM %5$s, %6$s ON %5$s.%7$s = %6$s.rowid        WHERE %8$s     ", "book", "chapter", "verse", SpineItem.getDefaultName(), "vc_verses", "spine_items", "spine_item_id", filter);
        // The main component id and nextLoc go to the row handler, and its Boolean answer is
        // returned.
        CallbackTask taskAdvanceRow = new CallbackTask(component == null ? 0 : component.GetObjectId(), nextLoc, 4);
        return ((Boolean) ((SqliteDataContext) this.dataSource).Query(query, taskAdvanceRow)).booleanValue();
    }

    @Override
    public final int getLastVerse(int book) {
        ComponentTableInfo component = getMainSpineItem();
        // Counts chapter rows for the book within the main spine item.
        String query = String.format("        SELECT count(%1$s)         FROM %2$s, %3$s ON %4$s=%3$s.rowid AND %5$s = ?          WHERE %6$s = ?     ", "chapter", "vc_chapters", "spine_items", "spine_item_id", SpineItem.getDefaultName(), "book");
        return ((Integer) ((SqliteDataContext) this.dataSource).Query(query, new EmptyObjectList(Object.class, new Object[]{Long.valueOf(component == null ? 0 : component.GetObjectId()), Integer.valueOf(book)}), SqliteDataContext.ScalarInt32)).intValue();
    }

    @Override
    public final int getChapterCount(int book, int chapter) {
        ComponentTableInfo component = getMainSpineItem();
        // Counts verse rows for the given book and chapter within the main spine item.
        String query = String.format("        SELECT count(%1$s)         FROM %2$s, %3$s ON %4$s=%3$s.rowid AND %5$s = ?          WHERE %6$s = ? AND %7$s = ?     ", "verse", "vc_verses", "spine_items", "spine_item_id", SpineItem.getDefaultName(), "book", "chapter");
        return ((Integer) ((SqliteDataContext) this.dataSource).Query(query, new EmptyObjectList(Object.class, new Object[]{Long.valueOf(component == null ? 0 : component.GetObjectId()), Integer.valueOf(book), Integer.valueOf(chapter)}), SqliteDataContext.ScalarInt32)).intValue();
    }

    public final String buildVerseSelect(String columns, String filter) {
        ComponentTableInfo component = getMainSpineItem();
        // The main spine item id is formatted inline rather than bound, and filter is appended
        // after WHERE as given, so it must be a complete SQL condition.
        return String.format("        SELECT %1$s         FROM %2$s,%4$s ON %5$s=%4$s.%3$s AND %6$s=%7$d         WHERE %8$s", columns, "vc_verses", "rowid", "spine_items", "spine_item_id", SpineItem.getDefaultName(), Long.valueOf(component == null ? 0 : component.GetObjectId()), filter);
    }

    public final RangedIntArray getBooks() {
        ComponentTableInfo component = getMainSpineItem();
        // BOOKS_QUERY takes one parameter, the main spine item id; hasBook adds a second for the
        // book number.
        String query = OtString.joinVarargs(" ", (String) BOOKS_QUERY.get(), "ORDER BY", String.format("%1$s.rowid", "vc_books"));
        return (RangedIntArray) ((SqliteDataContext) this.dataSource).Query(query, new EmptyObjectList(Object.class, new Object[]{Long.valueOf(component == null ? 0 : component.GetObjectId())}), new SqlRowFactory(5));
    }

    public final otVerseLocation toVerseLocation(otEPubWordLocation loc) {
        if (loc == null) {
            return null;
        }
        // exact word match first, then the verse before the next match, then the next match, then the last verse
        String query = String.format("      SELECT (SELECT %12$s FROM %10$s WHERE %11$s=?), %7$s, %8$s, %9$s       FROM %2$s       WHERE %1$s = COALESCE(         (SELECT %1$s FROM %2$s WHERE %9$s IS NOT NULL AND %3$s=%5$d AND %4$s=%6$d),         (SELECT max(%1$s) FROM %2$s WHERE %9$s IS NOT NULL                AND %1$s < (SELECT min(%1$s) FROM %2$s WHERE %9$s IS NOT NULL AND (%3$s>%5$d OR %3$s=%5$d AND %4$s>%6$d))),         (SELECT min(%1$s) FROM %2$s WHERE %9$s IS NOT NULL AND (%3$s>%5$d OR %3$s=%5$d AND %4$s>%6$d)),        (SELECT max(%1$s) FROM %2$s WHERE %9$s IS NOT NULL)       )", "rowid", "vc_verses", "block_id", "word_id", loc.getObjectId(), loc.offset, "book", "chapter", "verse", "metadata", "key", "value");
        return (otVerseLocation) ((SqliteDataContext) this.dataSource).Query(query, new EmptyObjectList(Object.class, new Object[]{"product_id"}), new SqlRowFactory(1));
    }

    public final otEPubWordLocation toWordLocation(otVerseLocation loc) {
        long id = (Long) this.documentId.get();
        // The same resolver handles both queries below, and result is null when it yields nothing.
        LocationResolver resolver = new LocationResolver(id, 3);
        String columns = String.format("%1$s,%2$s,max(%3$s.rowid)", "block_id", "word_id", "vc_verses");
        String query2 = buildVerseSelect(columns, verseWhereClause(loc));
        ChapterReader source = this.dataSource;
        SqliteDataContext query = (SqliteDataContext) source;
        otEPubWordLocation result = (otEPubWordLocation) query.Query(query2, resolver);
        if (result == null) {
            // The "<" range is inclusive of the verse itself, so this picks the last word row at
            // or before the requested verse.
            String query3 = buildVerseSelect(columns, verseRangeClause(loc, "<"));
            result = (otEPubWordLocation) query.Query(query3, resolver);
        }
        if (result == null) {
            // fall back to the start of the main spine item
            ComponentTableInfo main = ComponentTableInfo.findByName(source, "main");
            // With no main component or no first block, the method returns null.
            SpineBlock record = main == null ? null : main.findFirstBlockRowId();
            if (record != null) {
                return otEPubWordLocation.create(id, record.GetObjectId(), 0L);
            }
        }
        return result;
    }

    public final boolean hasBook(int book) {
        ComponentTableInfo component = getMainSpineItem();
        String query = String.format("%1$s WHERE %2$s = ?", BOOKS_QUERY.get(), "book");
        return ((Boolean) ((SqliteDataContext) this.dataSource).Query(query, new EmptyObjectList(Object.class, new Object[]{Long.valueOf(component == null ? 0 : component.GetObjectId()), Integer.valueOf(book)}), SqliteDataContext.Any)).booleanValue();
    }

    public final boolean hasRows(String filter) {
        ComponentTableInfo component = getMainSpineItem();
        // A null filter checks whether any book exists at all for the main spine item.
        String query = filter == null ? (String) BOOKS_QUERY.get() : String.format("%1$s WHERE %2$s", BOOKS_QUERY.get(), filter);
        return ((Boolean) ((SqliteDataContext) this.dataSource).Query(query, new EmptyObjectList(Object.class, new Object[]{Long.valueOf(component == null ? 0 : component.GetObjectId())}), SqliteDataContext.Any)).booleanValue();
    }

    public final ComponentTableInfo getMainSpineItem() {
        // A null lookup result is not cached, so the lookup runs again on each call until a main
        // item is found.
        return this.mainComponent != null ? this.mainComponent : (this.mainComponent = ComponentTableInfo.findByName(this.dataSource, "main"));
    }

    public final int findRowId(String expression, String book, String chapter, BiFunction2 handler) {
        // book and chapter are SQL fragments placed after the column names. For example, "=3" and
        // "=5" give "book =3 AND chapter =5 AND verse IS NOT NULL", and handler turns the row into
        // the Integer returned.
        return ((Integer) ((SqliteDataContext) this.dataSource).Query(buildVerseSelect(expression, String.format("%1$s %2$s AND %3$s %4$s AND %5$s %6$s", "book", book, "chapter", chapter, "verse", "IS NOT NULL")), handler)).intValue();
    }
}
