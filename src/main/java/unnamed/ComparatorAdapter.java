/*
 * Compares two objects by invoking fn, which must be set first, and casting its result to int.
 */
package unnamed;

public final class ComparatorAdapter extends BaseRecord implements ObjectComparator {

    public TableFactory2 fn;

    @Override
    public final int compareValues(Object a, Object b) {

        return (int)this.fn.invoke(a, b);
    }
}
