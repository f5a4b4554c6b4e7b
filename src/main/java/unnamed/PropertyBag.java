/*
 * Named, revisioned collection of labelled dynamic values (string, double, long or null) kept in
 * insertion order, together with a revision and lowest and highest id markers. The put methods
 * always append a new item and never replace one with the same label, so duplicates can exist, and
 * findProperty and getId resolve them differently. copyFrom resets this bag and rebuilds it from
 * another bag item by item. isEquivalentTo compares the revisions, the names and the string forms
 * of the values that share a label.
 */
package unnamed;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PropertyBag extends ComparableObject {
    public final TypedMap flagList;
    /**
     * Both id markers start at -1; copyFrom resets them to -1 and then takes the source's values.
     */
    public long highestId;
    public long lowestId;
    public String name;
    public final ObjectList2 propertyList;
    public long revision;
    /**
     * Not touched by copyFrom, so it keeps its own value across a copy.
     */
    public int version;

    public PropertyBag() {
        this.version = 0;
        this.propertyList = new ObjectList2(DefaultLibraryItem.class);
        this.flagList = new TypedMap(Boolean.class);
        this.lowestId = -1L;
        this.highestId = -1L;
        this.revision = 0L;
    }

    /**
     * Appends even when the key is already present; findProperty then returns the earliest
     * matching item, while getId uses the last item labelled id.
     */
    public final void putDouble(String key, double value) {
        DynamicValue entry = new DefaultLibraryItem();
        entry.label = key;
        entry.setDouble(value);
        this.propertyList.addItem(entry);
    }

    /**
     * Takes the value before the key, unlike the other put methods.
     */
    public final void putLong(long value, String key) {
        DynamicValue entry = new DefaultLibraryItem();
        entry.label = key;
        entry.setLong(value);
        this.propertyList.addItem(entry);
    }

    public final void putNull(String key) {
        DynamicValue entry = new DefaultLibraryItem();
        entry.label = key;
        entry.setNull();
        this.propertyList.addItem(entry);
    }

    public final void putString(String key, String value) {
        DynamicValue entry = new DefaultLibraryItem();
        entry.label = key;
        entry.setString(value);
        this.propertyList.addItem(entry);
    }

    /**
     * Clears name, items, id markers and revision, then copies each of them from the source. Null
     * source items are skipped, so this bag can end up with fewer items than the source, at
     * different indexes.
     */
    public final void copyFrom(PropertyBag propertyBag) {
        this.name = null;
        ObjectList2 currentList = this.propertyList;
        if (currentList != null) {
            currentList.Clear();
        }
        this.lowestId = -1L;
        this.highestId = -1L;
        this.revision = 0L;
        String currentName = this.name;
        String otherName = propertyBag.name;
        // The name was set to null just above, so this check always leaves the name equal to the
        // source's name, null included.
        if (currentName != otherName) {
            this.name = otherName;
        }
        ObjectList2 targetList = this.propertyList;
        if (targetList != null) {
            int propertyCount = propertyBag.getPropertyCount();
            for (int i = 0; i < propertyCount; i++) {
                DefaultLibraryItem propertyAt = propertyBag.getPropertyAt(i);
                // Every copied item is a new object filled field by field, so later changes to
                // this bag's items leave the source's items alone.
                DynamicValue entry = new DefaultLibraryItem();
                if (propertyAt != null) {
                    entry.label = propertyAt.label;
                    entry.type = propertyAt.type;
                    entry.stringValue = propertyAt.stringValue;
                    entry.stringCached = propertyAt.stringCached;
                    entry.doubleValue = propertyAt.doubleValue;
                    entry.doubleCached = propertyAt.doubleCached;
                    entry.longValue = propertyAt.longValue;
                    entry.longCached = propertyAt.longCached;
                    entry.dataValue = propertyAt.dataValue;
                    targetList.addItem(entry);
                }
            }
        }
        this.lowestId = propertyBag.lowestId;
        this.highestId = propertyBag.highestId;
        this.revision = propertyBag.revision;
    }

    /**
     * Only labels present in this bag are checked, so items that exist only in the other bag, or
     * labels missing from it, never cause a mismatch. When either side is a non-empty string, both
     * sides must be non-null with equal strings. For example, "" against null counts as equal, but
     * "A" against null returns false. A revision or name mismatch is still reported, just after
     * the item loop.
     */
    public final boolean isEquivalentTo(PropertyBag propertyBag) {
        boolean sameHeader = this.revision == propertyBag.revision && (this.name == propertyBag.name || StringUtils.equals(this.name, propertyBag.name));
        ObjectList2 list = this.propertyList;
        if (list != null) {
            int size = list.items.size();
            for (int i = 0; i < size; i++) {
                DefaultLibraryItem defaultLibraryItem = (DefaultLibraryItem) list.get(i);
                if (defaultLibraryItem != null) {
                    DynamicValue findProperty = propertyBag.findProperty(defaultLibraryItem.label);
                    if (findProperty != null && ((!defaultLibraryItem.isNull() && defaultLibraryItem.getString().length() != 0) || (!findProperty.isNull() && findProperty.getString().length() != 0))) {
                        if (defaultLibraryItem.isNull() || findProperty.isNull() || (defaultLibraryItem.getString() != findProperty.getString() && !StringUtils.equals(defaultLibraryItem.getString(), findProperty.getString()))) {
                            return false;
                        }
                    }
                }
            }
        }
        return sameHeader;
    }

    /**
     * Out-of-range indexes, negatives included, yield null instead of throwing.
     */
    public final DefaultLibraryItem getPropertyAt(int i) {
        ObjectList2 list = this.propertyList;
        if (list != null && i >= 0 && i < list.items.size()) {
            return (DefaultLibraryItem) list.get(i);
        }
        return null;
    }

    public final int getPropertyCount() {
        ObjectList2 list = this.propertyList;
        if (list != null) {
            return list.items.size();
        }
        return 0;
    }

    /**
     * Returns the first item whose label equals key; a null key never matches, because items with
     * null labels are skipped.
     */
    public final DefaultLibraryItem findProperty(String key) {
        for (DefaultLibraryItem defaultLibraryItem : (ArrayList<DefaultLibraryItem>) this.propertyList.items) {
            if (defaultLibraryItem != null) {
                String label = defaultLibraryItem.label;
                if (label != null && (label == key || StringUtils.equals(label, key))) {
                    return defaultLibraryItem;
                }
            }
        }
        return null;
    }

    /**
     * Scans all items and keeps the last match labelled id, so the most recently appended id wins;
     * returns -1 when no item is labelled id.
     */
    public final long getId() {
        ObjectList2 list = this.propertyList;
        long id = -1;
        if (list != null && list.items.size() > 0) {
            int size = list.items.size();
            for (int i = 0; i < size; i++) {
                DefaultLibraryItem defaultLibraryItem = (DefaultLibraryItem) list.get(i);
                if (defaultLibraryItem != null) {
                    String label = defaultLibraryItem.label;
                    if (label == "id" || StringUtils.equals(label, "id")) {
                        id = defaultLibraryItem.getLong();
                    }
                }
            }
        }
        return id;
    }
}
