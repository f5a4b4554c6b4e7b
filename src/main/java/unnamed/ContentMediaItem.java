/*
 * Record for an rc_content_media row that answers media-item queries by joining to manifest_items
 * through a column of that row. Each getter fills its SQL from positional %n$s placeholders, binds
 * this record's object id as the rowid parameter, and passes the result through a reader or row
 * factory before casting it to the return type.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otRelatedContent.items.IMediaItem;

public class ContentMediaItem extends RelatedContentRecord implements IMediaItem {
    public static final LazyValue MEDIA_FACTORY;
    static {
        MEDIA_FACTORY = new LazyValue(new SqlRowFactory(21));
    }
    public ContentMediaItem(long id, ChapterReader reader){
        super(id, reader);
    }

    /**
     * Selects only the rowid of the manifest_items row that media_id points to, and returns the
     * query result cast to ManifestItem.
     */
    public final ManifestItem queryManifestItemRow() {
        LazyValue factory= ManifestItem.FACTORY;
        String sql = String.format("        SELECT %2$s.rowid         FROM %1$s,%2$s ON %2$s.rowid=%3$s         WHERE %1$s.rowid=?     ","rc_content_media", "manifest_items", "media_id");
        return (ManifestItem) mContext.Query(sql, new EmptyObjectList(Object.class, new Object[]{GetObjectId()}),new ItemReader(this,1));
    }
    /**
     * Shared by GetSource and GetThumbnail, where property names the rc_content_media column that
     * holds a manifest_items rowid. With "thumbnail_id" the query becomes SELECT (SELECT value
     * FROM metadata WHERE key=?), identifier FROM rc_content_media,manifest_items ON
     * manifest_items.rowid=thumbnail_id WHERE rc_content_media.rowid=?.
     */
    public QueryProvider queryMediaProperty(String property){
        LazyValue manifestItemFactory = ManifestItem.FACTORY;
        LazyValue productIdFactory = ProductIdReader.lazyValue;
        String sql = String.format("SELECT (SELECT %7$s FROM %5$s WHERE %6$s=?), %4$s                                         FROM %1$s,%2$s ON %2$s.rowid=%3$s                                         WHERE %1$s.rowid=?","rc_content_media", "manifest_items", property, "identifier", "metadata", "key", "value");
        // The parameters bind in order: first the key "product_id" for the subquery, then this
        // record's id for the rowid filter.
        EmptyObjectList rm1 = new EmptyObjectList(Object.class, new Object[]{"product_id", GetObjectId()});
        return (QueryProvider) mContext.Query(sql, rm1, new SqlRowFactory(20));
    }
    @Override
    public final String GetIdref() {
        DatabaseRecord t = this.queryManifestItemRow();
        if(t==null) return null;
        return t.GetString("identifier");
    }

    @Override
    public final otEPubLocation GetLocation() {
        LazyValue factory = ProductIdReader.lazyValue;
        // Only the column list is formatted here, and the table and WHERE clause go to Query as
        // separate arguments. Unlike in queryMediaProperty, the product_id key is written into the
        // SQL as a quoted literal.
        String sql = String.format("%1$s, %2$s, (SELECT %5$s FROM %3$s WHERE %4$s='%6$s')", "spine_item_id", "spine_item_offset", "metadata", "key", "value", "product_id");
        return (otEPubLocation)mContext.Query(sql, "rc_content_media", "rowid = ?", new EmptyObjectList(Object.class, new Object[]{GetObjectId()}), new ItemReader(this,0));
    }

    @Override
    public final int GetMediaType() {
        LazyValue factory = ManifestItem.FACTORY;
        String sql = String.format("        SELECT %4$s         FROM %1$s,%2$s ON %2$s.rowid=%3$s         WHERE %1$s.rowid=?     ","rc_content_media", "manifest_items", "media_id", "media_type");
        // The Integer result is unboxed to int, so the query must return a value.
        return (Integer)this.mContext.Query(sql, new EmptyObjectList(Object.class, new Object[]{GetObjectId()}), new SqlRowFactory(22));
    }

    @Override
    public final QueryProvider GetSource() {
        return this.queryMediaProperty("media_id");
    }

    @Override
    public final String GetSubtitle() {
        return null;
    }

    @Override
    public final String GetTableName() {
        return "rc_content_media";
    }

    @Override
    public final QueryProvider GetThumbnail() {
        return this.queryMediaProperty("thumbnail_id");
    }

    @Override
    public final String GetTitle() {
        String title = this.GetString("caption");
        if(title==null){
            return null;
        }
        if(!KeyConverter.needsConversion(title, null)){
            return title;
        }
        return KeyConverter.convert(title,null);
    }
}
