package unnamed;

import core.otFoundation.logging.otLogger;

/**
 * Sync bookkeeping for the database: dirty counts, table versions, process orderings
 * and a per-account cache of rows marked deleted.
 */
public class SyncDataStore extends ComparableObject {
    /**
     * Keyed by the account path from currentAccount.getPath(); each value is a map from
     * hashSyncKey(item id, table name) to that item's deleted value. Static, so every instance
     * shares it and all access goes through CACHE_LOCK.
     */
    public static final TypedMap userCaches = new TypedMap(TypedMap.class);
    public static final Object CACHE_LOCK = new Object();
    /**
     * Never reset to false here once set. While it stays false, getCachedSyncId returns 0 without
     * reading any cache.
     */
    public static boolean cacheDirty = false; // set once a cache holds rows marked deleted

    public static final OtString VERSION_QUERY = new OtString(String.format("SELECT %1$s FROM %2$s WHERE %3$s == ?", "version", "__6_table_versions__", "table_name"));

    public final Object tableLock = new Object();
    public final Object versionLock = new Object();
    public final Object orderingLock = new Object();

    public PooledSqliteDatabase database = null;
    public ManagedDataSet syncCallback = null;

    //  Cache for tableExists checks, guarded by tableLock
    public final ObjectSet knownTables = new ObjectSet(new String[0]);

    //  Known table versions, guarded by versionLock
    public final TypedMap tableVersions = new TypedMap(Integer.class);

    //  Guarded by orderingLock
    public ObjectSet processOrderings = null;  //  the names of the tables to be sync'd

    public DatabaseStore currentAccount = null;
    public int activeId = -1;

    @Override
    public final void finalize() { closeDatabase(); }

    /**
     * Runs from finalize as well, so it must tolerate a database that is already null. Cleared
     * table and ordering caches are rebuilt on next use; tableVersions and the static userCaches
     * are left untouched.
     */
    public void closeDatabase() {
        if (database != null) {
            database.Close();
        }
        currentAccount = null;
        activeId = -1;
        knownTables.Clear();
        processOrderings = null;
        database = null;
    }

    /**
     * This will return the current version of a particular table used in the sync tables.
     * <p>
     *
     * @param table the name of the table to check
     * @return the current version of the table
     */
    public final int getTableVersion(final String table){
        // A null name reports version 0, the same as a table that has no row in the versions
        // table.
        if(table == null) return 0;

        synchronized (versionLock){
            if(tableVersions.map.containsKey(table)){
                // The lock is released before the query below, so two threads that miss together
                // can both query and both store the result; the last put wins.
                return (Integer) tableVersions.getValue(table);
            }
        }

        //  fetch the current version number from the table_versions table
        int version = 0;
        // Runs without any lock and dereferences database, so it needs an open database. A missing
        // row leaves version at 0, and that 0 is cached.
        final DisposableHandle2 dh = database.rawQuery(VERSION_QUERY.value, ItemList.fromString(table));
        try {
            if(dh != null){
                final SqliteRowReader rowReader = (SqliteRowReader) dh;
                if(rowReader.hasRow()){
                    version = (int) rowReader.readLong(0);
                }
            }
        } finally {
            if (dh != null) dh.Dispose();
        }

        //  Add this version number to the known versions
        synchronized (versionLock){
            // Caching the 0 means a later setTableVersion takes the insert branch without querying
            // again.
            tableVersions.put(table, version);
        }
        return version;
    }

    /**
     * Updates the version number for a specific table. If it doesn't exist it is inserted.
     * <p>
     *
     * @param version the new table version number
     * @param table the name of the table to set it to
     * @return true if the version number was updated.
     */
    public final boolean setTableVersion(final int version, final String table){
        if(table == null) return false;
        //  See if we already know of a version for this table.
        boolean retValue = false;
        // A stored version of 0 (or none at all) takes the insert branch. If a row holding 0
        // already exists, the insert may fail and the method returns false.
        if(getTableVersion(table) > 0){  //  we have a table version, so update it
            final SettingsMap updates = new SettingsMap();
            updates.putId(version, "version");

            final MutableText clause = new MutableText(" WHERE ");
            clause.appendString("table_name");
            clause.appendString(" = ?");
            final ItemList bindValues = new ItemList();
            bindValues.addString(table);

            final long updated = database.update("__6_table_versions__", updates, new OtString(clause).value, bindValues);

            // Any positive row count counts as success; the cache below is updated only then.
            if(updated > 0){
                retValue = true;
            }
        } else{ //  We have no version number for that table
            //  Try inserting the table and version number.
            final SettingsMap values = new SettingsMap();
            values.putId(version, "version");
            values.putText("table_name", table);
            final long insertRow = database.Insert("__6_table_versions__", values);
            if(insertRow != -1){
                retValue = true;
            }
        }

        // The cache is updated only after the database write succeeded, so a failed write leaves
        // the old cached version in place.
        if(retValue){
            synchronized (versionLock){
                tableVersions.put(table, version);
            }
        }

        return retValue;
    }

    /**
     * Determines if a certain table exists in the database.
     * <p>
     *
     * @param table the name of the table to check
     * @return true if the table exists in the database
     */
    public final boolean tableExists(final String table) {
        if (table == null)
            return false;

        //  Check to see if the table was added to the list of tables that we already know of.
        synchronized (tableLock) {
            // Only tables found to exist are cached; a missing table is queried again on every
            // call.
            if (knownTables.set.contains(table)) {
                return true;
            }
        }

        //  Determine if the table exists in the database. We know it doesn't in the cache
        boolean doesExist = false;
        // The name is formatted straight into the SQL text, so it must be a plain table name
        // without quotes.
        final String s = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%1$s'", table);
        final DisposableHandle2 dh = database.rawQuery(s, null);
        try {
            if (dh != null) {
                final SqliteRowReader rowReader = (SqliteRowReader) dh;
                if (rowReader.hasRow()) {
                    //  Add the table to the list of known tableNames
                    synchronized (tableLock) {
                        knownTables.add(table);
                        doesExist = true;
                    }
                }
            }
        } finally {
            if (dh != null) dh.Dispose();
        }
        return doesExist;
    }

    /**
     * Loads the names of the sync'd tables from the process orderings table, once.
     */
    public final void loadProcessOrderings() {
        // The lock is reentrant, so isSyncedTable can call this while it already holds
        // orderingLock.
        synchronized (orderingLock) {
            // Loads only once per open database; closeDatabase sets this back to null so the next
            // call reads it again.
            if (processOrderings == null) {
                processOrderings = new ObjectSet(new String[0]);
                database.beginTransaction();
                final OtString getOrderings = OtString.format("        SELECT %1$s        FROM %2$s     ",
                        "table_name",
                        "__4_process_orderings__");
                final DisposableHandle2 dh = database.rawQuery(getOrderings.value, null);
                try {
                    // Each hasRow() call moves to the next row; the loop ends on the first false.
                    // A null handle leaves the set empty but non-null, so the query is not retried
                    // until closeDatabase.
                    while (dh != null) {
                        final SqliteRowReader rowReader = (SqliteRowReader) dh;
                        if (rowReader.hasRow()) {
                            final OtString s = rowReader.readString(0);
                            processOrderings.add(s.value);
                        } else {
                            break;
                        }
                    }
                } finally {
                    if (dh != null) dh.Dispose();
                }
                database.endTransaction();
            }
        }
    }

    /**
     * Checks to see if the passed in table is a syncable table, and has an entry in the ordering table.
     *
     * @param type the name of the table
     */
    public final boolean isSyncedTable(final String type) {
        // With no database open, every table counts as not synced. That makes the dirty-count
        // methods return their "not synced" results.
        boolean isValid = false;
        if (database != null) {

            //  This will load the process orderings from the database if they don't already exist.
            synchronized (orderingLock) {
                loadProcessOrderings();
                isValid = processOrderings.set.contains(type);
            }
        }
        return isValid;
    }

    /**
     * Fetch the current dirty count for this row in the table.
     *
     * @param itemId
     * @param tableName
     * @return the dirty count, -1 if there is no entry, or 0 if the table is not sync'd
     */
    public final long getDirtyCount(final long itemId, final String tableName) {
        long retval = 0;
        if (isSyncedTable(tableName)) {
            final ItemList list = new ItemList();
            list.addId(itemId);
            list.addString(tableName);
            // Column 2 of the dirty items row is read as the dirty count, so the code depends on
            // that column order.
            final OtString query = OtString.format("        SELECT *         FROM %1$s         WHERE %2$s = ? AND %3$s = ?     ", "__1_dirty_items__", "iuid_fk", "referring_table");
            final DisposableHandle2 dh = database.rawQuery(query.value, list);
            try {
                // Set only once the query has run, so a synced table with no dirty entry returns
                // -1, not 0.
                retval = -1;
                if (dh != null) {
                    final SqliteRowReader rowReader = (SqliteRowReader) dh;
                    if (rowReader.hasRow() && rowReader.isValidColumn(2)) {
                        retval = rowReader.readLong(2);
                    }
                }
            } finally {
                if (dh != null) dh.Dispose();
            }
        }
        return retval;
    }

    /**
     * Changes the dirty value for a particular item.
     *
     * @param itemId
     * @param tableName
     * @return false if the dirty entry could not be written, true otherwise (also when the table is not sync'd)
     */
    public final boolean adjustDirtyCount(final long itemId, final long num, final String tableName) {
        // Returns true and writes nothing when the table is not synced.
        long newDirty = 0;
        long oldDirty = 0;
        boolean exists = true;
        boolean result = true;
        if (isSyncedTable(tableName)) {
            final ItemList whereRValues = new ItemList();
            whereRValues.addId(itemId);
            whereRValues.addString(tableName);

            final OtString queryString = OtString.format("        SELECT *         FROM %1$s         WHERE %2$s = ? AND %3$s = ?     ", "__1_dirty_items__", "iuid_fk", "referring_table");
            final DisposableHandle2 dh = database.rawQuery(queryString.value, whereRValues);
            try {
                exists = false;
                if (dh != null) {
                    final SqliteRowReader rowReader = (SqliteRowReader) dh;
                    if (rowReader.hasRow() && rowReader.isValidColumn(2)) {
                        oldDirty = rowReader.readLong(2);
                        exists = true;
                    }
                }
            } finally {
                if (dh != null) dh.Dispose();
            }

            // Add the number passed in to the current number
            newDirty = oldDirty + num;

            //  Ensure the current count is at least 0
            if (newDirty < 0) {
                newDirty = 0;
            }

            if (exists) {
                final SettingsMap updates = PathBuilderUtils.newLongStringValue(newDirty, "dirty");
                final ItemList updateRValues = new ItemList();
                updateRValues.addId(itemId);
                updateRValues.addString(tableName);
                final MutableText updateWhere = new MutableText();
                updateWhere.appendString(" WHERE ");
                updateWhere.appendString("iuid_fk");
                updateWhere.appendString(" = ? AND ");
                updateWhere.appendString("referring_table");
                updateWhere.appendString(" = ?");

                final long updateReturn = database.update("__1_dirty_items__", updates, new OtString(updateWhere).value, updateRValues);

                // Exactly one updated row counts as success; two matching rows are also reported
                // as a failure.
                if (updateReturn != 1) {
                    result = false;
                }
            } else {
                // There is no entry for the value in the dirty items table. Create a new one
                final SettingsMap values = PathBuilderUtils.newLongStringValue(itemId, "iuid_fk");
                values.putId(newDirty, "dirty");
                values.putText("referring_table", tableName);

                final long itemId1 = database.Insert("__1_dirty_items__", values);
                if (itemId1 == -1) {
                    result = false;
                }
            }

            //  Alert the provided ManagedDataSyncManager that we are dirty.
            if (syncCallback != null) {
                // Only increases notify the sync manager; a decrease or a clear to 0 does not.
                if (result && num > 0)
                    syncCallback.ManagedDataNeedsSync(false);
            }
        }
        return result;
    }

    /**
     * This will clear the dirty flag for one of our tables by reducing its dirty count to 0.
     *
     * @return true if the clear was successful, or the table/row is not sync able
     */
    public final boolean clearDirtyFlag(final long itemId, final String tableName) {
        boolean retval = true;
        if (isSyncedTable(tableName)) {
            //  Get the current dirty count stored in the database
            final long currentDirtyCount = getDirtyCount(itemId, tableName);
            // A result of -1 (no entry) or 0 skips the adjust, and the check below then returns
            // true.
            if (currentDirtyCount > 0) {
                adjustDirtyCount(itemId, -currentDirtyCount, tableName);
            }
            // Reads the count back and returns true only if it really reached 0.
            if (getDirtyCount(itemId, tableName) > 0) {
                retval = false;
            }
        }
        return retval;
    }

    /**
     * Get the syncable item id linked to a row of the given table.
     *
     * @param itemId        the id of the row we are checking for
     * @param syncableTable the name of the table holding the row
     * @return the syncable item id if the row is linked, else -1
     */
    public final long findSyncableItemId(final long itemId, final String syncableTable) {
        //  Get the itemId of the syncable_item field of the table as verification that this was already linked
        long retValue = -1;
        // The table name is formatted into the SQL text, not bound. Rows whose link is NULL count
        // as unlinked and give -1.
        final OtString s = OtString.format("SELECT %1$s FROM %2$s WHERE %3$s IS NOT NULL AND %4$s = ?", "syncable_item_id", syncableTable, "syncable_item_id", "id");
        final ItemList values = PathBuilderUtils.newLongValue(itemId);
        final DisposableHandle2 dh = database.rawQuery(s.value, values);
        try {
            if (dh != null) {
                final SqliteRowReader rowReader = (SqliteRowReader) dh;
                if (rowReader.hasRow() && rowReader.isValidColumn(0)) {
                    retValue = rowReader.readLong(0);
                }
            }
        } finally {
            if (dh != null) dh.Dispose();
        }
        return retValue;
    }

    /**
     * Check that the itemId is a valid one for what we think it is, as well as making sure it is
     * stored in our syncable table.
     *
     * @param itemId    the value of this rowId to check
     * @param tableName the name of the table for this value
     * @param refId     the rowId of the record we think this is
     * @return true if we are referencing the correct rowId
     */
    public final boolean validateSyncableItem(final long itemId, final long refId, final String tableName) {
        final boolean isValid = isSyncedTable(tableName);
        if (!isValid) {
            //  The table is not syncable, and therefore there is no syncable id to match
            return false;
        }
        long refIdResult = -1;
        if (itemId != -1) { //  verify that our new reference is a valid row for the given table
            // This branch runs only when itemId != -1, so this test is never true.
            if (itemId == -1) {
                return false;
            }
            final MutableText query = new MutableText(1024);
            query.replaceWith("SELECT * FROM ");
            query.appendString("__0_syncable_items__");
            query.appendString(" WHERE ");
            query.appendString("id");
            query.appendString("= ?");

            final ItemList values = new ItemList();
            values.addId(itemId);
            final DisposableHandle2 dh = database.rawQuery(new OtString(query).value, values);
            try {
                if (dh != null) {
                    final SqliteRowReader rowReader = (SqliteRowReader) dh;
                    // Column 0 of the syncable items row is compared with itemId, so this branch
                    // is true only when a row with that id exists.
                    if (rowReader.hasRow() && rowReader.isValidColumn(0)) {
                        refIdResult = rowReader.readLong(0);
                    }
                }
            } finally {
                if (dh != null) dh.Dispose();
            }
            if (itemId != refIdResult) {
                return false;
            }
        } else { //  verify that the old itemId exists and has a reference to a valid syncableID
            final long result = findSyncableItemId(refId, tableName);
            if (result == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The key depends on both the id and the table name, so the same id in two tables gets two
     * entries. Hash collisions are not detected.
     */
    public static long hashSyncKey(long itemId, String tableName){
        final LongValue itemIdHash = new LongValue(itemId);
        final OtString ts = new OtString(tableName);
        return itemIdHash.GetHash(ts.GetHash());
    }

    /**
     *
     * @param itemId
     * @param tableName
     * @return the cached deleted value of the item, or 0 if it is not cached or no deleted rows are cached
     */
    public final long getCachedSyncId(long itemId, String tableName){
        // currentAccount is dereferenced below without a null check once cacheDirty is true, so an
        // account must be set.
        loadCaches();

        if(cacheDirty){
            long retValue = 0;
            synchronized (CACHE_LOCK){
                TypedMap cache = (TypedMap) userCaches.getValue(currentAccount.getPath());
                if(cache != null){
                    // The key is built from the linked syncable id, matching the id keys that
                    // loadCaches and deleteItem use. An unlinked row hashes -1 and usually misses.
                    long key = hashSyncKey(findSyncableItemId(itemId, tableName), tableName);
                    if(cache.map.containsKey(key)){
                        retValue = (Long) cache.getValue(key);
                    }
                }
            }
            return retValue;
        }
        return 0;
    }

    /**
     * @param table the name of the table for a specific record to find the row id for
     * @return the rowid in the given table linked to the syncable item, else -1
     */
    public final long findRowId(final long itemId, final String table){
        // The table name is formatted into SQL as a column prefix, so it has to be a plain
        // identifier.
        if(table == null){
            return -1;
        }
        long foundIuid = -1;
        final String s = String.format(
                "        SELECT %4$s.rowid         FROM %1$s, %4$s ON %1$s.%2$s = %4$s.%5$s         WHERE %1$s.%3$s = ?     ", "__0_syncable_items__", "id", "id", table, "syncable_item_id");

        final DisposableHandle2 dhString = database.rawQuery(s, ItemList.fromId(itemId));
        try {
            if (dhString != null) {
                SqliteRowReader stringReader = (SqliteRowReader) dhString;
                // Only a single-column result is accepted; anything else returns -1.
                if (stringReader.hasRow() && stringReader.getColumnCount() == 1) {
                    foundIuid = stringReader.readLong(0);
                }
            }
        } finally {
            if (dhString != null) dhString.Dispose();
        }
        return foundIuid;
    }

    /**
     * Marks a syncable item as deleted with the given value and, when asked, raises the dirty count
     * of the row that refers to it.
     * <p>
     *
     * @param itemId  the itemId of the row to mark
     * @param timeval the value to store in the deleted column
     * @param adjustDirtyCount whether the referring row's dirty count is raised
     * @return true if the dirty count was raised
     */
    public final boolean deleteItem(final long itemId, final long timeval, final boolean adjustDirtyCount){
        final SettingsMap updates = PathBuilderUtils.newLongStringValue(timeval, "deleted");

        final MutableText wherePhrase = new MutableText();
        wherePhrase.appendString(" WHERE ");
        wherePhrase.appendString("id");
        wherePhrase.appendString("= ?");

        final ItemList wherePhraseRValues = PathBuilderUtils.newLongValue(itemId);

        // The update and the dirty count adjust share one transaction. The cache update below runs
        // after it ends.
        database.beginTransaction();
        final long updateReturn = database.update("__0_syncable_items__", updates, new OtString(wherePhrase).value, wherePhraseRValues);

        boolean retValue = false;
        final MutableText tableName = new MutableText();
        final LongValue refRowId = new LongValue();
        // Short-circuits: the referring row is looked up even when adjustDirtyCount is false, and
        // the adjust runs only if the update hit exactly one row.
        if (updateReturn == 1 && collectReferringTable(itemId, tableName, refRowId) && adjustDirtyCount) {
            retValue = adjustDirtyCount(refRowId.value, 1, tableName.buffer.toString());
        }
        database.endTransaction();

        synchronized (CACHE_LOCK) {
            if (currentAccount != null) {
                final TypedMap cache = (TypedMap) userCaches.getValue(currentAccount.getPath());
                if (cache != null) {
                    // If the referring table was not found, tableName is empty and the key differs
                    // from the one loadCaches would build for this item.
                    long key = hashSyncKey(itemId,tableName.buffer.toString());
                    cache.put(key,timeval);
                    // A value of 0 is still stored, but it never raises cacheDirty; it matches the
                    // loadCaches filter, which skips rows with deleted = 0.
                    if(timeval!=0)
                        cacheDirty = true;
                }
            }
        }

        return retValue;
    }

    /**
     * Output parameters: tableName receives the referring table, and refRowId receives the row id
     * in that table or -1. Returns true only when that row was found.
     */
    public final boolean collectReferringTable(final long itemId, final MutableText tableName, final LongValue refRowId) {
        //  Here, we retrieve referring_table to set as the tableName
        final ItemList args = PathBuilderUtils.newLongValue(itemId);
        final OtString referringTableQuery = OtString.format("SELECT %1$s FROM %2$s WHERE %3$s = ?",
                "referring_table",
                "__0_syncable_items__",
                "id");
        boolean retValue = false;
        final DisposableHandle2 dh = database.rawQuery(referringTableQuery.value, args);
        try {
            if (dh != null) {
                final SqliteRowReader rowReader = (SqliteRowReader) dh;
                if (rowReader.hasRow()) {
                    final OtString s = rowReader.readString(0);
                    if (s != null) {
                        tableName.assignOT(s);
                    }
                    if (s == null) {
                        refRowId.setValue(-1);
                        return false;
                    }

                    //  get the id of the row in the referring table that links to this syncable item
                    final String syncableItemIdQuery = String.format("SELECT %1$s FROM %2$s WHERE %3$s = ?", "id", s.value, "syncable_item_id");

                    final ItemList findRowArgs = PathBuilderUtils.newLongValue(itemId);
                    long sid = -1;
                    final DisposableHandle2 dh1 = database.rawQuery(syncableItemIdQuery, findRowArgs);
                    try {
                        if (dh1 != null) {
                            final SqliteRowReader rowReader1 = (SqliteRowReader) dh1;
                            if (rowReader1.hasRow()) {
                                sid = rowReader1.readLong(0);
                            }
                        }
                    } finally {
                        if (dh1 != null) dh1.Dispose();
                    }

                    // -1 is written when no row links back, so the caller always sees a defined
                    // value.
                    refRowId.setValue(sid);
                    if (refRowId.value != -1) {
                        retValue = true;
                    }
                }
            }
        } finally {
            if (dh != null) dh.Dispose();
        }
        return retValue;
    }

    /**
     * Check whether a particular row number exists in a table.
     * <p>
     *
     * @param rowValue  the row number to check for
     * @param tableName the name of the table to check it on
     * @return true if the row exists in the table
     */
    public final boolean rowExists(final long rowValue, final String tableName){
        boolean doesExist = false;
        if(database != null){
            // The table name is formatted into the SQL text; only the rowid is bound.
            final OtString s = OtString.format("SELECT rowid FROM %1$s WHERE rowid = ?", tableName);
            final ItemList values = PathBuilderUtils.newLongValue(rowValue);
            final DisposableHandle2 dh = database.rawQuery(s.value, values);
            try {
                if (dh != null) {
                    final SqliteRowReader rowReader = (SqliteRowReader) dh;
                    if (rowReader.hasRow()) {
                        doesExist = true;
                    }
                }
            } finally {
                if (dh != null) dh.Dispose();
            }
        }
        return doesExist;
    }


    /**
     * Removes a row from the given table together with its dirty items entry.
     * <p>
     *
     * @param tableName the name of the table to delete from
     * @param syncUid   the rowid of the row to delete
     * @return true if the delete was successful
     */
    public final boolean deleteRow(final long syncUid, final String tableName){
        //  remove the corresponding row from the table and check if it was successful or not.
        final OtString fullQuery = OtString.format("DELETE FROM %1$s WHERE rowid = ?", tableName);
        final ItemList values = PathBuilderUtils.newLongValue(syncUid);
        final boolean fuidReturn = database.executeStatement(fullQuery.value, values);

        //  drop the dirty items entry if the delete from the table was successful
        if(fuidReturn){
            // Dirty entries are matched on iuid_fk, while the row was deleted by rowid, so the two
            // ids must be the same value.
            ItemList values2 = PathBuilderUtils.newLongValue(syncUid);
            final OtString dirtyQuery = OtString.format("        DELETE FROM %1$s         WHERE %2$s = ?     ", "__1_dirty_items__", "iuid_fk");
            database.executeStatement(dirtyQuery.value, values2);
            // Listeners are notified only after both deletes have run.
            database.notifyUpdate(syncUid, tableName);

            return true;
        } else{
            otLogger.Instance().LogWarning(OtString.format("Failed to delete row %1$d from table %2$s", syncUid, tableName));
        }
        return false;
    }

    /**
     * Loads at most once per account path; the first map stored wins, and a later reload never
     * replaces it.
     */
    public final void loadCaches(){
        if(currentAccount == null)
            return;
        TypedMap typedMap;
        synchronized (CACHE_LOCK) {
            // The lock is released before the load, so two threads can both build a map; the
            // containsKey check below keeps only the first.
            typedMap = (TypedMap) userCaches.getValue(currentAccount.getPath());
        }
        if (typedMap != null) {
            return;
        }
        //  We need to load the cache entries from the database
        typedMap = new TypedMap(Long.class);

        // Only rows whose deleted value is non-zero are cached.
        final String query = String.format(
                "            SELECT %1$s, %2$s, %3$s             FROM %4$s             WHERE %3$s <> %5$d         ",
                "id",
                "referring_table",
                "deleted",
                "__0_syncable_items__",
                0);

        database.beginTransaction();
        final DisposableHandle2 dh = database.rawQuery(query, null);
        try {
            while(dh != null){
                final SqliteRowReader rowReader = (SqliteRowReader) dh;
                if(rowReader.hasRow()){
                    final long itemId =  rowReader.readLong(0);
                    final OtString tableName = rowReader.readString(1);
                    final long uid = rowReader.readLong(2);
                    final long cacheKey = hashSyncKey(itemId, tableName.value);
                    typedMap.put(cacheKey, uid);
                } else{ break; }
            }
        } finally {
            if (dh != null) dh.Dispose();
        }
        database.endTransaction();
        // An empty result leaves cacheDirty untouched, so getCachedSyncId keeps returning 0 until
        // deleteItem stores a non-zero value.
        if(typedMap.map.size() > 0){
            cacheDirty = true;
        }
        //load the map
        synchronized (CACHE_LOCK) {
            if(!userCaches.map.containsKey(currentAccount.getPath()))
                userCaches.put(currentAccount.getPath(), typedMap);
        }
    }
}
