/*
 * Copies a set into a fixed array at construction and serves length, iteration and indexed reads
 * from that array. Set.toArray returns a new array, so later changes to the set are not seen here.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

public final class ArrayIterable implements IndexedSequence {
    public final Object[] items;

    public ArrayIterable(Set set) {
        this.items = set.toArray();
    }

    @Override // unnamed.IndexedSequence
    public final int Length() {
        return this.items.length;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new ArrayIterator(this.items, 1);
    }

    @Override
    public final Object get(long j) {
        return this.items[(int) j];
    }
}
