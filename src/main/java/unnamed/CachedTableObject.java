/*
 * Wraps one row of a table whose schema comes from a lazily built TableBuilder held in
 * tableHolder. The open method asks the library's ManagedDataContext whether the row exists before
 * building an object, so callers get either a bound instance or null.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class CachedTableObject extends ManagedDataObject {
    public static final LazyValue tableHolder;

    static {
        // The LazyValue defers building the table definition until get() is first called; each
        // later read casts the stored value to TableBuilder.
        tableHolder = new LazyValue(new TableFactory2(2));
    }

    /**
     * Returns null when the library has no data context or the context reports that row id n is
     * not in this table; otherwise it binds a new object to that context.
     */
    public static CachedTableObject open(final long n, final otLibrary otLibrary) {
        final ManagedDataContext managedDataContext = otLibrary.GetManagedDataContext();
        if (managedDataContext != null && managedDataContext.isObjectAvailable(n, ((TableBuilder)CachedTableObject.tableHolder.get()).GetTableName(), false)) {
            return new CachedTableObject(n, ((TableBuilder)CachedTableObject.tableHolder.get()).GetTableName(), otLibrary.GetManagedDataContext());
        }
        return null;
    }

    @Override
    public final OtString GetTableName() {
        return ((TableBuilder)CachedTableObject.tableHolder.get()).GetTableName();
    }

    public CachedTableObject(final long n, final OtString otString, final ManagedDataContext managedDataContext) {
        super(n, otString, managedDataContext);
    }
}
