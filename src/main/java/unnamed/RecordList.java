package unnamed;

/**
 * A table_of_contents row of a book set component database; its table also carries the component
 * product id and row id.
 */
public final class RecordList extends TableOfContentsRow {
    public static final LazyValue factory = new LazyValue(new TableFactory(9));

    public RecordList(long databaseId, ChapterReader chapterReader) {
        super(databaseId, chapterReader);
    }
}
