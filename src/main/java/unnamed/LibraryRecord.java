/*
 * Binds a managed data object to a library's data context. It takes its table name from one lazily
 * built table model, which both the constructor and GetTableName read.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class LibraryRecord extends ManagedDataObject {
    public final otLibrary library;
    public static final LazyValue tableCache = new LazyValue(new ObjectFactory2(8));

    public LibraryRecord(long j, otLibrary otlibrary) {
        super(j, ((TableBuilder) tableCache.get()).GetTableName(), otlibrary.GetManagedDataContext());
        this.library = otlibrary;
    }

    @Override // unnamed.ManagedDataObject
    public final OtString GetTableName() {
        return ((TableBuilder) tableCache.get()).GetTableName();
    }
}
