/*
 * Map wrapper that returns a per-class default from a shared DefaultValueMap when a key is
 * missing. valueClass picks the default, and iteration walks the keys. The no-argument form uses a
 * case-insensitive TreeMap keyed by String, so "Key" and "key" share an entry. The other forms use
 * a HashMap.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class TypedMap extends ComparableObject implements Iterable {
    public final Class valueClass;
    public final AbstractMap map;
    public static final DefaultValueMap defaultValues;

    static {
        defaultValues = new DefaultValueMap();
    }

    public TypedMap(final Class valueClass, final AbstractMap map) {
        this.valueClass = valueClass;
        // Copies the given entries into a new HashMap, so later changes to the source map are not
        // seen.
        this.map = new HashMap(map);
    }

    public TypedMap() {
        this.valueClass = String.class;
        this.map = new TreeMap<String,Object>(String.CASE_INSENSITIVE_ORDER);
    }

    public TypedMap(final Class valueClass) {
        this.valueClass = valueClass;
        this.map = new HashMap();
    }

    public TypedMap(final int capacity) {
        this.valueClass = DynamicValue.class;
        this.map = new HashMap(capacity);
    }

    /**
     * A key present with a null value returns null rather than the default; the default applies
     * only when the key is absent.
     */
    public final Object getValue(final Object o) {
        final AbstractMap map = this.map;
        if (map.containsKey(o)) {
            return map.get(o);
        }
        final Class valueClass = this.valueClass;
        final DefaultValueMap defaultValues = TypedMap.defaultValues;
        if (defaultValues.containsKey(valueClass)) {
            return defaultValues.get(valueClass);
        }
        return null;
    }

    public final void Clear() {
        this.map.clear();
    }

    public final ArrayIterable keys() {
        return new ArrayIterable(this.map.keySet());
    }

    public final void remove(final Object o) {
        this.map.remove(o);
    }

    public final void put(final Object o, final Object o2) {
        // Null keys are ignored, which also keeps the TreeMap form from rejecting them.
        if (o != null) {
            this.map.put(o, o2);
        }
    }

    @Override
    public final Iterator iterator() {
        return this.map.keySet().iterator();
    }
}
