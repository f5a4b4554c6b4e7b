package unnamed;

import java.util.Comparator;

/**
 * Comparator whose compare goes to compareValues.
 */
public interface ObjectComparator extends Listener, Comparator {
    @Override
    default int compare(Object obj1, Object obj2) {
        return compareValues(obj1, obj2);
    }

    int compareValues(Object obj1, Object obj2);
}
