/*
 * Lists content items for a fixed set of content-class numbers, fetched in one provider call with
 * no verse ranges. LoadData caps the list with a "more" item. When IncludeStoreItem has been
 * turned on, it can add a store item to an empty list.
 */
package core.otRelatedContent.results;

import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCContentClassProvider;

import unnamed.CancelToken;
import unnamed.ObjectArray;
import unnamed.ObjectList2;

/** List of Related Content items from specific content classes, sorted by the
 * order of the collection returned by the IRCContentClassProvider. */
public class RCContentClassSection extends RCSection {

    private IRCContentClassProvider mProvider;
    private ObjectArray mTypes;
    private boolean mIncludeStoreItem;

    public RCContentClassSection(IRCContentClassProvider provider, String title, int... contentTypes) {
        // Ranges are null because the provider is queried by class alone.
        super(title, null);
        if (provider == null) throw new otArgumentNullException("provider");
        mProvider = provider;
        mIncludeStoreItem = false;
        // The varargs are copied into an Integer array once; no arguments give an empty class
        // list.
        var types = new ObjectList2(Integer.class);
        for (var type : contentTypes) {
            types.addItem(type);
        }
        mTypes = types.toTypedList();
    }

    public void IncludeStoreItem(boolean value) {
        mIncludeStoreItem = value;
    }

    /** Loads at most limit items, followed by an RCMoreItem when there are
     * more. */
    @Override
    public ObjectArray LoadData(int limit, CancelToken token) {
        // The token is not consulted, and the full set is fetched on each call.
        var contents = mProvider.GetContent(mTypes);
        var items = new ObjectList2(contents.componentType, contents.elements);
        // Trims only at limit+2 or more. With limit 3, five items lose indexes 3 and 4 and gain an
        // RCMoreItem holding the full contents. Four items are returned unchanged.
        if (items.items.size() >= limit + 2) {
            while (items.items.size() > limit) {
                items.removeAt(limit);
            }
            items.addItem(new RCMoreItem(contents));
        }
        // Off by default, so a plain empty result stays empty.
        if (mIncludeStoreItem && items.items.size() == 0 && ShowStoreLinks()) {
            items.addItem(RCStoreItem.Make(GetTitle(), mTypes));
        }
        return items.toTypedList();
    }

}
