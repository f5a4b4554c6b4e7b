/*
 * Exposes one book-reference row of the related-content store as an IRCBookContent item. Text
 * fields are read by column name through the inherited GetString, and the referenced document is
 * fetched from the shared otLibrary by product id. The location comes from one SQL query keyed by
 * this record's object id.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otRelatedContent.items.IRCBookContent;

public class BookReferenceContent extends RelatedContentRecord implements IRCBookContent
{

    public BookReferenceContent(long objectId, ContentDatabase contentManager)
    {
        super(objectId, contentManager);
    }

    @Override
    public final RelatedContentItem GetDocument()
    {
        long productId = ProductIdReader.getProductId(context);
        otLibrary library = otLibrary.getInstance();
        return library.getDocument(productId);
    }
    @Override
    public final String GetTableName()
    {
        return "rc_content_book_refs";
    }

    @Override
    public final String GetTitle()
    {
        return GetString("caption");
    }

    @Override
    public final String GetSubtitle()
    {
        return GetString("subtitle");
    }
    public static final Cache defaultCache = new Cache(new SqlRowFactory(10));
    public Cache htmlFragment;
    @Override
    public final String GetHtmlFragment()
    {
        return (String) htmlFragment.get();
    }

    @Override
    public final ContentLocation GetLocation()
    {
        long rowId = GetObjectId();
        // The positional arguments build the column list "(SELECT value FROM metadata WHERE
        // key='product_id'), start_spine_item_id, start_spine_item_offset, block_id, word_id".
        // That list is selected from rc_content_book_refs for the row whose rowid equals this
        // object id, and LocationResolver turns that row into the returned location.
        return (ContentLocation) this.mContext.Query(
            String.format(
                "(SELECT %5$s FROM %3$s WHERE %4$s='%6$s'), " +
                    "%1$s, %2$s, %7$s, %8$s",
                "start_spine_item_id",
                "start_spine_item_offset",
                "metadata",
                "key",
                "value",
                "product_id", "block_id",
                "word_id"
                ),
            "rc_content_book_refs",
            "rowid = ?",
            new ObjectArray(Object.class, new Object[] {rowId}),
            new LocationResolver(rowId, 4)
        );
    }

}
