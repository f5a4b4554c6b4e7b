/*
 * Represents a metadata row of a library's managed data table, whose name comes from a shared
 * table model. findOrCreateByTitle looks a row up by its title column through the library's
 * database. If asked, it creates and titles a new row when none exists.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class MetaDataRecord extends ManagedDataObject {
    public static final Cache tableInfo = new Cache(new ObjectFactory2(11));

    @Override
    public final OtString GetTableName() {
        return ((TableBuilder)tableInfo.get()).GetTableName();
    }

    public MetaDataRecord(long objectId, ManagedDataSet library) {
        // A library without a managed data context yields a record with a null context.
        super(objectId, ((TableBuilder)tableInfo.get()).GetTableName(), library != null ? library.GetManagedDataContext() : null);
    }

    public static TableBuilder getTableModel() {
        return (TableBuilder) tableInfo.get();
    }

    public static MetaDataRecord findOrCreateByTitle(otLibrary parentLibrary, String title, boolean createIfMissing) {
        DatabaseAccessor db;
        MetaDataRecord record = null;
        ManagedDataContext context = parentLibrary.GetManagedDataContext();

        if (context == null) {
            db = null;
        } else {
            db = context.database;
        }
        // Without a database the method returns null at once, even when createIfMissing is set.
        if (db == null) {
            return null;
        }

        String formattedString = String.format("SELECT rowid FROM %1$s WHERE %2$s = ?",
                new Object[]{((TableBuilder)tableInfo.get()).GetTableName().value,"meta_data_title"});

        DisposableHandle2 session3 = db.prepareQuery(formattedString, ItemList.fromString(title));

        MetaDataRecord metaData = null;
        if (session3 != null) {
            try {
                SqliteRowReader reader = (SqliteRowReader) session3;
                // Only the first matching row is used, and its rowid becomes the record's object
                // id.
                if (reader.hasRow()) {
                    metaData = new MetaDataRecord(reader.readLong(0), parentLibrary);
                }
            } catch (Throwable th) {
                // The query session is disposed on both the failing path and the normal path.
                session3.Dispose();
                throw th;
            }
        }
        if (session3 != null) {
            session3.Dispose();
        }

        if (!(createIfMissing && (metaData == null))) {
            return metaData;
        } else {
            ManagedDataContext context2 = parentLibrary.GetManagedDataContext();
            if (context2 != null) {
                long v4 = context2.createObject(((TableBuilder) tableInfo.get()).GetTableName(), null);
                // Creation counts only for a positive new id; otherwise null is returned and no
                // title is written.
                if (v4 > 0) {
                    record = new MetaDataRecord(v4, parentLibrary);
                }
            }

            ManagedDataObject mdo = record;
            if (mdo != null) {
                mdo.putStringAtColumnNamed("meta_data_title", new OtString(title));
            }

            return record;
        }
    }
}
