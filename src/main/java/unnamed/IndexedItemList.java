/*
 * Keeps String keys in insertion order in one list and values in a map keyed by those strings.
 * getItem turns a position into its key and then its value, and returns null when the position is
 * out of range.
 */
package unnamed;

public class IndexedItemList extends ComparableObject {
    public TypedMap valuesByKey;
    public ObjectList2 keys;

    public IndexedItemList() {
        this.keys = new ObjectList2(String.class);
        this.valuesByKey = new TypedMap(DynamicValue.class);
    }

    public final DynamicValue getItem(int index) {
        if (index >= 0 && index < this.keys.items.size()) {
            String key = (String)this.keys.get(index);
            return (DynamicValue)this.valuesByKey.getValue(key);
        } else {
            return null;
        }
    }

    /**
     * Leaves keys and valuesByKey null, so both must be assigned before getItem is called.
     */
    public IndexedItemList(int unused) {}
}
