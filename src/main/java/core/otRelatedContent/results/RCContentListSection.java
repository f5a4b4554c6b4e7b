/*
 * Gathers the content items themselves from each enabled book in a section's configuration, for
 * the section's verse ranges and content classes. Level 2 books contribute their items one by one.
 * Level 1 books contribute one expired-book entry with the item count. Level 0 and source-less
 * books are skipped. The list is capped with a "more" item, and an empty list may receive a
 * promotion or store item.
 */
package core.otRelatedContent.results;

import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.items.IRCContent;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCExpiredBook;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;

import java.util.Iterator;

import unnamed.CancelToken;
import unnamed.ObjectArray;
import unnamed.ObjectList2;

/** List of Related Content items from an IRCQueryBook collection. */
public class RCContentListSection extends RCSection {

    private IRCQuerySection mConfig;
    private ObjectArray mContentClasses;

    public RCContentListSection(IRCQuerySection config, ObjectArray ranges, ObjectArray contentClasses) {
        super(config.GetTitle(), ranges);
        mConfig = config;
        mContentClasses = contentClasses;
    }

    /** Loads at most limit items, followed by an RCMoreItem when there are
     * more. */
    @Override
    public ObjectArray LoadData(int limit, CancelToken token) {
        var items = new ObjectList2(IRCItem.class);
        var books = mConfig.GetBooks();
        Iterator iterator = books.iterator();
        while (iterator.hasNext()) {
            var book = (IRCQueryBook) iterator.next();
            // Stops at limit+2 entries, so later books are never queried once the cap is reached.
            if (token.cancelled.get() || items.items.size() == limit + 2) break;
            if (!book.IsEnabled()) continue;
            var source = book.GetContentSource();
            if (source == null) continue;
            int level = book.AccessLevel();
            if (level == 0) continue;
            // Level 1 books also fetch their content, which is used only for its count.
            var contents = source.GetContent(GetVerseRanges(), mContentClasses);
            if (level == 2) {
                Iterator contentIterator = contents.iterator();
                while (contentIterator.hasNext()) {
                    var content = (IRCContent) contentIterator.next();
                    // The same cap inside a book can cut its items partway through.
                    if (token.cancelled.get() || items.items.size() == limit + 2) break;
                    items.addItem(content);
                }
            } else if (level == 1) {
                items.addItem(new RCExpiredBook(book.GetDocument(), contents.length));
            }
        }
        if (token.cancelled.get()) return new ObjectArray(IRCItem.class, 0);
        if (items.items.size() == limit + 2) {
            items.items.set(limit, new RCMoreItem(this, limit));
            items.removeAt(limit + 1);
        }
        // For an empty list whose classes include 13, with the promo enabled: the promo is added
        // only when the section has no books. Otherwise the promo is hidden through the provider
        // and no store item is added. Without that case, a store item is added when store links
        // are enabled.
        if (items.items.size() == 0) {
            if (mContentClasses != null
                && mContentClasses.contains2(13)
                && RCUserQueryProvider.Instance().ShouldShowBibleProjectPromoItem()) {

                if (books.Length() == 0) {
                  items.addItem(new BibleProjectPromoItem());
                } else {
                  RCUserQueryProvider.Instance().HideBibleProjectPromoItem();
                }

            } else if (ShowStoreLinks()) {
                items.addItem(RCStoreItem.Make(GetTitle(), mContentClasses));
            }
        }
        return items.toTypedList();
    }

}
