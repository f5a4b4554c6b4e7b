/*
 * Two row callbacks over a stepped SqlStatement share one EntryIndex. invoke_3 turns each
 * five-column row into a ComponentEntry and adds it to the index. invoke turns each row's id in
 * column 0 into an ItemLink for the matching indexed entry. Ids not in the index are skipped, so
 * invoke only sees entries added earlier.
 */
package unnamed;

import core.otData.sql.Sqlite3;

public final class ItemRowMapper implements BiFunction2, PairConsumer
{
    public final EntryIndex store;
    
    @Override
    public Object invoke(final Object o, final Object o2) {
        final SqliteDataContext database = (SqliteDataContext)o;
        final MarkerSource markerSource = (MarkerSource)o2;
        final ObjectList2 list = new ObjectList2(ItemLink.class);
        // The loop ends when step reports no further row, and a null source gives an empty list.
        // The SqliteDataContext argument is not read.
        while (markerSource != null) {
            final SqlStatement sqlStatement = (SqlStatement)markerSource;
            if (!sqlStatement.step()) {
                break;
            }
            final long sqlite3_column_int64 = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0);
            final ComponentEntry byKey = this.store.getByKey(sqlite3_column_int64);
            if (byKey != null) {
                list.addItem(new ItemLink(byKey, byKey.productId));
            }
        }
        return list;
    }
    
    @Override
    public void invoke_3(final Object o, final Object o2) {
        final SqliteDataContext database = (SqliteDataContext)o;
        final MarkerSource markerSource = (MarkerSource)o2;
        while (markerSource != null) {
            final SqlStatement sqlStatement = (SqlStatement)markerSource;
            if (!sqlStatement.step()) {
                break;
            }
            final long sqlite3_column_int64 = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0);
            // Columns are read in order: id, role, did, a flag that counts as true only when above
            // zero, and UTF-16 text for the fifth field.
            final int serializationRole = (int)Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 1);
            final long did = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 2);
            final boolean b = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 3) > 0L;
            final ComponentEntry componentEntry = new ComponentEntry(sqlite3_column_int64, serializationRole, did, Sqlite3.sqlite3_column_text16(sqlStatement.statementHandle, 4), b);
            this.store.add(componentEntry);
        }
    }
    
    public ItemRowMapper(final EntryIndex store) {
        this.store = store;
    }
}
