/*
 * Serves as a table of small database helpers, where the kind given at construction selects one
 * behaviour for each entry point. The two-argument call steps a SQL statement and turns the row it
 * reaches into a value. For one kind it reads every row instead. The value can be a verse or EPUB
 * location, a flag, an id, a content source or a media kind, and the call returns null, false, -1
 * or 0 when there is no row. The no-argument call builds a table definition or a query string. The
 * one-argument call turns a verse location into a query for its verse row.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otData.sql.Sqlite3;

/**
 * Function object, selected by kind, that builds SQL table schema descriptors and query strings,
 * and reads query result rows into verse and EPUB locations, flags, ids and other values.
 */
public final class SqlRowFactory implements UnaryFunction, BiFunction2, ValueSupplier {
    /**
     * Each entry point switches on this value on its own. For example, kind 7 builds the blocks
     * table in the no-argument call but takes the default EPUB-location branch of the two-argument
     * call.
     */
    public final int kind;

    public SqlRowFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connection, Object row) {
        // Only kind 6 uses the connection. Every branch casts the row argument to a SqlStatement
        // and calls step itself, so the row it reads is the next one after the statement's current
        // position.
        DatabaseConnection databaseConnection = (DatabaseConnection) connection;
        MarkerSource databaseRow = (MarkerSource) row;
        int mediaKind = 0;
        switch (this.kind) {
            // Kinds 1 and 4 are identical: columns 0 to 3 fill the first, second, third and fifth
            // constructor arguments, and the fourth is always 0.
            case 1:
                if (databaseRow != null) {
                    SqlStatement sqlStatement = (SqlStatement) databaseRow;
                    if (sqlStatement.step()) {
                        return new otVerseLocation(
                                Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0),
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 1),
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 2),
                                0L,
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 3)
                        );
                    }
                }
                return null;
            
            case 2:
                if (databaseRow == null) {
                    return false;
                }
                SqlStatement sqlStatement2 = (SqlStatement) databaseRow;
                // True only when a row exists and its column 0 is positive, so a count of 0 or a
                // negative value gives false.
                return sqlStatement2.step() && Sqlite3.sqlite3_column_int64(sqlStatement2.statementHandle, 0) > 0;
            
            case 4:
                if (databaseRow != null) {
                    SqlStatement sqlStatement3 = (SqlStatement) databaseRow;
                    if (sqlStatement3.step()) {
                        return new otVerseLocation(
                                Sqlite3.sqlite3_column_int64(sqlStatement3.statementHandle, 0),
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement3.statementHandle, 1),
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement3.statementHandle, 2),
                                0L,
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement3.statementHandle, 3)
                        );
                    }
                }
                return null;
            
            case 5:
                // Collects column 1 of every row, narrowed to int so values past int range wrap.
                // For example, rows (x, 4) and (y, 9) give [4, 9], and a null statement gives an
                // empty array.
                ObjectList2 objectList2 = new ObjectList2(Integer.class);
                while (databaseRow != null) {
                    SqlStatement sqlStatement4 = (SqlStatement) databaseRow;
                    if (!sqlStatement4.step()) {
                        return new IntArray(objectList2);
                    }
                    objectList2.addItem((int) Sqlite3.sqlite3_column_int64(sqlStatement4.statementHandle, 1));
                }
                return new IntArray(objectList2);
            
            case 6:
                if (databaseRow != null) {
                    SqlStatement sqlStatement5 = (SqlStatement) databaseRow;
                    if (sqlStatement5.step()) {
                        long blockRowId = Sqlite3.sqlite3_column_int64(sqlStatement5.statementHandle, 0);
                        // The block keeps the row id from column 0 and the connection viewed as a
                        // ChapterReader.
                        ChapterReader chapterReader = ComparableObject.asType(databaseConnection, ChapterReader.class);
                        return new SpineBlock(blockRowId, chapterReader);
                    }
                }
                return null;
            
            case 8:
                if (databaseRow == null) {
                    return Boolean.FALSE;
                }
                SqlStatement sqlStatement7 = (SqlStatement) databaseRow;
                if (sqlStatement7.step()) {
                    // True only if column 1 of the first row is above 1, so 2 gives true and 1
                    // gives false.
                    return Sqlite3.sqlite3_column_int64(sqlStatement7.statementHandle, 1) > 1;
                }
                return Boolean.FALSE;
            
            case 9:
                if (databaseRow == null) {
                    return -1L;
                }
                SqlStatement sqlStatement8 = (SqlStatement) databaseRow;
                // Returns column 0 of the first row, or -1 when there is none, so a stored -1
                // cannot be told apart from no row.
                return sqlStatement8.step() ? Sqlite3.sqlite3_column_int64(sqlStatement8.statementHandle, 0) : -1L;
            
            case 12:
                if (databaseRow != null) {
                    SqlStatement sqlStatement9 = (SqlStatement) databaseRow;
                    if (sqlStatement9.step()) {
                        // Column 5 holds the book id that all three location objects share.
                        long bookId = Sqlite3.sqlite3_column_int64(sqlStatement9.statementHandle, 5);
                        // The second argument is column 0 minus one, so a stored 3 becomes 2, and
                        // the third argument is column 1 unchanged.
                        otEPubLocation epubLocation = new otEPubLocation(
                                bookId,
                                Sqlite3.sqlite3_column_int64(sqlStatement9.statementHandle, 0) - 1,
                                Sqlite3.sqlite3_column_int64(sqlStatement9.statementHandle, 1)
                        );
                        // Only column 2 feeds the verse location, and its other fields are zero.
                        epubLocation.setVerseLocation(new otVerseLocation(
                                bookId,
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement9.statementHandle, 2),
                                0,
                                0L,
                                0
                        ));
                        long blockId = Sqlite3.sqlite3_column_int64(sqlStatement9.statementHandle, 3);
                        long wordId = Sqlite3.sqlite3_column_int64(sqlStatement9.statementHandle, 4);
                        // The word location is built from the same book id, so all parts of the
                        // result agree on the book.
                        epubLocation.setWordLocation(otEPubWordLocation.create(bookId, blockId, wordId));
                        return epubLocation;
                    }
                }
                return null;
            
            case 14:
                if (databaseRow != null) {
                    SqlStatement sqlStatement10 = (SqlStatement) databaseRow;
                    if (sqlStatement10.step()) {
                        // Compared with kind 12, every column moves right by one: the book id is
                        // in column 6, an extra column 3 fills the verse location's second field,
                        // and block and word are in columns 4 and 5.
                        long bookId2 = Sqlite3.sqlite3_column_int64(sqlStatement10.statementHandle, 6);
                        otEPubLocation epubLocation2 = new otEPubLocation(
                                bookId2,
                                Sqlite3.sqlite3_column_int64(sqlStatement10.statementHandle, 0) - 1,
                                Sqlite3.sqlite3_column_int64(sqlStatement10.statementHandle, 1)
                        );
                        epubLocation2.setVerseLocation(new otVerseLocation(
                                bookId2,
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement10.statementHandle, 2),
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement10.statementHandle, 3),
                                0L,
                                0
                        ));
                        long blockId2 = Sqlite3.sqlite3_column_int64(sqlStatement10.statementHandle, 4);
                        long wordId2 = Sqlite3.sqlite3_column_int64(sqlStatement10.statementHandle, 5);
                        epubLocation2.setWordLocation(otEPubWordLocation.create(bookId2, blockId2, wordId2));
                        return epubLocation2;
                    }
                }
                return null;
            
            case 20:
                if (databaseRow != null) {
                    SqlStatement sqlStatement11 = (SqlStatement) databaseRow;
                    if (sqlStatement11.step()) {
                        // A row whose column 1 is null yields null instead of a content source.
                        // The source resolves the path only later, when its query is created.
                        String path = Sqlite3.sqlite3_column_text16(sqlStatement11.statementHandle, 1);
                        if (path != null) {
                            return new LibraryContentSource(Sqlite3.sqlite3_column_int64(sqlStatement11.statementHandle, 0), path);
                        }
                    }
                }
                return null;
            
            case 22:
                // Media kind from the MIME type: 1 image, 2 video, 3 audio, 0 other
                if (databaseRow != null) {
                    SqlStatement sqlStatement12 = (SqlStatement) databaseRow;
                    if (sqlStatement12.step()) {
                        String mimeType = Sqlite3.sqlite3_column_text16(sqlStatement12.statementHandle, 0);
                        if (mimeType != null) {
                            // The patterns are checked in order, so "image/png" gives 1,
                            // "video/mp4" gives 2, "audio/mpeg" gives 3, and "text/html" or a null
                            // type gives 0.
                            if (RegexMatcher.matches(mimeType, "^image/")) {
                                mediaKind = 1;
                            } else if (RegexMatcher.matches(mimeType, "^video/")) {
                                mediaKind = 2;
                            } else if (RegexMatcher.matches(mimeType, "^audio/")) {
                                mediaKind = 3;
                            }
                        }
                        return mediaKind;
                    }
                }
                // With no row at all the result is also 0, the same as an unknown type.
                return 0;
            
            // Every kind not listed above, including 0, 3 and 7, reads an eight-column row. The
            // book id is in column 7, columns 2 to 4 fill the verse location, and the block and
            // word ids are in columns 5 and 6.
            default:
                if (databaseRow != null) {
                    SqlStatement sqlStatement13 = (SqlStatement) databaseRow;
                    if (sqlStatement13.step()) {
                        long bookId3 = Sqlite3.sqlite3_column_int64(sqlStatement13.statementHandle, 7);
                        otEPubLocation epubLocation3 = new otEPubLocation(
                                bookId3,
                                Sqlite3.sqlite3_column_int64(sqlStatement13.statementHandle, 0) - 1,
                                Sqlite3.sqlite3_column_int64(sqlStatement13.statementHandle, 1)
                        );
                        epubLocation3.setVerseLocation(new otVerseLocation(
                                bookId3,
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement13.statementHandle, 2),
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement13.statementHandle, 3),
                                0L,
                                (int) Sqlite3.sqlite3_column_int64(sqlStatement13.statementHandle, 4)
                        ));
                        long blockId3 = Sqlite3.sqlite3_column_int64(sqlStatement13.statementHandle, 5);
                        long wordId3 = Sqlite3.sqlite3_column_int64(sqlStatement13.statementHandle, 6);
                        epubLocation3.setWordLocation(otEPubWordLocation.create(bookId3, blockId3, wordId3));
                        return epubLocation3;
                    }
                }
                return null;
        }
    }

    @Override
    public Object invoke_2() {
        switch (this.kind) {
            // With the arguments substituted the query reads SELECT vc_books.rowid, vc_books.book
            // FROM vc_books,spine_items ON spine_item_id=spine_items.rowid AND, followed by the
            // SpineItem default name, = ?. The caller binds the single parameter.
            case 3:
                return String.format(
                        "SELECT %1$s.rowid, %1$s.%5$s FROM %1$s,%2$s ON %3$s=%2$s.rowid AND %4$s = ?",
                        "vc_books",
                        "spine_items",
                        "spine_item_id",
                        SpineItem.getDefaultName(),
                        "book"
                );

            case 7:
                // Columns are added in the order given, which fixes their position after the first
                // column, and each addIndex call names the columns of one index.
                TableBuilder blocks = PathBuilderUtils.newTableModel("blocks", 1, "hash", true, 0);
                blocks.addColumn(1, 0, "dom_path");
                blocks.addColumn(2, 0, "word_count");
                blocks.addColumn(2, 0, "search_word_count");
                blocks.addColumn(2, 1, "spine_item_id");
                blocks.addColumn(2, 0, "spine_item_offset");
                blocks.addIndex("hash");
                return blocks;

            case 10:
                // rc_content_book_refs records a start and end spine position plus a block and a
                // word, but declares no index.
                TableBuilder bookRefs = PathBuilderUtils.newTableModel("rc_content_book_refs", 1, "caption", true, 0);
                bookRefs.addColumn(1, 0, "subtitle");
                bookRefs.addColumn(2, 0, "start_spine_item_id");
                bookRefs.addColumn(2, 0, "start_spine_item_offset");
                bookRefs.addColumn(2, 0, "end_spine_item_id");
                bookRefs.addColumn(2, 0, "end_spine_item_offset");
                bookRefs.addColumn(2, 0, "block_id");
                bookRefs.addColumn(2, 0, "word_id");
                return bookRefs;
            
            case 11:
                // vc_books, vc_chapters and vc_verses share one layout: a key prefix followed by
                // spine position and block/word columns. Each has an index on the key prefix, one
                // on spine item and offset, and one on block and word.
                TableBuilder books = PathBuilderUtils.newTableModel("vc_books", 2, "book", true, 0);
                books.addColumn(2, 0, "spine_item_id");
                books.addColumn(2, 0, "spine_item_offset");
                books.addColumn(2, 0, "block_id");
                books.addColumn(2, 0, "word_id");
                books.addIndex("book");
                books.addIndex("spine_item_id", "spine_item_offset");
                books.addIndex("block_id", "word_id");
                return books;
            
            case 13:
                TableBuilder chapters = PathBuilderUtils.newTableModel("vc_chapters", 2, "book", true, 0);
                chapters.addColumn(2, 0, "chapter");
                chapters.addColumn(2, 0, "spine_item_id");
                chapters.addColumn(2, 0, "spine_item_offset");
                chapters.addColumn(2, 0, "block_id");
                chapters.addColumn(2, 0, "word_id");
                chapters.addIndex("book", "chapter");
                chapters.addIndex("spine_item_id", "spine_item_offset");
                chapters.addIndex("block_id", "word_id");
                return chapters;
            
            case 15:
                // creator_data stores property and value pairs against creator_metadata_id.
                TableBuilder creatorData = PathBuilderUtils.newTableModel("creator_data", 2, "creator_metadata_id", true, 0);
                creatorData.addColumn(1, 0, "property");
                creatorData.addColumn(1, 0, "value");
                return creatorData;
            
            case 16:
                TableBuilder guideItems = PathBuilderUtils.newTableModel("guide_items", 1, "title", true, 0);
                guideItems.addColumn(1, 0, "type");
                return guideItems;
            
            case 17:
                TableBuilder dictLocations = PathBuilderUtils.newTableModel("dict_locations", 2, "spine_item_id", true, 0);
                dictLocations.addColumn(2, 0, "spine_item_offset");
                return dictLocations;
            
            case 18:
                TableBuilder dictWords = PathBuilderUtils.newTableModel("dict_words", 1, "word", true, 2);
                dictWords.addColumn(2, 2, "is_alternate");
                return dictWords;
            
            case 19:
                // rc_entity_refs, pages and rc_content consist only of the column given to
                // newTableModel.
                return PathBuilderUtils.newTableModel("rc_entity_refs", 1, "identifier", true, 6);
            
            case 21:
                TableBuilder contentMedia = PathBuilderUtils.newTableModel("rc_content_media", 1, "caption", true, 0);
                contentMedia.addColumn(2, 0, "media_id");
                contentMedia.addColumn(2, 0, "thumbnail_id");
                contentMedia.addColumn(2, 0, "spine_item_id");
                contentMedia.addColumn(2, 0, "spine_item_offset");
                return contentMedia;
            
            case 23:
                TableBuilder metadata = PathBuilderUtils.newTableModel("metadata", 1, "key", true, 2);
                metadata.addColumn(1, 0, "value");
                return metadata;
            
            case 24:
                return PathBuilderUtils.newTableModel("pages", 2, "page_number", true, 2);
            
            case 25:
                return PathBuilderUtils.newTableModel("rc_content", 2, "content_class", true, 0);
            
            case 26:
                // table_of_contents is indexed on block_id and on parent_id separately, not on the
                // spine position.
                TableBuilder tableOfContents = PathBuilderUtils.newTableModel("table_of_contents", 2, "parent_id", true, 0);
                tableOfContents.addColumn(1, 0, "title");
                tableOfContents.addColumn(2, 0, "spine_item_id");
                tableOfContents.addColumn(2, 0, "spine_item_offset");
                tableOfContents.addColumn(2, 0, "block_id");
                tableOfContents.addColumn(2, 0, "word_id");
                tableOfContents.addColumn(2, 0, "word_count");
                tableOfContents.addIndex("block_id");
                tableOfContents.addIndex("parent_id");
                return tableOfContents;
            
            case 27:
                TableBuilder verses = PathBuilderUtils.newTableModel("vc_verses", 2, "book", true, 0);
                verses.addColumn(2, 0, "chapter");
                verses.addColumn(2, 0, "verse");
                verses.addColumn(2, 0, "spine_item_id");
                verses.addColumn(2, 0, "spine_item_offset");
                verses.addColumn(2, 0, "block_id");
                verses.addColumn(2, 0, "word_id");
                verses.addIndex("book", "chapter", "verse");
                verses.addIndex("spine_item_id", "spine_item_offset");
                verses.addIndex("block_id", "word_id");
                return verses;
            
            default:
                // Any other kind, including 0 and 1, falls back to the rc_verse_ranges definition.
                RangeTableDefinition rangeTableDefinition = new RangeTableDefinition("rc_verse_ranges");
                rangeTableDefinition.addRangeColumns();
                return rangeTableDefinition;
        }
    }

    @Override
    public Object invoke_4(Object location) {
        // Entries 0 to 2 and 6 to 10 are fixed names, and entries 3 to 5 come from the location.
        // For book 1, chapter 3, verse 16 the query selects vc_verses.rowid from vc_verses joined
        // to spine_items on spine_items.rowid=spine_item_id and to spines on spines.rowid equal to
        // the SpineItem default name. It filters by book=1 AND chapter=3 AND verse=16 AND
        // name='main'.
        otVerseLocation verseLocation = (otVerseLocation) location;
        Object[] objArr = new Object[11];
        objArr[0] = "book";
        objArr[1] = "chapter";
        objArr[2] = "verse";
        objArr[3] = verseLocation.book;
        objArr[4] = verseLocation.chapter;
        objArr[5] = verseLocation.verse;
        objArr[6] = "vc_verses";
        objArr[7] = "spine_items";
        objArr[8] = "spines";
        objArr[9] = "spine_item_id";
        objArr[10] = SpineItem.getDefaultName();
        MutableText mutableTextFormat = MutableText.format(
                "            SELECT %7$s.rowid             FROM %7$s, %8$s ON %8$s.rowid=%10$s, %9$s ON %9$s.rowid=%11$s             WHERE %1$s=%4$d AND %2$s=%5$d AND %3$s=%6$d AND name='main'",
                objArr
        );
        // Without a word location the query has no ORDER BY, so SQLite decides which of several
        // matching rows comes first.
        otEPubWordLocation epubWordLocation = verseLocation.getWordLocation();
        if (epubWordLocation != null) {
            // Prefer the row whose block lies closest to the word location
            mutableTextFormat.appendFormat(" ORDER BY ABS(%1$s - %2$d)", "block_id", epubWordLocation.getObjectId());
        }
        return mutableTextFormat.buffer.toString();
    }
}
