/*
 * Iterable wrapper over a TreeSet. Iteration follows the elements' natural ordering, and
 * duplicates are kept only once.
 */
package unnamed;

import java.util.Iterator;
import java.util.TreeSet;

public class SortedItems extends ComparableObject implements Iterable {
    public final TreeSet items = new TreeSet();

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return this.items.iterator();
    }
}
