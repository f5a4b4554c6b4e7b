/*
 * Represents a content media row that can look up related manifest data through its data context.
 */
package unnamed;

public final class ResourceMediaRecord extends ContentMediaItem {
    public static final LazyValue queryCache = new LazyValue(new TableFactory(1));

    @Override
    public final QueryProvider queryMediaProperty(String str) {
        LazyValue lazyValue = ManifestItem.FACTORY;
        // The argument names the column compared with manifest_items.rowid and is inserted into
        // the SQL text. This record's id is bound to the single ? placeholder.
        String query = String.format("SELECT %1$s.%2$s, %3$s                                         FROM %1$s, %4$s ON %4$s.rowid = %5$s                                         WHERE %1$s.rowid = ?", "rc_content_media", "component_product_id", "identifier", "manifest_items", str);
        return (QueryProvider) this.mContext.Query(query, new EmptyObjectList(Object.class, new Object[]{GetObjectId()}), new TableFactory(2));
    }

    public ResourceMediaRecord(long j, ChapterReader chapterReader) {
        super(j, chapterReader);
    }
}
