package unnamed;

/**
 * The lazy holder under the name most callers use: a LazyValue whose factory runs once, on the
 * first get (or getValue), and whose result every later call returns.
 */
public class Cache extends LazyValue {
    public Cache(ValueSupplier factory) {
        super(factory);
    }

    public final Object getValue() {
        return get();
    }
}
