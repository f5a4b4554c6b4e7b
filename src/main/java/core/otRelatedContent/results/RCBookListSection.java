/*
 * Produces one result per book in a section's configuration, each carrying that book's hit count
 * for the section's verse ranges and content classes. Books are skipped when disabled, without a
 * content source, at access level 0, with a negative count, or with zero hits while empty hits are
 * hidden. Level 1 books yield an expired-book entry and level 2 books a result item. Overflow
 * beyond the limit is collapsed into one "more" item.
 */
package core.otRelatedContent.results;

import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCBookResult;
import core.otRelatedContent.items.RCBookXrefsResult;
import core.otRelatedContent.items.RCExpiredBook;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;

import java.util.Iterator;

import unnamed.CancelToken;
import unnamed.ObjectArray;
import unnamed.ObjectList2;

/** List of Related Content items from an IRCQueryBook collection. */
public class RCBookListSection extends RCSection {

    private IRCQuerySection mConfig;
    private ObjectArray mContentClasses;

    public RCBookListSection(IRCQuerySection config, ObjectArray ranges, ObjectArray contentClasses) {
        super(config.GetTitle(), ranges);
        mConfig = config;
        mContentClasses = contentClasses;
    }

    /** Loads at most limit items, followed by an RCMoreItem when there are
     * more. */
    @Override
    public ObjectArray LoadData(int limit, CancelToken token) {
        var items = new ObjectList2(IRCItem.class);
        boolean showEmptyHits = mConfig.IsShowEmptyHits();
        Iterator iterator = mConfig.GetBooks().iterator();
        while (iterator.hasNext()) {
            var book = (IRCQueryBook) iterator.next();
            // Collects up to limit+2 hits. With limit 5, reaching 7 hits keeps the first 5 and
            // replaces the rest with an RCMoreItem. Exactly 6 hits are all shown, so the "more"
            // item always stands in for at least two hits.
            if (token.cancelled.get() || items.items.size() == limit + 2) break;
            if (!book.IsEnabled()) continue;
            var source = book.GetContentSource();
            if (source == null) continue;
            int level = book.AccessLevel();
            if (level == 0) continue;
            long count = source.CountContent(GetVerseRanges(), mContentClasses);
            // A negative count always skips the book; zero is kept only when empty hits are shown.
            if (count < 0 || count == 0 && !showEmptyHits) continue;
            // Checked again after the count query.
            if (token.cancelled.get()) break;
            IRCItem hit;
            if (level == 1) {
                hit = new RCExpiredBook(book.GetDocument(), count);
            } else if (level == 2) {
                // Exactly one content class equal to 10 selects the cross-reference result instead
                // of the general one.
                if (mContentClasses != null
                        && mContentClasses.length == 1
                        && ((Integer) mContentClasses.elements[0]).intValue() == 10)
                {
                    hit = new RCBookXrefsResult(book, GetVerseRanges(), count);
                } else {
                    hit = new RCBookResult(book, GetVerseRanges(), mContentClasses, count);
                }
            } else {
                hit = null;
            }
            items.addItem(hit);
        }
        // Cancellation discards partial results and returns an empty array.
        if (token.cancelled.get()) return new ObjectArray(IRCItem.class, 0);
        if (items.items.size() == limit + 2) {
            items.items.set(limit, new RCMoreItem(this, limit));
            items.removeAt(limit + 1);
        }
        // The store item appears only when no book produced a hit.
        if (items.items.size() == 0 && ShowStoreLinks()) {
            items.addItem(RCStoreItem.Make(GetTitle(), mContentClasses));
        }
        return items.toTypedList();
    }

}
