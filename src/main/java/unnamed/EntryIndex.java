/*
 * Indexes the component entries of one owner three ways: by product id, by order number and in
 * insertion order. add and remove keep the two maps and the list in step, and IsEqual compares two
 * indexes entry by entry.
 */
package unnamed;

import java.util.Iterator;

public final class EntryIndex extends ComparableObject {
    public final TypedMap byIndex;
    public final TypedMap byKey;
    public final ObjectList2 orderedEntries;
    public final long ownerId;

    public EntryIndex(long ownerLibraryId) {
        this.ownerId = ownerLibraryId;
        ObjectList2 objectList = new ObjectList2(ComponentEntry.class);
        this.orderedEntries = objectList;
        this.byKey = new TypedMap(ComponentEntry.class);
        this.byIndex = new TypedMap(ComponentEntry.class);
    }

    public final void add(ComponentEntry ent) {
        TypedMap byKey = this.byKey;
        // An entry is added only if neither its product id nor its order is taken. Both checks
        // come before any insert, so a rejected entry leaves all three collections untouched.
        if (byKey.map.containsKey(ent.productId)) {
            return;
        }
        TypedMap byIndex = this.byIndex;
        int i = ent.order;
        if (byIndex.map.containsKey(Integer.valueOf(i))) {
            return;
        }
        this.orderedEntries.addItem(ent);
        byKey.put(ent.productId, ent);
        byIndex.put(i, ent);
    }

    public final ComponentEntry getByKey(long j) {
        return (ComponentEntry) this.byKey.getValue(j);
    }

    public final void remove(ComponentEntry ent) {
        this.byKey.remove(ent.productId);
        this.byIndex.remove(ent.order);
        this.orderedEntries.removeItem(ent);
    }

    @Override
    public final boolean IsEqual(ComparableObject comparableObject) {
        EntryIndex entryIndex = ComparableObject.asType(comparableObject, EntryIndex.class);
        // Two indexes match when they share an owner and hold the same number of entries, and each
        // entry here has a counterpart with the same product id, order and timestamp. Product ids
        // are unique per index, so equal counts make this a one-to-one match.
        if (entryIndex == null || entryIndex.ownerId != this.ownerId) {
            return false;
        }
        ObjectList2 objectList = this.orderedEntries;
        if (objectList.items.size() != entryIndex.orderedEntries.items.size()) {
            return false;
        }
        Iterator iterator = objectList.items.iterator();
        while (iterator.hasNext()) {
            ComponentEntry componentEntry = (ComponentEntry) iterator.next();
            ComponentEntry componentEntry2 = entryIndex.getByKey(componentEntry.productId);
            if (componentEntry2 == null || componentEntry2.order != componentEntry.order
                    || componentEntry2.timestamp != componentEntry.timestamp) {
                return false;
            }
        }
        return true;
    }
}
