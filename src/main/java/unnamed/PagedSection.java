/*
 * A related-content section whose items are fetched from a VerseRangeResolver over sections offset
 * through last, inclusive. LoadData asks for slightly more than requested. When the surplus
 * arrives, it returns the requested items followed by a "more" entry in place of the extras.
 */
package unnamed;

import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.results.RCMoreItem;
import core.otRelatedContent.results.RCSection;

import java.util.ArrayList;
import java.util.Iterator;

public final class PagedSection extends RCSection {
    public VerseRangeResolver resolver;
    public String title;
    public int offset;
    public int last;
    /**
     * When false, requests under 100 are raised to 100.
     */
    public boolean sparse;

    public PagedSection(VerseRangeResolver verseRangeResolver, String str) {
        super(null, null);
        this.title = str;
        this.resolver = verseRangeResolver;
        this.offset = 0;
        // last is an inclusive index, so a resolver with 5 sections gives 0..4.
        this.last = verseRangeResolver.getSectionCount() - 1;
    }

    @Override
    public final String GetTitle() {
        return this.title;
    }

    @Override
    public final ObjectArray LoadData(int count, CancelToken cancelToken) {
        // A non-sparse request for 20 items recurses once as a request for 100.
        if (this.sparse || count >= 100) {
            // Fetches up to two extra items. If count + 2 arrive, slot count becomes a "more" item
            // and slot count + 1 is dropped, leaving count + 1 entries.
            int fetchCount = count + 2;
            ObjectArray groupLocations = this.resolver.groupLocations(this.offset, this.last, fetchCount, cancelToken);
            // After cancellation the partial result is dropped and an empty list is returned.
            if (cancelToken.cancelled.get()) {
                return new ObjectArray(IRCItem.class, 0);
            }
            ObjectList2 objectList2 = new ObjectList2(IRCItem.class);
            Iterator it = groupLocations.iterator();
            while (true) {
                ArrayIterator arrayIterator = (ArrayIterator) it;
                if (!arrayIterator.hasNext()) {
                    break;
                }
                ChapterContent chapterContent = (ChapterContent) arrayIterator.next();
                ArrayList arrayList = objectList2.items;
                // Stops at fetchCount even when the resolver returns more than that.
                if (arrayList.size() == fetchCount) {
                    break;
                }
                objectList2.addItem(chapterContent);
            }
            ArrayList arrayList2 = objectList2.items;
            if (arrayList2.size() == fetchCount) {
                // Example: count 10 with 12 items fetched means index 10 becomes the "more" item
                // and index 11 is removed, leaving 11 entries.
                arrayList2.set(count, new RCMoreItem(this, count));
                objectList2.removeAt(count + 1);
            }
            return objectList2.toTypedList();
        }
        return LoadData(100, cancelToken);
    }

    public PagedSection(String str, ObjectArray objectArray) {
        super(str, objectArray);
    }
}
