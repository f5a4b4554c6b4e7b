/*
 * Fixed-size list of primitive longs, filled once by unboxing every element of an ObjectList2.
 */
package unnamed;

import java.util.Iterator;

public final class LongArrayList extends ComparableObject implements TextRunIterable {
    public final int size;
    public final long[] values;

    public LongArrayList(ObjectList2 list) {
        this.size = list.Length();
        values = new long[this.size];
        int idx;
        for (idx = 0; idx < list.Length(); idx++) {
            // Each element must be a non-null Long: null fails on unboxing and any other type
            // fails the cast.
            values[idx] = (Long) list.getAt(idx);
        }
    }

    @Override
    public final Iterator iterator() {
        return new ArrayIterator(this.values, 2);
    }
}
