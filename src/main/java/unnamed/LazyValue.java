/*
 * Lazily holds one value: get() calls the supplier under the lock only while initialized is false,
 * so concurrent first callers build it once. The volatile initialized flag is written after value,
 * so lock-free readers who see it true also see the value. A null result is cached like any other.
 * If the supplier throws, initialized stays false and the next get tries again.
 */
package unnamed;

public class LazyValue extends ComparableObject {
    public final Object lock;
    public final ValueSupplier factory;
    public volatile boolean initialized;
    public Object value;

    public LazyValue(ValueSupplier valueSupplier) {
        Object lock = new Object();
        boolean initialized = false;
        Object value = null;
        this.lock = lock;
        this.factory = valueSupplier;
        this.initialized = initialized;
        this.value = value;
    }

    public final Object get() {
        boolean init = initialized;
        if (init) {
            return value;
        }
        synchronized (lock) {
            boolean inner = initialized;
            if (!inner) {
                ValueSupplier supplier = factory;
                Object created = supplier.invoke_2();
                value = created;
                initialized = true;
            }
            Object val = value;
            return val;
        }
    }
}
