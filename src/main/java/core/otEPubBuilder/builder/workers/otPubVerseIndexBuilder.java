/*
 * Builds the verse, chapter, book and anchor lookup tables for an EPUB by walking each content
 * file's DOM in document order while a WordTagger counts words. CreateBuilder creates the SQLite
 * schema and the builder, then AddVerseDataFromDom is called once per spine file and recurses
 * through _addVerseData. Each element's position is recorded as a block id plus the number of
 * words ended so far in that block. The word counter, current block and the previous verse with
 * its book and chapter row ids are fields shared across the recursion and kept across files. Those
 * fields decide when a new book or chapter row is needed. Positions of data-rgloc elements are
 * also collected in memory for GetContentElementLocations.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.BookMetadata;
import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.DisposableHandle2;
import unnamed.ElementList;
import unnamed.FormatUtils;
import unnamed.LongValue;
import unnamed.MediaDescriptor;
import unnamed.ObjectList;
import unnamed.OtString;
import unnamed.PathBuilderUtils;
import unnamed.SettingsMap;
import unnamed.PooledSqliteDatabase;
import unnamed.SqliteRowReader;
import unnamed.TypedMap;
import unnamed.ValueHashTable;
import unnamed.WordSegmentListener;
import unnamed.WordTagger;

public class otPubVerseIndexBuilder extends ComparableObject implements WordSegmentListener
{
    /**
     * Receives the book_index, chapter_index and verse_index rows.
     */
    private PooledSqliteDatabase mVerseDatabase;
    /**
     * Receives anchor_index rows for every element that carries an id or name.
     */
    private PooledSqliteDatabase mAnchorDatabase;
    /**
     * Receives verse_link_references rows built from data-vlink attributes on links;
     * CloseDatabases does not close it.
     */
    private PooledSqliteDatabase mContentDatabase;
    private WordTagger mWordTagger;
    /**
     * Spine id of the last book, chapter or verse row written; a change in spine forces a new book
     * row even when the book number is unchanged.
     */
    private OtString mSpineIdForLastVerse;
    /**
     * Last verse indexed, kept across files so that a book or chapter that continues into the next
     * spine file reuses its current rows.
     */
    private otVerseLocation mPrevVerseForBuildingVerseIndex;

    /**
     * Words ended so far in the current block, advanced by DidEndWordAtOffsetInString; -1 means no
     * data-block_id element has been seen yet in this file.
     */
    private long mCurrentWordCount;
    /**
     * Block id used for anchors and rg locations that come before the first data-block_id element
     * of a file.
     */
    private long mFirstBlockInFile;
    /**
     * When true, book and chapter rows are looked up by number and spine before a new one is
     * inserted, so a book or chapter split into several runs maps to one row.
     */
    private boolean mForceCanonical;
    private Book mResource;

    /**
     * Row id of the book_index row that new chapter rows point to through book_id.
     */
    private long mCurrentBookRowIdForBuildingVerseIndex;
    private long mCurrentBlockId;
    /**
     * Row id of the chapter_index row that new verse rows point to; -1 forces the chapter step to
     * run for the next verse.
     */
    private long mCurrentChapterRowIdForBuildingVerseIndex;
    /**
     * Maps each data-rgloc integer to the otEPubWordLocation of its element.
     */
    private TypedMap mRgWordLocations;

    /**
     * The -1 values are sentinels: no block seen yet, and no book or chapter row chosen yet.
     */
    public otPubVerseIndexBuilder(PooledSqliteDatabase database1, PooledSqliteDatabase database2, PooledSqliteDatabase database3)
    {
        super();
        mVerseDatabase = database1;
        mAnchorDatabase = database2;
        mContentDatabase = database3;
        mWordTagger = null;
        mCurrentWordCount = 0;
        mCurrentBlockId = -1;
        mSpineIdForLastVerse = null;
        mRgWordLocations = new TypedMap(otEPubWordLocation.class);
        mForceCanonical = false;
        mPrevVerseForBuildingVerseIndex = null;
        mCurrentBookRowIdForBuildingVerseIndex = -1;
        mCurrentChapterRowIdForBuildingVerseIndex = -1;
    }

    /**
     * The CREATE statements carry no IF NOT EXISTS, so both databases are expected to be new and
     * empty. The canonical flag comes from the book's metadata and is false when there is none.
     */
    public static otPubVerseIndexBuilder CreateBuilder(PooledSqliteDatabase verseDatabase, PooledSqliteDatabase anchorDatabase, PooledSqliteDatabase contentDatabase, Book book)
    {
        verseDatabase.notificationsEnabled = false;
        verseDatabase.beginTransaction();
        verseDatabase.executeScript("CREATE TABLE book_index(id INTEGER PRIMARY KEY, file_io_location INTEGER, book INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR)");
        verseDatabase.executeScript("CREATE INDEX book_spine_index ON book_index (spine_id)");
        verseDatabase.executeScript("CREATE TABLE chapter_index(id INTEGER PRIMARY KEY, book_id INTEGER, file_io_location INTEGER, book INTEGER, chapter INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR)");
        verseDatabase.executeScript("CREATE INDEX chapter_spine_index ON chapter_index (spine_id, book_id)");
        verseDatabase.executeScript("CREATE TABLE verse_index(id INTEGER PRIMARY KEY, chapter_id INTEGER, file_io_location INTEGER, book INTEGER, chapter INTEGER, verse INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR)");
        verseDatabase.executeScript("CREATE INDEX verse_spine_index ON verse_index (spine_id, chapter_id)");
        verseDatabase.executeScript("CREATE INDEX location_index ON verse_index (file_io_location)");
        verseDatabase.executeScript("CREATE INDEX block_id_index ON verse_index (block_id)");
        verseDatabase.executeScript("CREATE INDEX bcv_index ON verse_index (book, chapter, verse, spine_id)");
        verseDatabase.executeScript("CREATE INDEX spine_index ON verse_index (spine_id)");
        verseDatabase.endTransaction();
        anchorDatabase.notificationsEnabled = false;
        anchorDatabase.beginTransaction();
        anchorDatabase.executeScript("CREATE TABLE anchor_index(file_index INTEGER, file_offset INTEGER, anchor_id VARCHAR, block_id INTEGER, word_id INTEGER)");
        anchorDatabase.executeScript("CREATE TABLE anchor_usage(rowid INTEGER PRIMARY KEY, origin_block_id INTEGER, origin_word_id INTEGER, target_anchor_id VARCHAR, target_file_index INTEGER, target_block_id INTEGER, target_word_id INTEGER)");
        anchorDatabase.executeScript("CREATE INDEX location_index ON anchor_index (file_index)");
        anchorDatabase.executeScript("CREATE INDEX anchor_id_index ON anchor_index (anchor_id)");
        anchorDatabase.endTransaction();
        otPubVerseIndexBuilder builder = new otPubVerseIndexBuilder(verseDatabase, anchorDatabase, contentDatabase);
        BookMetadata bookMeta = book.getBook();
        builder.mForceCanonical = (bookMeta != null) ? bookMeta.isCanonicalForced() : false;
        builder.mResource = book;
        return builder;
    }

    /**
     * A fresh tagger is created for each file and reports to this builder, so word counts restart
     * per file. Block and word state are reset to -1 until a data-block_id element appears. Verse,
     * book and chapter state carry over from the previous call. Tagging starts at the body
     * element, so text in the head is never counted.
     */
    public void AddVerseDataFromDom(otPubDomNode rootNode, String spineId, long blockId, MediaDescriptor desc)
    {
        mWordTagger = null;
        WordTagger tagger = new WordTagger();
        mWordTagger = tagger;
        tagger.listener = this;
        tagger.start();
        mCurrentBlockId = -1;
        mCurrentWordCount = -1;
        mFirstBlockInFile = blockId;
        otPubDomNode bodyNode = otPubDomNode.GetFirstChildWithName(rootNode, "body");
        _addVerseData(bodyNode, spineId, desc);
    }

    /**
     * Only the verse and anchor databases are closed and cleared; the getters return null after
     * this call.
     */
    public void CloseDatabases()
    {
        if (mVerseDatabase != null)
        {
            mVerseDatabase.Close();
            mVerseDatabase = null;
        }
        if (mAnchorDatabase != null)
        {
            mAnchorDatabase.Close();
            mAnchorDatabase = null;
        }
    }

    /**
     * The only listener callback with an effect: every completed word moves the in-block position
     * forward by one. That is how an element's word_in_block equals the number of words ended
     * before it in document order.
     */
    @Override
    public void DidEndWordAtOffsetInString(WordTagger tagger, OtString text, int offset, OtString word, ElementList elements)
    {
        mCurrentWordCount++;
    }

    @Override
    public void DidFindPunctuationAtOffsetInString(WordTagger tagger, OtString text, int offset, OtString punctuation, ValueHashTable attrs)
    {
    }

    /**
     * Returning true keeps the tagger processing the word; no per-character data is collected.
     */
    @Override
    public boolean DidFindTextInWordAtOffsetInString(WordTagger tagger, OtString text, int offset, OtString word, ValueHashTable element)
    {
        return true;
    }

    @Override
    public void DidFindWhitespaceAtOffsetInString(WordTagger tagger, OtString text, int offset, OtString whitespace, ValueHashTable attrs)
    {
    }

    @Override
    public void DidStartWordAtOffsetInString(WordTagger tagger, int offset, OtString word, ValueHashTable element)
    {
    }

    public PooledSqliteDatabase GetAnchorDatabase()
    {
        return mAnchorDatabase;
    }

    /**
     * Returns the live map filled during the walk, so it is complete only after every file has
     * been added.
     */
    public TypedMap GetContentElementLocations()
    {
        return mRgWordLocations;
    }

    public PooledSqliteDatabase GetVerseDatabase()
    {
        return mVerseDatabase;
    }

    /**
     * Reports whether any verse row has a book number from 67 to 93, bounds included, checking
     * only for the existence of a row.
     */
    public boolean HasApocryphaBooks()
    {
        boolean hasApocrypha = false;
        DisposableHandle2 cursor = mVerseDatabase.rawQuery("SELECT * FROM verse_index WHERE book BETWEEN 67 AND 93", null);
        if (cursor != null)
        {
            try
            {
                hasApocrypha = ((SqliteRowReader) cursor).hasRow();
            }
            finally
            {
                cursor.Dispose();
            }
        }
        return hasApocrypha;
    }

    /**
     * Counts book rows for the spine id 'main'; if the cursor is null or has no row, the result
     * stays false.
     */
    public boolean HasVerseData()
    {
        boolean hasVerseData = false;
        DisposableHandle2 cursor = mVerseDatabase.rawQuery("SELECT COUNT(book) FROM book_index WHERE spine_id = 'main'", null);
        if (cursor != null)
        {
            try
            {
                SqliteRowReader row = (SqliteRowReader) cursor;
                if (row.hasRow() && (row.readLong(0) > 0))
                {
                    hasVerseData = true;
                }
            }
            finally
            {
                cursor.Dispose();
            }
        }
        return hasVerseData;
    }

    /**
     * Returning null supplies no replacement text for any word.
     */
    @Override
    public String TextForDecryptWordId(WordTagger tagger, int offset, OtString word, ValueHashTable attrs)
    {
        return null;
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal, for example
     * it's becomes it''s; null passes through unchanged.
     */
    private static String quoteSqlText(String value)
    {
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Visits nodes depth first in document order, so text is tagged and words are counted in
     * reading order. Each element's recorded position reflects only the words ended before it.
     */
    public void _addVerseData(otPubDomNode node, String spineId, MediaDescriptor desc)
    {
        otXmlNode xmlNode = node.GetNode();
        if (xmlNode instanceof otXmlTextNode)
        {
            String nodeText = xmlNode.GetText();
            OtString text = new OtString(nodeText);
            // Feeding text through the tagger is what fires DidEndWordAtOffsetInString and
            // advances mCurrentWordCount.
            mWordTagger.tagText(text, null);
        }
        else if (xmlNode instanceof otXmlElement)
        {
            otXmlElement element = ComparableObject.asType(xmlNode, otXmlElement.class);
            // Finishing and restarting the tagger keeps text on either side of a word-break
            // element from joining into one word. This runs before any block reset below, so a
            // word-end fired by finish is still counted in the previous block.
            if (otPubBuilder.IsWordBreakElement(element))
            {
                mWordTagger.finish();
                mWordTagger.start();
            }
            // A data-block_id starts a new block: the count goes back to 0 and the following words
            // are numbered from there.
            if (element.GetAttr("data-block_id") != null)
            {
                String blockIdStr = element.GetAttr("data-block_id");
                OtString blockIdWrapper = new OtString(blockIdStr);
                mCurrentBlockId = FormatUtils.parseLeadingLong(blockIdWrapper.value);
                mCurrentWordCount = 0;
            }
            long blockId = mCurrentBlockId;
            long wordCount = mCurrentWordCount;
            // Before the first block marker in a file, positions fall back to the file's first
            // block with word -1. This fallback applies only to rg locations, anchors and link
            // rows; book, chapter and verse rows use the raw fields.
            if (mCurrentBlockId < 0)
            {
                blockId = mFirstBlockInFile;
                wordCount = -1;
            }
            String rgLocStr = element.GetAttr("data-rgloc");
            if (rgLocStr != null)
            {
                OtString rgWrapper = new OtString(rgLocStr);
                LongValue rgVal = rgWrapper.toLongObject();
                if (rgVal == null)
                {
                    throw new otEPubBuilderException("Unable to parse RG ID attribute '" + rgLocStr + "' as integer");
                }
                // Example: in block 12 after three words, an element with data-rgloc=5 stores key
                // 5 mapped to location (0, 12, 3). A later element with the same rg id replaces
                // the earlier entry.
                otEPubWordLocation wordLoc = otEPubWordLocation.create(0, blockId, wordCount);
                mRgWordLocations.put(rgVal.value, wordLoc);
            }
            String anchorName = element.GetAttr("id");
            // The name attribute serves as a fallback anchor for every element except meta.
            if ((anchorName == null) && !element.IsTagNamed("meta"))
            {
                anchorName = element.GetAttr("name");
            }
            if (anchorName != null)
            {
                otEPubLocation anchorLoc = node.GetLocation().getPhysicalLocation();
                // The anchor id is inlined into the SQL text, so its single quotes are doubled to
                // keep the literal intact.
                OtString insertSql = OtString.format("                    INSERT INTO anchor_index (file_index, file_offset, anchor_id, block_id, word_id)                     VALUES(%1$d, %2$d, '%3$s', %4$d, %5$d)",
                                                     anchorLoc.spineItemId,
                                                     anchorLoc.spineItemOffset,
                                                     anchorName.replace("'", "''"),
                                                     blockId,
                                                     wordCount);
                mAnchorDatabase.executeStatement(insertSql.value, null);
            }
            if (element.IsTagNamed("a"))
            {
                if (element.HasClass("footnote"))
                {
                    String footnoteHref = element.GetAttr("href");
                    if (new OtString(footnoteHref).value.length() == 0)
                    {
                        OtString.of(element.GetAttr("data-href"));
                    }
                }
                String vlinkStr = element.GetAttr("data-vlink");
                OtString vlinkStr2 = new OtString(vlinkStr);
                // An empty data-vlink adds no row. Otherwise the value is split on '-' into a
                // start and an optional end verse, and any other shape throws.
                if (vlinkStr2.value.length() > 0)
                {
                    ObjectList vlinkParts = vlinkStr2.splitByChars("-");
                    // The row records where the link sits (block and word) together with the verse
                    // range it targets.
                    SettingsMap rowSettings = PathBuilderUtils.newLongStringValue(blockId, "block_id");
                    rowSettings.putId(wordCount, "word_id");
                    if (vlinkParts.items.size() == 0)
                    {
                        throw new otEPubBuilderException("Failed to create a verse reference from '" + vlinkStr2.value + "'");
                    }
                    OtString partStr = (OtString) vlinkParts.getItem(0);
                    otVerseLocation startLoc = otVerseLocation.fromString(partStr);
                    if (startLoc == null)
                    {
                        throw new otEPubBuilderException("Failed to create verse location from '" + partStr.value + "' (part of '" + vlinkStr2.value + "')");
                    }
                    rowSettings.putId(startLoc.book, "start_book");
                    rowSettings.putId(startLoc.chapter, "start_chapter");
                    rowSettings.putId(startLoc.verse, "start_verse");
                    otVerseLocation endLoc;
                    if (vlinkParts.items.size() == 2)
                    {
                        partStr = (OtString) vlinkParts.getItem(1);
                        endLoc = otVerseLocation.fromString(partStr);
                        if (endLoc == null)
                        {
                            throw new otEPubBuilderException("Failed to create verse location from '" + partStr.value + "' (part of '" + vlinkStr2.value + "')");
                        }
                    }
                    else if (vlinkParts.items.size() > 2)
                    {
                        throw new otEPubBuilderException("Got smelly vlink with more than two parts in the range: '" + vlinkStr2.value + "'");
                    }
                    else
                    {
                        // A single reference is stored as a one-verse range, with the end equal to
                        // the start.
                        endLoc = startLoc;
                    }
                    rowSettings.putId(endLoc.book, "end_book");
                    rowSettings.putId(endLoc.chapter, "end_chapter");
                    rowSettings.putId(endLoc.verse, "end_verse");
                    mContentDatabase.Insert("verse_link_references", rowSettings);
                }
            }
            String verseAttr = element.GetAttr("data-verse");
            if (verseAttr != null)
            {
                String dataVerseStr = element.GetAttr("data-verse");
                OtString dataVerseWrapper = new OtString(dataVerseStr);
                otVerseLocation verseLoc = otVerseLocation.fromString(dataVerseWrapper);
                if (verseLoc == null)
                {
                    throw new otEPubBuilderException(String.format(
                        "Invalid Verse in data-verse attribute: %1$s", dataVerseWrapper.value));
                }
                otEPubLocation bookLoc = node.GetLocation().getPhysicalLocation();
                otVerseLocation prevVerse;
                // The book step runs when the verse has a positive book number and it is the first
                // verse, a different book from the previous one, or a different spine. A verse
                // with book 0 or less skips it and keeps the current book row.
                if (verseLoc.book > 0
                    && ((mPrevVerseForBuildingVerseIndex == null
                         || verseLoc.book != mPrevVerseForBuildingVerseIndex.book
                         || mSpineIdForLastVerse == null
                         || !mSpineIdForLastVerse.equalsWithCase(spineId, true))))
                {
                    boolean needsNewBook = true;
                    // With forced canonical order an existing book row is reused
                    if (mForceCanonical)
                    {
                        OtString canonicalQuery = OtString.format("SELECT id FROM book_index WHERE book=%1$d AND spine_id='%2$s'",
                                                                  verseLoc.book, quoteSqlText(spineId));
                        DisposableHandle2 existingBookCursor = mVerseDatabase.rawQuery(canonicalQuery.value, null);
                        if (existingBookCursor != null)
                        {
                            try
                            {
                                SqliteRowReader bookRow = (SqliteRowReader) existingBookCursor;
                                if (bookRow.hasValidRow())
                                {
                                    needsNewBook = false;
                                    mCurrentBookRowIdForBuildingVerseIndex = bookRow.readLong(0);
                                }
                            }
                            finally
                            {
                                existingBookCursor.Dispose();
                            }
                        }
                    }
                    if (needsNewBook)
                    {
                        SettingsMap bookIndexRow = new SettingsMap();
                        bookIndexRow.putId(bookLoc.getPackedKey(), "file_io_location");
                        bookIndexRow.putId(verseLoc.book, "book");
                        bookIndexRow.putId(mCurrentBlockId, "block_id");
                        bookIndexRow.putId(mCurrentWordCount, "word_in_block");
                        bookIndexRow.putText("spine_id", spineId);
                        mCurrentBookRowIdForBuildingVerseIndex = mVerseDatabase.Insert("book_index", bookIndexRow);
                        mSpineIdForLastVerse = new OtString(spineId);
                    }
                    // Clearing the chapter row id forces the chapter step below to pick or create
                    // a chapter under the new book row.
                    mCurrentChapterRowIdForBuildingVerseIndex = -1;
                }
                prevVerse = mPrevVerseForBuildingVerseIndex;
                // Example in one spine: verses 1.1.1, 1.1.2 and 1.2.1 produce one book row, a
                // chapter row for 1.1, one verse row for each verse, and a second chapter row when
                // chapter 2 begins.
                if ((prevVerse == null)
                    || (mCurrentChapterRowIdForBuildingVerseIndex < 0)
                    || verseLoc.book != prevVerse.book
                    || verseLoc.chapter != prevVerse.chapter)
                {
                    boolean needsNewChapter = true;
                    if (mForceCanonical)
                    {
                        // Chapter lookup keys on book, chapter and spine, not on the current book
                        // row id. A reused chapter can therefore belong to the book row found or
                        // made above.
                        OtString chapterQuery = OtString.format("SELECT id FROM chapter_index WHERE book=%1$d AND chapter=%2$d AND spine_id='%3$s'",
                                                                verseLoc.book, verseLoc.chapter, quoteSqlText(spineId));
                        DisposableHandle2 existingChapterCursor = mVerseDatabase.rawQuery(chapterQuery.value, null);
                        if (existingChapterCursor != null)
                        {
                            try
                            {
                                SqliteRowReader chapterRow = (SqliteRowReader) existingChapterCursor;
                                if (chapterRow.hasValidRow())
                                {
                                    needsNewChapter = false;
                                    mCurrentChapterRowIdForBuildingVerseIndex = chapterRow.readLong(0);
                                }
                            }
                            finally
                            {
                                existingChapterCursor.Dispose();
                            }
                        }
                    }
                    if (needsNewChapter)
                    {
                        SettingsMap chapterIndexRow = new SettingsMap();
                        chapterIndexRow.putId(mCurrentBookRowIdForBuildingVerseIndex, "book_id");
                        chapterIndexRow.putId(bookLoc.getPackedKey(), "file_io_location");
                        chapterIndexRow.putId(verseLoc.book, "book");
                        chapterIndexRow.putId(verseLoc.chapter, "chapter");
                        chapterIndexRow.putId(mCurrentBlockId, "block_id");
                        chapterIndexRow.putId(mCurrentWordCount, "word_in_block");
                        chapterIndexRow.putText("spine_id", spineId);
                        mCurrentChapterRowIdForBuildingVerseIndex = mVerseDatabase.Insert("chapter_index", chapterIndexRow);
                        mSpineIdForLastVerse = new OtString(spineId);
                    }
                }
                // Every data-verse element yields exactly one verse row, linked to the current
                // chapter row. Duplicates are not checked, so a repeated verse marker adds a
                // second row.
                SettingsMap verseRow = new SettingsMap();
                verseRow.putId(mCurrentChapterRowIdForBuildingVerseIndex, "chapter_id");
                verseRow.putId(bookLoc.getPackedKey(), "file_io_location");
                verseRow.putId(verseLoc.book, "book");
                verseRow.putId(verseLoc.chapter, "chapter");
                verseRow.putId(verseLoc.verse, "verse");
                verseRow.putId(mCurrentBlockId, "block_id");
                verseRow.putId(mCurrentWordCount, "word_in_block");
                verseRow.putText("spine_id", spineId);
                mVerseDatabase.Insert("verse_index", verseRow);
                mSpineIdForLastVerse = new OtString(spineId);
                // Stored after the insert so the next verse compares against this one when it
                // decides on new book and chapter rows.
                mPrevVerseForBuildingVerseIndex = verseLoc;
            }
            // Children are visited after this element's own rows are written, so an element's
            // position precedes the words inside it.
            int childCount = 0;
            ObjectList children = node.GetChildren();
            if (children != null)
            {
                childCount = children.items.size();
            }
            for (int i = 0; i < childCount; i++)
            {
                _addVerseData((otPubDomNode) children.getItem(i), spineId, desc);
            }
        }
    }
}
