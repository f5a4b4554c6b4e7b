package unnamed;

/**
 * Reads the id an object stands for.
 */
public final class ObjectHandles {

    private ObjectHandles() {
    }

    /** The object id of a data object, the value of a boxed id, and 0 for anything else. */
    public static long getId(ComparableObject object) {
        if (object instanceof ManagedDataObject) {
            return ((ManagedDataObject) object).GetObjectId();
        }
        if (object instanceof LongValue) {
            return ((LongValue) object).value;
        }
        return 0L;
    }
}
