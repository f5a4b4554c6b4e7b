/*
 * Wraps one row of the Chapters table and derives its book, location, title and sorted verse
 * entries from associations in its DatabaseConnection. The book is the first id in the "Books"
 * association. Chapter numbers that VerseLocationBase treats as special get special names instead
 * of "book chapter" titles.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public final class ChapterRecord extends DatabaseRecord implements TextSource {
    public static final Cache CHAPTER_FACTORY = new Cache(
            new TableDefinitionFactory(14));

    public ChapterRecord(long id, DatabaseConnection connection) {
        super(id, connection);
    }

    /**
     * Returns null when the Books association is empty; when there are several ids, only the first
     * is used.
     */
    public final BibleBookRecord getBook() {
        BibleBookRecord bookView = null;

        final DatabaseConnection mContext = this.mContext;
        TextRunIterable books;

        LazyValue factory = BibleBookRecord.factory;
        books = mContext.Query(this, "Books");

        if (((LongArrayList) books).size != 0) {
            long book = ((LongArrayList) books).values[0];
            bookView = new BibleBookRecord(book, this.mContext);
        }

        return bookView;
    }

    /**
     * Returns the number of rows associated under "Verses", as reported by CountAssociated.
     */
    @Override
    public final long getId() {
        Cache factory;
        factory = AudioVerseRecord.cache;

        return this.mContext.CountAssociated(this, "Verses");
    }

    @Override
    public final ContentLocation GetLocation() {
        final BibleBookRecord book = this.getBook();

        // A chapter with no linked book has no location.
        if (book == null) {
            return null;
        }

        final long bookNumber = book.GetInt64("Number");
        final long chapterNumber = this.GetInt64("Number");

        // The verse part is always 0, so book 1, chapter 3 yields the location (1, 3, 0).
        return new otVerseLocation((int) bookNumber, (int) chapterNumber, 0);
    }

    @Override
    public final String GetTableName() {
        return "Chapters";
    }

    @Override
    public final String GetTitle() {
        final String title = this.describe(false);
        return title;
    }

    /**
     * Verses come back ordered by the "Verses.SortIndex" column and are built as ReferenceItem
     * objects.
     */
    @Override
    public final ObjectArray getEntries() {
        final DatabaseConnection mContext = this.mContext;
        TextRunIterable verses;

        Cache factory = AudioVerseRecord.cache;
        final String sortIndex = OtString
                .joinVarargs(".", "Verses", "SortIndex");
        verses = mContext.Query(this, "Verses", sortIndex);

        return mContext.GetEntities(ReferenceItem.class, verses,
                new TableDefinitionFactory(15));
    }

    /**
     * For chapter 3 the abbreviated title is "3" and the full title is "<book name> 3", or just
     * "3" when no book is linked. Special numbers use VerseLocationBase's special abbreviation or
     * special name instead.
     */
    @Override
    public final String describe(boolean abbreviated) {
        String title = null;

        final long untypedChapterNumber = this.GetInt64("Number");
        final int chapterNumber = (int) untypedChapterNumber;

        if (VerseLocationBase.isSpecialBook(chapterNumber)) {
            if (abbreviated) {
                title = VerseLocationBase.getSpecialAbbreviation(chapterNumber, false);
                return title;
            }

            title = VerseLocationBase.getSpecialBookName(chapterNumber);
        } else if (abbreviated) {
            title = String.format("%1$d", chapterNumber);
        } else {
            BibleBookRecord book = this.getBook();

            if (book != null) {
                final int bookNumber = (int) book.GetInt64("Number");

                String bookName = VerseLocationBase.getBookName(bookNumber);

                title = String.format("%1$s %2$d", bookName, chapterNumber);
            } else {
                title = String.format("%1$d", chapterNumber);
            }
        }

        return title;
    }

    @Override
    public final boolean isValid() {
        // True only for chapter numbers that VerseLocationBase.isSpecialBook accepts.
        final long chapterNumber = this.GetInt64("Number");
        final boolean isSpecial = VerseLocationBase.isSpecialBook((int) chapterNumber);

        return isSpecial;
    }
}
