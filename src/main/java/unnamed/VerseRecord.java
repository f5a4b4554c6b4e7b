package unnamed;

import core.otBook.location.otVerseLocation;

/**
 * A row of a book's verse index ("vc_verses": book, chapter, verse and where the verse starts in
 * the spine), read through the book's database; the verse chooser lists a chapter's verses as these.
 */
public class VerseRecord extends DatabaseRecord implements TextSource {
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

    public ContentLocation GetLocation() {
        return new otVerseLocation((int) GetInt64("book"), (int) GetInt64("chapter"), (int) GetInt64("verse"));
    }

    public long getId() {
        return GetObjectId();
    }

    /** A verse is where the chooser goes: it has no entries below it. */
    public boolean isValid() {
        return true;
    }

    public String GetTitle() {
        return describe(false);
    }

    public String describe(boolean shorten) {
        return String.valueOf(GetInt64("verse"));
    }

    public ObjectArray getEntries() {
        return new ObjectArray(ReferenceItem.class, 0);
    }
}
