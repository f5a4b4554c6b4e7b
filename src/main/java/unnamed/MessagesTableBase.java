/*
 * Managed data record whose table name comes from the shared TableBuilder in tableNameHolder; the
 * constructor passes the id, that name and the library's managed data context, or null without a
 * library.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class MessagesTableBase extends ManagedDataObject {

    public static final Cache tableNameHolder;

    static {
        tableNameHolder = new Cache(new ObjectFactory2(10));
    }

    public MessagesTableBase(long j, otLibrary otLibrary) {
        super(j, TableName(), otLibrary != null ? otLibrary.GetManagedDataContext() : null);
    }

    public static OtString TableName() {
        return ((TableBuilder) tableNameHolder.get()).GetTableName();
    }

    @Override
    public final OtString GetTableName() {
        return TableName();
    }

}
