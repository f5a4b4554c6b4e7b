/*
 * ObjectArray subclass that provides a shared, zero-length EMPTY instance.
 */
package unnamed;

public final class EmptyObjectList extends ObjectArray {
    public EmptyObjectList(Class cls, Object[] values) {
        super(cls, values);
    }

    public EmptyObjectList(Class cls, Object[] values, int length, boolean clone) {
        super(cls, values, length, clone);
    }

    /**
     * Backed by a new zero-length Object array with length 0 and clone false, so every user shares
     * this one instance.
     */
    public static final EmptyObjectList EMPTY = new EmptyObjectList(Object.class, new Object[0], 0, false);
}
