/*
 * Abstract DatabaseRecord base whose records start with no connection; the static holder builds
 * its SqlRowFactory value on the first get.
 */
package unnamed;

public abstract class ProtectedBase extends DatabaseRecord {
    public static final LazyValue holder;

    static {
        holder = new LazyValue(new SqlRowFactory(15));
    }

    protected ProtectedBase() {
        super((DatabaseConnection) null);
    }
}
