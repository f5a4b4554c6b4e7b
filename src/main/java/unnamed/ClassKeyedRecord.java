/*
 * Pairs a name with an ObjectList2 created for the ItemInfo class.
 */
package unnamed;

public final class ClassKeyedRecord extends ObjectList2 {
    public final String name;

    public ClassKeyedRecord(String str) {
        super(ItemInfo.class);
        this.name = str;
    }
}
