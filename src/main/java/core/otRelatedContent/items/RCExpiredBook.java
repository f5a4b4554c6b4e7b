/*
 * A related-content entry for a book whose subscription has expired, holding its document and a
 * result count. The subtitle is a fixed localized expiry message and the title comes from the
 * document.
 */
package core.otRelatedContent.items;

import unnamed.ComparableObject;
import unnamed.LibraryProduct;
import unnamed.RelatedContentItem;
import unnamed.StringResources;

public class RCExpiredBook extends ComparableObject implements IRCItem, IRCDocumentItem {
    private long mCount;
    private RelatedContentItem mDocument;

    public RCExpiredBook(RelatedContentItem item, long count) {
        this.mCount = count;
        this.mDocument = item;
    }

    @Override
    public long GetCount() {
        return this.mCount;
    }

    @Override
    public RelatedContentItem GetDocument() {
        return this.mDocument;
    }

    @Override
    public String GetSubtitle() {
        return StringResources.localizer.getStringResource("subscription_subscription_expired");
    }

    @Override
    public String GetTitle() {
        // The document must be a LibraryProduct; a null document throws here.
        LibraryProduct product = (LibraryProduct) this.mDocument;

        return product.GetTitle();
    }
}
