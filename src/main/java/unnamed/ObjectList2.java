/*
 * Growable list backed by an ArrayList that remembers an element class, so toTypedList can produce
 * an array of exactly that type. Positions arrive as long and are narrowed to int before indexing.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ObjectList2 extends ComparableObject implements IndexedSequence {
    public final ArrayList items;
    public final Class elementType;

    public ObjectList2(Class cls) {
        this.elementType = cls;
        this.items = new ArrayList();
    }

    public ObjectList2(Class cls, int length) {
        this.elementType = cls;
        this.items = new ArrayList(length);
    }

    /**
     * Arrays.asList alone is fixed-size; copying it into a new ArrayList keeps addItem and
     * removeItem working.
     */
    public ObjectList2(Class cls, Object[] data) {
        this.elementType = cls;
        this.items = new ArrayList(Arrays.asList(data));
    }

    public final void addItem(Object item) {
        this.items.add(item);
    }

    public final void Clear() {
        this.items.clear();
    }

    public final void insertAt(long ptr, Object newItem) {
        // Later items shift right: insertAt(1, x) on [a, b] gives [a, x, b]. An index above
        // Length() throws IndexOutOfBoundsException.
        this.items.add((int)ptr, newItem);
    }

    public final void removeItem(Object value) {
        // Removes only the first element equal to value, and does nothing when no element matches.
        this.items.remove(value);
    }

    public final void removeAt(long ptr) {
        // The int cast selects ArrayList.remove(int), which removes by position; without it the
        // long would be boxed and remove(Object) would search for an equal Long.
        this.items.remove((int) ptr);
    }

    public final ObjectArray toTypedList() {
        // The array is created with the element class, so toArray fills it in place. An item that
        // is not an instance of that class throws ArrayStoreException.
        Object[] output = (Object[]) Array.newInstance(this.elementType, this.items.size());
        this.items.toArray(output);
        return new ObjectArray(this.elementType, output, output.length, false);
    }

    @Override
    public final int Length() {
        return this.items.size();
    }

    @Override
    public final Iterator iterator() {
        return this.items.iterator();
    }

    @Override
    public final Object get(long index) {
        // The long index is narrowed to int, so values above Integer.MAX_VALUE wrap and index the
        // wrong slot or fail.
        return this.items.get((int) index);
    }

    public final Object get(int index) {
        return this.items.get(index);
    }

    public final int size() {
        return this.items.size();
    }

    public final Object getAt(long ptr) {
        return this.items.get((int)ptr);
    }
}
