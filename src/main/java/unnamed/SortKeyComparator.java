/*
 * Orders ObjectArray values by length alone: lengths 2 and 5 give -3.
 */
package unnamed;

public class SortKeyComparator extends ComparableObject implements ObjectComparator {
    @Override
    public final int compareValues(Object o, Object o2) {
        ObjectArray first = (ObjectArray) o;
        ObjectArray second = (ObjectArray) o2;
        return first.length - second.length;
    }
}
