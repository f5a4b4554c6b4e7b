package unnamed;

import core.otBook.location.otVerseLocation;

/**
 * A row of a book's verse index ("vc_verses": book, chapter, verse and where the verse starts in
 * the spine), read through the book's database.
 */
public class VerseRecord extends DatabaseRecord {
    /** The vc_verses table definition, built on first use. */
    public static final LazyValue lazyLoader = new LazyValue(new SqlRowFactory(27));
    /** The same definition, under the name the related-content queries use. */
    public static final LazyValue verseContentQuery = lazyLoader;

    public final ChapterReader location;

    public VerseRecord(long id, ChapterReader location) {
        super(id, location);
        this.location = location;
    }

    @Override
    public String GetTableName() {
        return "vc_verses";
    }

    public ContentMarker2 GetLocation() {
        return new otVerseLocation((int) GetInt64("book"), (int) GetInt64("chapter"), (int) GetInt64("verse"));
    }
}
