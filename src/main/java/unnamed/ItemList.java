/*
 * List of ComparableObject items backed by an ObjectList2. Its helpers wrap strings as OtString
 * and ids as LongValue before adding them.
 */
package unnamed;

public class ItemList extends ComparableObject {
    public final ObjectList2 items;

    public ItemList(){
        this.items = new ObjectList2(ComparableObject.class);
    }

    public ItemList(OtString x) {
        this();
        this.addItem(x);
    }

    public final void Clear() {
        if(this.items != null) {
            this.items.Clear();
        }
    }

    public final void addString(String str) {
        OtString value = new OtString(str);
        this.items.addItem(value);
    }

    public final void addItem(OtString x) {
        this.items.addItem(x);
    }

    public final void addId(long id) {
        LongValue wrapped = new LongValue(id);
        this.items.addItem(wrapped);
    }

    /**
     * Builds a new ItemList and adds each item from index 0 upward, so the order is kept. The
     * items are added as get returns them and are not rebuilt here.
     */
    public final ItemList copy() {
        ItemList list= new ItemList();
        int i=0;
        for (int len=items.items.size();i<len;i++) {
            ComparableObject item= (ComparableObject)this.items.get(i);
            list.items.addItem(item);
        }
        return list;
    }

    public final ComparableObject getItem(int index) {
        // A negative index, or one at or beyond Length(), returns null instead of throwing.
        if(this.items == null || index < 0 || index >= this.items.items.size()) {
            return null;
        }
        return (ComparableObject)this.items.get(index);
    }

    public final int Length() {
        return this.items == null?0:this.items.items.size();
    }
    public static ItemList fromId(long objectId) {
        // Built by PathBuilderUtils.newLongValue rather than through addId on a new list.
        return PathBuilderUtils.newLongValue(objectId);
    }

    public static ItemList fromString(String str) {
        return new ItemList(new OtString(str));
    }

}
