/*
 * Section holding a ready-made item list with no verse ranges. Items can be added at either end
 * after construction, and LoadData returns the current list.
 */
package core.otRelatedContent.results;

import core.otRelatedContent.items.IRCItem;

import unnamed.CancelToken;
import unnamed.ObjectArray;
import unnamed.ObjectList2;

/** Simple section displaying a list of items. */
public class RCItemsSection extends RCSection {

    private ObjectList2 mItems;

    public RCItemsSection(String title) {
        super(title, null);
        mItems = new ObjectList2(IRCItem.class);
    }

    public RCItemsSection(String title, IRCItem... items) {
        this(title);
        for (var item : items) {
            mItems.addItem(item);
        }
    }

    /**
     * Keeps the given list as its storage, so Append and Prepend change that same list.
     */
    public RCItemsSection(String title, ObjectList2 items) {
        super(title, null);
        mItems = items;
    }

    public void Append(IRCItem item) {
        mItems.addItem(item);
    }

    /** Gets the number of items in the section. */
    public long GetCount() {
        return mItems.items.size();
    }

    /** Loads section data. */
    @Override
    public ObjectArray LoadData(int limit, CancelToken token) {
        // Ignores both the limit and the token.
        return mItems.toTypedList();
    }

    public void Prepend(IRCItem item) {
        // Places the item at index 0, ahead of all existing items.
        mItems.insertAt(0, item);
    }

}
