/*
 * Comparator whose compare passes straight to compareValues, so implementors supply only that
 * method.
 */
package unnamed;

import java.util.Comparator;

public interface ObjectComparator extends Listener, Comparator {
    @Override
    default int compare(Object first, Object second) {
        return compareValues(first, second);
    }

    int compareValues(Object first, Object second);
}
