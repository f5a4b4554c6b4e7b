/*
 * Comparator for ResultHolder objects that orders them by ascending code.
 */
package unnamed;

public class OrderComparator extends ComparableObject implements ObjectComparator {
    @Override
    public final int compareValues(Object first, Object second) {
        ResultHolder rec1 = (ResultHolder) first;
        ResultHolder rec2 = (ResultHolder) second;
        // A null second record makes the pair compare as equal whatever the first one holds.
        if (rec2 == null) {
            return 0;
        } else if (rec1.code < rec2.code ) {
            return -1;
        } else if (rec1.code > rec2.code) {
            return 1;
        } else {
            return 0;
        }
    }
}
