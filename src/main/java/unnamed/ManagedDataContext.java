/*
 * Maps managed objects onto SQLite tables described by a TableRegistry. It creates and upgrades
 * the schema, inserts, links, unlinks and deletes rows, and caches rows it has loaded. initialize
 * must succeed first, because it sets database and persistentStore, which the other methods check
 * or dereference; synchronizeSchema then creates missing tables, applies versioned column
 * additions and writes the table dependency ordering. Objects are linked either through a key
 * column on one side's row or, for self-referencing relations, through a join table whose row id
 * associateObjects and linkRecords derive with the same formula. Deletions go through
 * processDeleteRules, which decides per relation whether related rows are cleared, removed or
 * kept, and each row change evicts the matching objectCache entry under lock.
 */
package unnamed;

import core.otData.managedData.otBadDataModelException;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.storage.IApplicationData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One store's context: the registry, the SQLite accessor, the sync client and a row cache. It is
 * also used as a FilterableItem, whose accepts reopens the context on another folder.
 */
public final class ManagedDataContext extends BaseRecord implements FilterableItem {
    /**
     * Table and relation definitions; most entry points return false, null or an empty list while
     * this is null instead of touching the database.
     */
    public TableRegistry dataModel;
    /**
     * Accessor built by initialize. Writes here are bracketed by hasConnection before and
     * isInTransaction after, the same pair that beginTransaction and endTransaction return.
     */
    public DatabaseAccessor database;
    /**
     * Name given to initialize; when no store is supplied it also names the store folder and the
     * .sqlite file, and accepts reuses it to reopen the context elsewhere.
     */
    public OtString contextName;
    /**
     * Sync client that opens the database in initialize; its dataStore is consulted for syncable
     * status in synchronizeSchema and closed in finalize.
     */
    public ManagedDataSyncClient persistentStore;
    /**
     * Monitor for objectCache in loadCachedRecord and removeFromCache; nothing in this class
     * assigns it, so it has to be set before either method runs.
     */
    public Object lock;
    /**
     * Loaded row values keyed by ManagedDataObject, filled on a cache miss in loadCachedRecord and
     * cleared entry by entry after each write.
     */
    public MemoryLruCache objectCache;
    /**
     * Backup flag applied by initialize to the folder of a store file it creates itself.
     */
    public boolean excludeFromBackup;

    /**
     * Negative draws also compare below 2^32, so every returned id is at least 4294967296; each
     * redraw is a recursive call, so the stack grows with every consecutive low draw.
     */
    public static long nextIuid() {
        // ids below 2^32 are drawn again
        int min_id_bytes = 32;
        long id = LongValue.nextId();
        return id < 1L << min_id_bytes ? nextIuid() : id;
    }

    /**
     * Returns a file named after the store inside a subfolder of the same name: storeName "notes"
     * gives subfolder "notes" and file "notes.sqlite". With a null parentFolder, a stored setting
     * is read and its leading number, or 0 when the setting is absent, is passed to
     * getCustomerDatabase to pick the folder.
     */
    public static FileEntry2 createStoreFile(OtString storeName, FileDirectory parentFolder) {
        if (parentFolder == null) {
            OtString plistValue = SettingsManager.getInstance().readString(1232, null);
            parentFolder = AccountDataStoreManager.getCustomerDatabase(plistValue == null ? 0L : FormatUtils.parseLeadingLong(plistValue.value));
        }
        String name = storeName.value;
        Object[] arrayOfObject = new Object[1];
        arrayOfObject[0] = name;
        // The subfolder is obtained before the file is opened, so openFile always works inside it;
        // the debug log below prints the parent folder's path, not this subfolder's.
        FileDirectory folder = parentFolder.getOrCreateDirectory(3, name);
        String fileName = String.format("%1$s.sqlite", arrayOfObject);
        otLogger.Instance().LogDebug(String.
                format("otManagedDataContext '%1$s' creating file '%2$s' " +
                                "in folder '%3$s'", new Object[] { name, fileName, parentFolder.file.getPath() }));
        return folder.openFile(3, fileName);
    }

    /**
     * Builds an idempotent index statement whose name is table_on_column_index; column "title" on
     * table "tasks" gives CREATE INDEX IF NOT EXISTS tasks_on_title_index ON tasks (title). The IF
     * NOT EXISTS clause lets synchronizeSchema and addForeignKeyColumn run it again on an existing
     * table without failing.
     */
    public static OtString buildIndexStatement(OtString columnName, OtString tableName) {
        MutableText ov = new MutableText("CREATE INDEX IF NOT EXISTS ");
        ov.appendOTString(tableName);
        ov.appendString("_on_");
        ov.appendOTString(columnName);
        ov.appendString("_index ON ");
        ov.appendOTString(tableName);
        ov.appendString(" (");
        ov.appendOTString(columnName);
        ov.appendString(")");
        return new OtString(ov);
    }

    /**
     * Registers the listener in the shared AccountDataStoreManager client list under that
     * registry's lock. The list is created on first use, addUnique keeps a listener from being
     * added twice, and a listener that is not a BaseRecord is silently ignored.
     */
    public final void addObserver(Listener listener) {
        AccountDataStoreManager registry = AccountDataStoreManager.getInstance();
        synchronized (registry.lock) {
            if (registry.databaseClients == null)
                registry.databaseClients = new ElementList();
            BaseRecord rv = BaseRecord.asType(listener, BaseRecord.class);
            if (rv != null)
                registry.databaseClients.addUnique(rv);
        }
    }

    /**
     * Links two objects by the first relation of first's table that points at second's table and
     * whose parent relation points back. Self-referencing relations are stored as a join-table row
     * and end the method at once; other relations write one object's id into the other object's
     * key column, and the loop goes on over the remaining relations. Returns false when the model,
     * the database, either object or either table is missing.
     */
    public final boolean associateObjects(ManagedDataObject first, ManagedDataObject second) {
        if (dataModel == null || database == null || first == null || second == null)
            return false;
        OtString table1Name = first.GetTableName();
        OtString table2Name = second.GetTableName();
        TableBuilder table1 = dataModel.getTable(table1Name.value);
        TableBuilder currTable = dataModel.getTable(table2Name.value);
        if (table1 == null || currTable == null)
            return false;
        ElementList ol = table1.collectRelations();
        int relationsSize = ol.items.size();
        boolean flag = false;
        // A relation qualifies only when both directions match: relation.relatedTable is second's
        // table and relation.parent.relatedTable is first's table, so a one-way relation is
        // skipped.
        for (int i = 0; i < relationsSize; i++) {
            TableRelation relation = (TableRelation)ol.getItem(i);
            if (relation == null)
                continue;
            TableBuilder opposingModel = relation.relatedTable;
            if (opposingModel == null)
                continue;
            if (!table2Name.IsEqual(opposingModel.GetTableName()))
                continue;
            TableRelation opposingRelation = relation.parent;
            if (opposingRelation == null)
                continue;
            TableBuilder opposingRelationModel = opposingRelation.relatedTable;
            if (opposingRelationModel == null)
                continue;
            if (!table1Name.IsEqual(opposingRelationModel.GetTableName()))
                continue;
            // Join-table path: linkRecords first clears stale rows for the pair, then the row with
            // the derived id is looked up and inserted when it is absent.
            if (opposingRelation.isSelfReferencing()) {
                OtString tableName = relation.resolveJoinTable();
                linkRecords(first.GetTableName(), first.GetObjectId(), second.GetTableName(), second.GetObjectId());
                long leftId = first.GetObjectId();
                long rightId = second.GetObjectId();
                OtString leftKeyColumn = relation.getPrimaryKeyColumn();
                OtString rightKeyColumn = opposingRelation.getPrimaryKeyColumn();
                // The ids are ordered by Compare on table names: with first in "tags" id 7 and
                // second in "notes" id 9, if Compare ranks "notes" lower then leftId is 9 in the
                // opposing relation's column and rightId is 7 in this relation's column.
                if (second.GetTableName().Compare(first.GetTableName()) < 0) {
                    leftId = second.GetObjectId();
                    rightId = first.GetObjectId();
                    leftKeyColumn = opposingRelation.getPrimaryKeyColumn();
                    rightKeyColumn = relation.getPrimaryKeyColumn();
                }
                SettingsMap values = new SettingsMap();
                values.putIdByValue(leftKeyColumn, leftId);
                values.putIdByValue(rightKeyColumn, rightId);
                // The join row id is combine(rightId, combine(leftId, 0)) after the ids were ordered by
                // table name, the same formula linkRecords uses. Reordering either side would make
                // lookups miss existing rows.
                long joinRowId = HashUtil.hashLong(rightId, HashUtil.hashLong(leftId, 0L));
                values.putId(joinRowId, "id");
                // Opens the write bracket that isInTransaction closes after the insert; every exit
                // from this branch passes through that line.
                database.hasConnection();
                MutableText selectSql = new MutableText("SELECT ");
                selectSql.appendString("syncable_item_id");
                selectSql.appendString(" FROM ");
                selectSql.appendOTString(tableName);
                selectSql.appendString(" WHERE rowid == ?");
                ItemList args = new ItemList();
                args.addId(joinRowId);
                // Reads syncable_item_id for the derived row id; a missing cursor is treated like
                // a missing row, so the insert below is tried.
                DataReader cursor = database.querySingleWithArgs(new OtString(selectSql), args);
                boolean needsInsert = false;
                if (cursor != null) {
                    try {
                        if (cursor.hasRow()) {
                            // An existing row with a positive syncable item id whose item
                            // validates has that item passed to deleteItem; either way an existing
                            // row counts as linked and sets flag.
                            if (cursor.readLong(0) > 0L) {
                                SyncDataStore storeX = database;
                                if (storeX.validateSyncableItem(-1L, joinRowId, tableName.value))
                                    storeX.deleteItem(storeX.findSyncableItemId(joinRowId, tableName.value), 0L, true);
                            }
                            flag = true;
                        } else {
                            needsInsert = true;
                        }
                    }
                    finally {
                        // The cursor is disposed in finally so a failing read does not leave it
                        // open.
                        cursor.Dispose();
                    }
                } else {
                    needsInsert = true;
                }
                // Reads as (!needsInsert || insertRow == -1) ? flag : true. A found row returns
                // flag, which was just set true; a failed insert returning -1 returns flag as left
                // by this and earlier iterations; any other insert result returns true.
                boolean result = !needsInsert || database.insertRow(tableName, values) == -1L ? flag : true;
                database.isInTransaction();
                return result;
            }
            ManagedDataObject foreignObject;
            ManagedDataObject ownerObject;
            TableRelation ownerRelation;
            // The relation that isComplete decides which row holds the key: if relation is
            // complete, second's row gets first's id; if only the opposite one is, first's row
            // gets second's id; with neither, the relation is skipped.
            if (relation.isComplete()) {
                foreignObject = first;
                ownerObject = second;
                ownerRelation = relation;
            } else if (opposingRelation.isComplete()) {
                foreignObject = second;
                ownerObject = first;
                ownerRelation = opposingRelation;
            } else {
                ownerRelation = null;
                foreignObject = null;
                ownerObject = null;
            }
            if (ownerRelation == null)
                continue;
            OtString keyColumn = ownerRelation.getPrimaryKeyColumn();
            long ownerId = foreignObject.GetObjectId();
            if (database != null) {
                database.hasConnection();
                // Writes the foreign object's id into the key column of the owner row; flag keeps
                // only the latest relation's result.
                flag = database.updateRowColumn(ownerObject.GetTableName(), ownerObject.GetObjectId(), keyColumn, ownerId);
                database.isInTransaction();
                // The cached copy of the updated row is dropped so the next read sees the new key,
                // and observers are notified under the key column's name with the updated object.
                removeFromCache(ownerObject.GetTableName(), ownerObject.GetObjectId());
                otNotificationCenter.Instance().PostNotification(this, keyColumn.value, ownerObject);
            } else {
                flag = false;
            }
        }

        // Outcome of the last matching non-join relation, or false when no relation matched.
        return flag;
    }

    /**
     * Returns false without a database; otherwise the accessor's hasConnection result.
     */
    public final boolean beginTransaction() {
        return database != null && database.hasConnection();
    }

    /**
     * Returns an object only when the row exists; with flag false, rows that isInTable reports (a
     * synced table whose cached sync id is 1) are also rejected. The new object takes its context
     * from dataSet, so dataSet must be non-null when a row is found.
     */
    public final ManagedDataObject findObject(long id, OtString tableName, boolean flag, ManagedDataSet dataSet) {
        ManagedDataObject found = null;
        if (dataModel == null || database == null) {
            return null;
        }
        database.hasConnection();
        if ((database.rowExists(id, tableName.value)) &&
            (flag || !isInTable(id, tableName.value))) {
            found = new ManagedDataObject(id, tableName, dataSet.GetManagedDataContext());
        }
        // Closes the bracket opened above whether or not an object was built.
        database.isInTransaction();
        return found;
    }

    /**
     * Inserts a row under a fresh iuid and returns it. If that insert fails, one more attempt is
     * made under a different iuid, and -1 is returned when both fail. insertObjectRow also returns
     * false when the model or database is missing, which leads to the same warning and retry.
     */
    public final long createObject(OtString tableName, SettingsMap values) {
        long id = nextIuid();
        if (insertObjectRow(id, values, tableName)) {
            return id;
        }
        otLogger.Instance().LogWarning(String.format(
                     "Managed data: fell into error condition with duplicate iuid %d", id));
        long alternate;
        // Loops until the alternate differs from the id that failed, so the second insert never
        // repeats the first.
        do {
            alternate = nextIuid();
        } while (alternate == id);

        otLogger.Instance().LogWarning(String.format("Managed data: created alternate iuid %d", alternate));
        if (!insertObjectRow(alternate, values, tableName)) {
            otLogger.Instance().LogError("Managed data: returned object is still null");
            return -1L;
        }
        return alternate;
    }

    /**
     * Inserts values with "id" set to iuid. Success requires insertRow to return exactly iuid; any
     * other result, including another id, is a failure. -1 is refused up front because it is the
     * failure value createObject returns.
     */
    public final boolean insertObjectRow(long iuid, SettingsMap values, OtString tableName) {
        boolean flag = false;
        if (dataModel == null || database == null || iuid == -1L) {
            return false;
        }
        if (values == null) {
            // A null map is replaced so a row holding only the id can still be inserted.
            values = new SettingsMap();
        }
        // Writes into the caller's map, so a map passed to createObject carries the first iuid
        // into the retry, where it is overwritten.
        values.putId(iuid, "id");
        database.hasConnection();
        long insertedId = database.insertRow(tableName, values);
        if (insertedId == iuid) {
            // Observers learn of new rows by table name, and only after a successful insert.
            otNotificationCenter.Instance().PostNotification(this, "CreateNewManagedDataObjectInTable", tableName);
            flag = true;
        }
        database.isInTransaction();
        return flag;
    }

    /**
     * Reverses associateObjects for the first matching relation pair: join-table rows for the pair
     * are removed, or the key column on the row holding the key is set to NULL. Unlike
     * associateObjects, null objects are not checked here.
     */
    public final boolean unlinkObjects(ManagedDataObject first, ManagedDataObject second) {
        if (dataModel == null || database == null) {
            return false;
        }
        OtString table1Name = first.GetTableName();
        OtString table2Name = second.GetTableName();
        TableBuilder table1 = dataModel.getTable(table1Name.value);
        TableBuilder table2 = dataModel.getTable(table2Name.value);
        if (table1 == null || table2 == null)
            return false;
        ElementList relations = table1.collectRelations();
        boolean flag = false;
        int relationsSize = relations.items.size();
        for (int i = 0; i < relationsSize; i++) {
            TableRelation relation = (TableRelation) relations.getItem(i);
            if (relation == null)
                continue;
            TableBuilder opposingModel = relation.relatedTable;
            if (opposingModel == null)
                continue;
            if (!table2Name.IsEqual(opposingModel.GetTableName()))
                continue;
            TableRelation opposingRelation = relation.parent;
            if (opposingRelation == null)
                continue;
            TableBuilder opposingRelationModel = opposingRelation.relatedTable;
            if (opposingRelationModel == null)
                continue;
            if (!table1Name.IsEqual(opposingRelationModel.GetTableName()))
                continue;
            if (opposingRelation.isSelfReferencing()) {
                // Selects join rows where this relation's key column equals first's id and the
                // opposing key column equals second's id; the bind order first then second follows
                // the column order in the where text.
                SelectQuery query = new SelectQuery();
                query.setTableName(relation.resolveJoinTable());
                MutableText where = new MutableText();
                where.appendOTString(relation.getPrimaryKeyColumn());
                where.appendString(" = ? AND ");
                where.appendOTString(opposingRelation.getPrimaryKeyColumn());
                where.appendString(" = ?");
                ItemList args = new ItemList();
                args.addId(first.GetObjectId());
                args.addId(second.GetObjectId());
                query.whereClause = new WhereClause(where, args);
                // isInList false drops rows that isInTable reports, so only removable rows are
                // returned.
                ElementList ids = queryIuids(query, false);
                int size = ids.items.size();
                // Each join row is removed in its own write bracket; flag ends up as the last
                // removal's result, and false when there were no rows.
                for (int j = 0; j < size; j++) {
                    LongValue id = BaseRecord.asType(ids.getItem(j), LongValue.class);
                    database.hasConnection();
                    flag = removeObject(relation.resolveJoinTable(), id.value);
                    database.isInTransaction();
                }
                return flag;
            }
            ManagedDataObject foreignObject;
            TableRelation ownerRelation;
            // Same choice as in associateObjects: with relation complete the key sits on second's
            // row, otherwise on first's row when the opposing relation is complete.
            if (relation.isComplete()) {
                foreignObject = second;
                ownerRelation = relation;
            } else if (opposingRelation.isComplete()) {
                foreignObject = first;
                ownerRelation = opposingRelation;
            } else {
                foreignObject = null;
                ownerRelation = null;
            }
            if (ownerRelation == null)
                continue;
            OtString keyColumn = ownerRelation.getPrimaryKeyColumn();
            DatabaseAccessor dc = database;
            if (dc != null) {
                dc.hasConnection();
                DatabaseAccessor connection = database;
                OtString foreignTable = foreignObject.GetTableName();
                long foreignId = foreignObject.GetObjectId();
                SettingsMap values = new SettingsMap();
                if (keyColumn == null) {
                    throw new otArgumentException("key", "key cannot be NULL");
                }
                // The column is set to NULL, and success also requires the row's dirty count to be
                // raised by 1, so a failed bump reports failure even after the update.
                values.putNull(keyColumn.value);
                flag = connection.updateRowById(foreignId, values, foreignTable)
                        && connection.adjustDirtyCount(foreignId, 1L, foreignTable.value);
                database.isInTransaction();
                // Cache eviction and notification run after the bracket closes, whether or not the
                // update succeeded.
                removeFromCache(foreignObject.GetTableName(), foreignObject.GetObjectId());
                otNotificationCenter.Instance().PostNotification(this, keyColumn.value, foreignObject);
            } else {
                flag = false;
            }
        }

        return flag;
    }

    public final boolean endTransaction() {
        return database != null && database.isInTransaction();
    }

    /**
     * Reads one column of the object's row through the cache. Returns null when the row cannot be
     * loaded, the column is absent, or its value has no string form; a null colName throws.
     */
    public final OtString getColumnValue(ManagedDataObject dataObject, OtString colName) {
        if (colName == null)
            throw new otArgumentNullException("colName");
        IndexedItemList itemList = loadCachedRecord(dataObject);
        OtString result = null;
        if (itemList != null) {
            DynamicValue value = (DynamicValue)itemList.valuesByKey.getValue(colName.value);
            String text;
            if (value == null)
                text = null;
            else
                text = value.getString();
            if (text != null)
                result = new OtString(text);
        }
        return result;
    }

    /**
     * Evicts cached rows for modified items. Each map value is a list of item states; only states
     * whose count equals 101 are evicted, keyed by the target's name as table and its id. A null
     * map does nothing.
     */
    public final void evictObjects(TypedMap modifiedItems) {
        if (modifiedItems == null)
            return;

        String keyName;
        ArrayList array;
        int k;
        int m;
        for (Iterator iterator = modifiedItems.iterator(); iterator.hasNext();  ) {
            keyName = (String)iterator.next();
            array = ((ObjectList2)modifiedItems.getValue(keyName)).items;
            k = array.size();
            for (m = 0; m < k; m++) {
                ItemState itemState = (ItemState) array.get(m);
                if (itemState.count != 101) {
                    continue;
                }
                PropertyBag b = itemState.target;
                String tableNameStr = b.name;
                OtString tableName = new OtString(tableNameStr);
                removeFromCache(tableName, b.getId());
            }
        }
    }

    /**
     * Runs three phases and returns true only when all succeed. First, missing tables are created
     * with their columns, foreign keys, join tables and indexes, and existing tables get indexes
     * and a starting version. Second, each existing table is brought up version by version through
     * ALTER TABLE. Third, the table dependency ordering is built once and written to two
     * bookkeeping tables, and each table's syncable status is checked against the sync store.
     */
    public final boolean synchronizeSchema() {
        ElementList tables = dataModel.getObservers();
        boolean failed;
        if (database != null && dataModel != null) {
            int tablesSize = tables.items.size();
            failed = false;
            // The creation loop stops at the first failing table; the upgrade phase below still
            // runs afterwards.
            for (int i = 0; !failed && i < tablesSize; i++) {
                TableBuilder currTable = (TableBuilder)tables.getItem(i);
                if (currTable != null) {
                    currTable.GetTableName();
                    database.hasConnection();
                    // Missing table: the CREATE TABLE text is assembled in stmt, while index
                    // statements go to stmts and are run only after the table exists.
                    if (!database.tableExists(currTable.GetTableName().value)) {
                        ElementList stmts = new ElementList();
                        MutableText stmt = new MutableText("CREATE TABLE ");
                        stmt.appendOTString(currTable.GetTableName());
                        // Every table gets an integer primary key "id", which insertObjectRow
                        // fills with the iuid.
                        stmt.appendString("(id INTEGER PRIMARY KEY ");
                        ElementList tableCols = currTable.relationsAsParent;
                        if (tableCols != null) {
                            int colsSize = tableCols.items.size();
                            for (int m = 0; m < colsSize; m++) {
                                SqlColumn column = (SqlColumn)tableCols.getItem(m);
                                if (column != null) {
                                    stmt.appendString(", ");
                                    stmt.appendString(column.columnName);
                                    stmt.appendString(" ");
                                    stmt.appendString(column.getSqlType());
                                    // A plain column is declared as name and SQL type, followed by
                                    // UNIQUE, NOT NULL and a quoted DEFAULT as its definition
                                    // requires.
                                    if (column.unique) {
                                        stmt.appendString(" UNIQUE ");
                                    }
                                    if (!column.nullable) {
                                        stmt.appendString(" NOT NULL ");
                                    }
                                    // A DEFAULT clause is written only when nullText is set and is
                                    // not the word NULL, so NULL stays the implicit default.
                                    if (column.nullText != null &&
                                        !column.nullText.equalsWithCase("NULL", true)) {
                                        stmt.appendString(" DEFAULT \"");
                                        stmt.appendOTString(column.nullText);
                                        stmt.appendString("\" ");
                                    }
                                    // Unique columns already get an index from SQLite's UNIQUE
                                    // constraint, so a separate index is queued only for indexed
                                    // non-unique columns.
                                    if (column.indexed && !column.unique) {
                                        OtString columnName = new OtString(column.columnName);
                                        OtString indexStatement = buildIndexStatement(columnName, currTable.GetTableName());
                                        stmts.add(indexStatement);
                                    }
                                }
                            }
                        }
                        ElementList nonSyncableObjectCols = currTable.relationsAsChild;
                        if (nonSyncableObjectCols != null) {
                            int colsSize = nonSyncableObjectCols.items.size();
                            for (int n = 0; n < colsSize; n++) {
                                TableRelation colRel = (TableRelation)nonSyncableObjectCols.getItem(n);
                                // Each unlinked relation adds an INTEGER column named after the
                                // related table's singular form plus "_id", with its own index;
                                // for related table "projects" singularized to "project" this is
                                // project_id.
                                if (colRel.isUnlinked()) {
                                    TableBuilder unlinkedIdCol = colRel.relatedTable;
                                    MutableText unlinkedIdColName = new MutableText();
                                    unlinkedIdColName.appendOTString(OtString.singularize(unlinkedIdCol.GetTableName()));
                                    unlinkedIdColName.appendString("_id");
                                    stmt.appendString(", ");
                                    stmt.appendText(unlinkedIdColName);
                                    stmt.appendString(" INTEGER ");
                                    OtString indexStatement = buildIndexStatement(new OtString(unlinkedIdColName), currTable.GetTableName());
                                    stmts.add(indexStatement);
                                }
                            }
                        }
                        // foreign key columns for relations of other tables that point at this one
                        int tablesSize1 = tables.items.size();
                        for (int m = 0; m < tablesSize1; m++) {
                            TableBuilder relTable = (TableBuilder)tables.getItem(m);
                            if (relTable == null || relTable == currTable)
                                continue;
                            ElementList fTableRels = relTable.relationsAsChild;
                            int colsSize2 = fTableRels.items.size();
                            for (int n = 0; n < colsSize2; n++) {
                                TableRelation fRel = (TableRelation)fTableRels.getItem(n);
                                if (fRel == null || !fRel.isComplete() || fRel.relatedTable != currTable)
                                    continue;
                                // A complete relation of another table that points here adds its
                                // key column, unless this table already has an unlinked relation
                                // to that table, which added its own _id column above.
                                boolean flag8 = true;
                                if (nonSyncableObjectCols != null) {
                                    int colRels1Size = nonSyncableObjectCols.items.size();
                                    for (int n2 = 0; n2 < colRels1Size; n2++) {
                                        TableRelation kRel = (TableRelation)nonSyncableObjectCols.getItem(n2);
                                        if (kRel.isUnlinked() && kRel.relatedTable.GetTableName().IsEqual(relTable.GetTableName()))
                                            flag8 = false;
                                    }
                                }
                                if (flag8) {
                                    stmt.appendString(", ");
                                    stmt.appendOTString(fRel.getPrimaryKeyColumn());
                                    stmt.appendString(" INTEGER ");
                                    // A resolving relation with a parent also gets a sort column
                                    // named after the parent's key column with "_sort_index",
                                    // defaulting to 99999.
                                    if (fRel.resolving && fRel.parent != null) {
                                        stmt.appendString(", ");
                                        stmt.appendOTString(fRel.parent.getPrimaryKeyColumn());
                                        stmt.appendString("_sort_index INTEGER DEFAULT 99999 ");
                                    }
                                    OtString indexStatement = buildIndexStatement(fRel.getPrimaryKeyColumn(), currTable.GetTableName());
                                    stmts.add(indexStatement);
                                }
                            }
                        }

                        // Tables that the registry marks with prefixTables end with a unique
                        // syncable_item_id column; the others just close the column list.
                        if (currTable.prefixTables) {
                            stmt.appendString(", ");
                            stmt.appendString("syncable_item_id");
                            stmt.appendString(" INTEGER UNIQUE)");
                        } else {
                            stmt.appendString(" )");
                        }
                        // Join tables are only created once the main table exists; a failed CREATE
                        // TABLE marks the phase failed and skips them.
                        if (database.executeStatement(new OtString(stmt))) {
                            currTable.GetTableName();
                            ElementList allRelations = currTable.collectRelations();
                            int allRelationsSize = allRelations.items.size();
                            boolean joinFailed = false;
                            for (int o = 0; !joinFailed && o < allRelationsSize; o++) {
                                TableRelation relation = (TableRelation)allRelations.getItem(o);
                                // Each self-referencing relation is stored in a join table,
                                // created here if it does not exist yet.
                                if (relation != null && relation.isSelfReferencing()) {
                                    String nonSyncColNameStr = relation.resolveJoinTable().value;
                                    if (!database.tableExists(nonSyncColNameStr)) {
                                        MutableText joinStmt = new MutableText("CREATE TABLE ");
                                        joinStmt.appendString(nonSyncColNameStr);
                                        joinStmt.appendString(" (id INTEGER PRIMARY KEY, ");
                                        joinStmt.appendOTString(relation.getOwnerKeyColumn());
                                        joinStmt.appendString(" INTEGER, ");
                                        // Each side may add a sort column; reversed swaps which
                                        // key column gives that column its name.
                                        if (relation.resolving) {
                                            if (relation.reversed) {
                                                joinStmt.appendOTString(relation.getRelatedKeyColumn());
                                            } else {
                                                joinStmt.appendOTString(relation.getOwnerKeyColumn());
                                            }
                                            joinStmt.appendString("_sort_index INTEGER DEFAULT 99999, ");
                                        }
                                        joinStmt.appendOTString(relation.getRelatedKeyColumn());
                                        joinStmt.appendString(" INTEGER, ");
                                        if (relation.parent.resolving) {
                                            if (relation.reversed) {
                                                joinStmt.appendOTString(relation.getOwnerKeyColumn());
                                            } else {
                                                joinStmt.appendOTString(relation.getRelatedKeyColumn());
                                            }
                                            joinStmt.appendString("_sort_index INTEGER DEFAULT 99999, ");
                                        }
                                        joinStmt.appendString("syncable_item_id");
                                        // The UNIQUE pair constraint allows one row per owner and
                                        // related pair, which is why linkRecords rewrites stale
                                        // rows' keys before it inserts a replacement.
                                        joinStmt.appendString(" INTEGER UNIQUE, CONSTRAINT unique_mapping UNIQUE (");
                                        joinStmt.appendOTString(relation.getOwnerKeyColumn());
                                        joinStmt.appendString(",");
                                        joinStmt.appendOTString(relation.getRelatedKeyColumn());
                                        joinStmt.appendString(") )");
                                        // A new join table starts at version 1; failing to create
                                        // it or set the version stops the rest of this table's
                                        // join work.
                                        if (!database.executeStatement(new OtString(joinStmt)) || !database.setTableVersion(1, nonSyncColNameStr))
                                            joinFailed = true;
                                        if (!joinFailed) {
                                            MutableText ownerIndex = new MutableText("CREATE INDEX IF NOT EXISTS ");
                                            ownerIndex.appendString(nonSyncColNameStr);
                                            ownerIndex.appendString("_on_");
                                            ownerIndex.appendOTString(relation.getOwnerKeyColumn());
                                            ownerIndex.appendString("_index ON ");
                                            ownerIndex.appendString(nonSyncColNameStr);
                                            ownerIndex.appendString(" (");
                                            ownerIndex.appendOTString(relation.getOwnerKeyColumn());
                                            ownerIndex.appendString(")");
                                            MutableText relatedIndex = new MutableText("CREATE INDEX IF NOT EXISTS ");
                                            relatedIndex.appendString(nonSyncColNameStr);
                                            relatedIndex.appendString("_on_");
                                            relatedIndex.appendOTString(relation.getRelatedKeyColumn());
                                            relatedIndex.appendString("_index ON ");
                                            relatedIndex.appendString(nonSyncColNameStr);
                                            relatedIndex.appendString(" (");
                                            relatedIndex.appendOTString(relation.getRelatedKeyColumn());
                                            relatedIndex.appendString(")");
                                            if (!database.executeStatement(new OtString(ownerIndex)) || !database.executeStatement(new OtString(relatedIndex)))
                                                joinFailed = true;
                                            if (!joinFailed) {
                                                // Each created join table is also recorded by name
                                                // in the mapping table list.
                                                MutableText insertMapStmt = new MutableText("INSERT INTO ");
                                                insertMapStmt.appendString("__2_mapping_tables__");
                                                insertMapStmt.appendString(" ('");
                                                insertMapStmt.appendString("table_name");
                                                insertMapStmt.appendString("') VALUES('");
                                                insertMapStmt.appendString(nonSyncColNameStr);
                                                insertMapStmt.appendString("')");
                                                if (!database.rawQuery(new OtString(insertMapStmt)))
                                                    joinFailed = true;
                                            }
                                        }
                                    }
                                }
                            }
                            // The main table's version is set to 1 only after all of its join
                            // tables succeeded.
                            if (joinFailed || !database.setTableVersion(1, currTable.GetTableName().value))
                                failed = true;
                        } else {
                            failed = true;
                        }
                        // The table's own index statements are queued after the column indexes.
                        for (CreateIndexQuery headerIndexQuery : (ArrayList<CreateIndexQuery>) currTable.statements.items) {
                            String headerCreateIndexStr = headerIndexQuery.toSql();
                            stmts.add(new OtString(headerCreateIndexStr));
                        }

                        int statementCount = stmts.items.size();
                        // Queued statements run in order and stop at the first failure; none of
                        // them run if creating the table already failed.
                        for (int r = 0; !failed && r < statementCount; r++) {
                            OtString query = (OtString) stmts.getItem(r);
                            if (!database.executeStatement(query))
                                failed = true;
                        }
                    } else {
                        // Existing table: only indexes are ensured, and a version of 0 is raised
                        // to 1 so the upgrade phase starts from a valid version.
                        ElementList cStmts = new ElementList();
                        ElementList outsideTableCols = currTable.relationsAsParent;
                        if (outsideTableCols != null) {
                            int colsSize4 = outsideTableCols.items.size();
                            for (int s = 0; s < colsSize4; s++) {
                                SqlColumn objCol = (SqlColumn)outsideTableCols.getItem(s);
                                if (objCol != null && objCol.indexed && !objCol.unique) {
                                    OtString columnName2 = new OtString(objCol.columnName);
                                    cStmts.add(buildIndexStatement(columnName2, currTable.GetTableName()));
                                }
                            }
                        }
                        for (CreateIndexQuery indexQuery : (ArrayList<CreateIndexQuery>) currTable.statements.items) {
                            String indexQueryStr = indexQuery.toSql();
                            cStmts.add(new OtString(indexQueryStr));
                        }

                        int cStmtsSize2 = cStmts.items.size();
                        for (int index2 = 0; !failed && index2 < cStmtsSize2; index2++) {
                            OtString getColStmt = (OtString) cStmts.getItem(index2);
                            // Results are ignored here, so a failing index statement does not mark
                            // the schema as failed.
                            database.rawQuery(getColStmt);
                        }

                        if (database.getTableVersion(currTable.GetTableName().value) == 0) {
                            database.setTableVersion(1, currTable.GetTableName().value);
                        }

                        ElementList nonSyncableColumns = currTable.relationsAsChild;
                        if (nonSyncableColumns != null) {
                            for (int nCol = 0; nCol < nonSyncableColumns.items.size(); nCol++) {
                                TableRelation fRel2 = (TableRelation)nonSyncableColumns.getItem(nCol);
                                // Join tables of self-referencing child relations get the same
                                // version 0 to 1 correction.
                                if (fRel2 != null && fRel2.isSelfReferencing()) {
                                    String junctionTableName = fRel2.resolveJoinTable().value;
                                    if (database.getTableVersion(junctionTableName) == 0) {
                                        database.setTableVersion(1, junctionTableName);
                                    }
                                }
                            }
                        }
                    }
                    // Closes the write bracket opened for this table.
                    database.isInTransaction();
                }
            }
        } else {
            failed = false;
        }

        // upgrade existing tables version by version
        ElementList upgradeTables = dataModel.getObservers();
        boolean upgradeFailed;
        if (database != null && dataModel != null) {
            int currModelSize = upgradeTables.items.size();
            upgradeFailed = false;
            for (int q = 0; !upgradeFailed && q < currModelSize; q++) {
                TableBuilder currModel = (TableBuilder)upgradeTables.getItem(q);
                if (currModel != null) {
                    currModel.GetTableName();
                    database.hasConnection();
                    if (database.tableExists(currModel.GetTableName().value)) {
                        ElementList addedColumnsByVersion = currModel.levelStack;
                        int versionCount = addedColumnsByVersion.items.size();
                        // k indexes levelStack, whose entry k holds the columns added in version k
                        // + 2. A table stored at version 1 with three entries runs k = 0, 1, 2 and
                        // ends at version 4; a table stored at version 4 skips the loop.
                        int k = database.getTableVersion(currModel.GetTableName().value) - 1;
                        while (!upgradeFailed && k < versionCount) {
                            int newVersion = k + 2;
                            // newVersion is at least 2 once k is non-negative, so this guard throws when
                            // the stored version is 0 or less, or when k runs past the list.
                            if (newVersion <= 1 || k >= addedColumnsByVersion.items.size()) {
                                throw new otArgumentException("version", "was outside of the expected range");
                            }
                            long versionIndex = k;
                            ElementList versionColumns = (ElementList) addedColumnsByVersion.getItem((int) versionIndex);
                            if (versionColumns != null && versionColumns.items.size() > 0) {
                                int columnsSize = versionColumns.items.size();
                                for (int m2 = 0; m2 < columnsSize; m2++) {
                                    SqlColumn col = (SqlColumn) versionColumns.getItem(m2);
                                    MutableText colStmt = new MutableText(1024);
                                    boolean columnAdded;
                                    if (col != null) {
                                        colStmt.appendString("ALTER TABLE ");
                                        colStmt.appendOTString(currModel.GetTableName());
                                        colStmt.appendString(" ADD COLUMN ");
                                        colStmt.appendString(col.columnName);
                                        colStmt.appendString(" ");
                                        colStmt.appendString(col.getSqlType());
                                        // SQLite's ALTER TABLE ADD COLUMN cannot add a UNIQUE
                                        // column, nor a NOT NULL column whose default is NULL, so
                                        // such definitions throw before any SQL is run.
                                        if (col.unique) {
                                            throw new otException();
                                        }
                                        if (!col.nullable
                                                && col.nullText.equalsWithCase("NULL", true)) {
                                            throw new otException();
                                        }
                                        if (!col.nullable) {
                                            colStmt.appendString(" NOT NULL ");
                                        }
                                        // Unlike the CREATE TABLE path, the default is wrapped in
                                        // single quotes here.
                                        if (!col.nullText.equalsWithCase("NULL", true)) {
                                            colStmt.appendString(" DEFAULT '");
                                            colStmt.appendOTString(col.nullText);
                                            colStmt.appendString("'");
                                        }
                                        // An indexed added column also needs its index statement
                                        // to succeed; any failure stops this version's column list
                                        // and marks the upgrade failed.
                                        if (database.executeStatement(new OtString(colStmt))) {
                                            if (col.indexed) {
                                                OtString indexStatement = buildIndexStatement(new OtString(col.columnName), currModel.GetTableName());
                                                columnAdded = database.executeStatement(indexStatement);
                                            } else {
                                                columnAdded = true;
                                            }
                                        } else {
                                            columnAdded = false;
                                        }
                                    } else {
                                        columnAdded = false;
                                    }
                                    if (!columnAdded) {
                                        upgradeFailed = true;
                                        break;
                                    }
                                }
                            }
                            // After the guard above this always holds, so the version's relations
                            // are processed whenever levelRelations has an entry at k.
                            if (newVersion > 1) {
                                ElementList addedRelations = currModel.levelRelations;
                                if (k < addedRelations.items.size()) {
                                    ElementList versionRelations = (ElementList) addedRelations.getItem((int) versionIndex);
                                    if (versionRelations != null && versionRelations.items.size() > 0) {
                                        int relationsSize = versionRelations.items.size();
                                        for (int m2 = 0; m2 < relationsSize; m2++) {
                                            TableRelation fForeignKeyColModel = (TableRelation) versionRelations.getItem(m2);
                                            boolean relationApplied;
                                            // Unlinked relations and incomplete ones pending a
                                            // link get their _id column through
                                            // addForeignKeyColumn. Complete and self-referencing
                                            // relations need nothing here and count as applied,
                                            // and any other incomplete relation fails the upgrade.
                                            if (fForeignKeyColModel.isUnlinked()) {
                                                relationApplied = addForeignKeyColumn(currModel, fForeignKeyColModel);
                                            } else if (!fForeignKeyColModel.isComplete()) {
                                                if (fForeignKeyColModel.isPendingLink()) {
                                                    relationApplied = addForeignKeyColumn(currModel, fForeignKeyColModel);
                                                } else if (!fForeignKeyColModel.isSelfReferencing()) {
                                                    relationApplied = false;
                                                } else {
                                                    relationApplied = true;
                                                }
                                            } else {
                                                relationApplied = true;
                                            }
                                            if (!relationApplied) {
                                                upgradeFailed = true;
                                                break;
                                            }
                                        }
                                    }
                                    // The stored version advances one step per entry, so an
                                    // interrupted run resumes from the last version written.
                                    if (!database.setTableVersion(newVersion, currModel.GetTableName().value)) {
                                        upgradeFailed = true;
                                    }
                                    k++;
                                    continue;
                                }
                            }
                            // Reached when levelRelations has fewer entries than levelStack, which
                            // is treated like a version outside the expected range.
                            throw new otArgumentException("version", "was outside of the expected range");
                        }
                    } else {
                        // A table still missing here, for example because creation failed above,
                        // fails the upgrade.
                        upgradeFailed = true;
                    }
                    database.isInTransaction();
                }
            }
        } else {
            upgradeFailed = false;
        }
        // Any upgrade failure fails the whole call, and the ordering phase is then skipped.
        if (upgradeFailed)
            failed = true;

        if (!failed) {
            TableRegistry model = this.dataModel;
            TaskNode processorList;
            // The dependency tree is built once and cached in the registry's currentState under
            // its lock; later calls reuse it.
            synchronized (model.lock) {
                processorList = model.currentState;
                if (processorList == null) {
                    ElementList allTables = model.getObservers();
                    (model.currentState = new TaskNode()).headFlag = true;
                    OtString refColumn = new OtString("null");
                    int allTablesSize = allTables.items.size();
                    for (int q = 0; q < allTablesSize; q++) {
                        TableBuilder tableModel = BaseRecord.asType(allTables.getItem(q), TableBuilder.class);
                        // Only syncable tables are placed in the tree; each hangs under the root
                        // with the literal column text "null".
                        if (!tableModel.prefixTables)
                            continue;
                        model.currentState.insert(tableModel.definition, refColumn);
                        ElementList mForeignColumns = tableModel.collectRelations();
                        if (mForeignColumns.items.size() > 0) {
                            int mForeignColumnsSize = mForeignColumns.items.size();
                            for (int w = 0; w < mForeignColumnsSize; w++) {
                                TableRelation mFColumn = BaseRecord.asType(mForeignColumns.getItem(w), TableRelation.class);
                                if (mFColumn == null)
                                    continue;
                                TableBuilder mFTable = mFColumn.relatedTable;
                                if (mFColumn.isSelfReferencing()) {
                                    boolean flagAllTables = mFTable.prefixTables;
                                    // The test is true when exactly one of the two tables is
                                    // syncable. Since non-syncable tables were skipped above, it
                                    // throws whenever a self-referencing relation leads to a
                                    // non-syncable table.
                                    if ((!flagAllTables || !tableModel.prefixTables) && (flagAllTables || tableModel.prefixTables)) {
                                        throw new otBadDataModelException("This Data Model has a bad association between syncable and non-syncable tables.");
                                    }
                                }
                                TableRelation rColumn = mFColumn.parent;
                                // Linked self-referencing relations add a node keyed by the join
                                // table name, holding both tables with their key columns. Linked
                                // complete ones place this table under the related table by its
                                // key column, and unlinked ones do the same through the derived
                                // _id column.
                                if (mFColumn.linked && mFTable != null && rColumn != null) {
                                    if (mFColumn.isSelfReferencing()) {
                                        TaskNode colTaskNode = new TaskNode();
                                        colTaskNode.key = mFColumn.resolveJoinTable();
                                        colTaskNode.insert(mFTable.definition, rColumn.getPrimaryKeyColumn());
                                        colTaskNode.insert(tableModel.definition, mFColumn.getPrimaryKeyColumn());
                                        model.currentState.insert(colTaskNode, refColumn);
                                    } else if (mFColumn.isComplete()) {
                                        mFTable.definition.insert(tableModel.definition, mFColumn.getPrimaryKeyColumn());
                                    }
                                } else if (mFColumn.isUnlinked() && mFTable != null) {
                                    MutableText colStmt = new MutableText(OtString.singularize(mFTable.GetTableName()));
                                    colStmt.appendString("_id");
                                    tableModel.definition.insert(mFTable.definition, new OtString(colStmt));
                                }
                            }
                        }
                    }
                    processorList = model.currentState;
                }
            }
            boolean orderingFailed;
            if (processorList != null) {
                SyncDataStore store = database;
                if (store != null) {
                    // The ordering tables are replaced inside one transaction on the underlying
                    // database.
                    store.database.beginTransaction();
                    MutableText orderingSQL = new MutableText();
                    // Both bookkeeping tables are dropped and recreated, so the ordering is
                    // rewritten in full on every successful run.
                    orderingSQL.appendFormat("        DROP TABLE IF EXISTS %1$s;         CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT UNIQUE);     ",
                            "__4_process_orderings__", "id", "table_name");
                    orderingSQL.appendFormat("        DROP TABLE IF EXISTS %1$s;         CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s INTEGER, %4$s TEXT,%5$s TEXT);         CREATE INDEX IF NOT EXISTS table_to_table_dependencies_process_ordering_id_and_child_table_name_index ON %1$s( %3$s,%4$s );     ",
                            "__5_table_to_table_dependencies__", "id", "process_ordering_id", "child_table_name",
                            "parent_referring_column_name");
                    boolean appendFailed = false;
                    for (Iterator iterator2 = processorList.children.items.iterator(); iterator2.hasNext();) {
                        TaskNode taskNode = (TaskNode)iterator2.next();
                        // Each top-level node appends its rows to the script; a null node or
                        // failed append stops appending.
                        if (taskNode == null || !DatabaseAccessor.writeProcessOrdering(taskNode, orderingSQL)) {
                            appendFailed = true;
                            break;
                        }
                    }
                    // The script runs even when appending stopped early, so the tables may hold a
                    // partial ordering; the call still reports failure.
                    store.database.executeScript(orderingSQL.buffer.toString());
                    store.database.endTransaction();
                    orderingFailed = appendFailed;
                } else {
                    orderingFailed = true;
                }
            } else {
                orderingFailed = true;
            }

            // Each table's prefixTables flag must agree with whether the sync store treats it as
            // synced; without a sync store every table counts as not synced.
            int tableCount = this.dataModel.getObservers().items.size();
            for (int m2 = 0; m2 < tableCount; m2++) {
                TableBuilder currm2Model = (TableBuilder)this.dataModel.getObservers().getItem(m2);
                if (currm2Model != null) {
                    currm2Model.GetTableName();
                    String syncTableName = currm2Model.GetTableName().value;
                    SyncDataStore syncStore = persistentStore.dataStore;
                    boolean contextStatus;
                    if (syncStore != null) {
                        contextStatus = syncStore.isSyncedTable(syncTableName);
                    } else {
                        contextStatus = false;
                    }
                    boolean m2Model = currm2Model.prefixTables;
                    if (contextStatus == m2Model)
                        continue;
                    String modelStatus = m2Model ? "YES" : "NO";
                    otLogger.Instance().LogError(VectorPaths.concatStrings("Disagreement regarding syncable status for table: ", syncTableName,
                            ".  syncSyncable: ", contextStatus ? "YES" : "NO", ", modelSyncable: ").append(modelStatus).toString());
                } else {
                    otLogger.Instance().LogError("Invalid table provided for syncable status check.");
                }
                // Reached only on a mismatch or a null table entry, after the error is logged;
                // matching tables continue above.
                orderingFailed = true;
            }
            if (orderingFailed)
                failed = true;
        } else {
            failed = true;
        }
        return !failed;
    }

    /**
     * Opens the context on a store, creating the default .sqlite file when currStore is null, and
     * returns whether the database opened. On success, database is a new accessor bound to the
     * sync store's SQLite database and to the app data item found at the database file's path. On
     * failure, contextName and persistentStore are cleared and database stays null.
     */
    public final boolean initialize(OtString name, FileDirectory file, DatabaseStore currStore) {
        OtString fileEntry = null;
        // The fields are reset first so a failed call leaves no reference to a previous store
        // behind.
        contextName = null;
        persistentStore = null;
        database = null;
        persistentStore = new ManagedDataSyncClient();
        contextName = new OtString(name);
        String tableName = currStore == null ? "<none>" : currStore.GetName();
        otLogger.Instance().LogDebug(ShapePathAndStringHelpers.concat(
                  "otManagedDataContext init with persistent store '",
                  contextName.value, "', file '", tableName, "'"));
        if (currStore == null) {
            FileEntry2 defaultTableFile2 = createStoreFile(name, file);
            currStore = defaultTableFile2;
            if (currStore != null) {
                StorageFolder dStore = defaultTableFile2.getParentFolder();
                // The backup flag goes on the folder holding the new file, not on the file itself.
                AppServices.getAppData().SetBackupFlagForItemAtPath(dStore, excludeFromBackup);
            }
        }
        if (persistentStore.openDatabase(currStore)) {
            DatabaseAccessor connection = new DatabaseAccessor();
            database = connection;
            SyncDataStore store = persistentStore.dataStore;
            PooledSqliteDatabase sqlDb;
            if (store != null) {
                sqlDb = store.database;
            } else {
                sqlDb = null;
            }
            if (sqlDb != null) {
                // The accessor is added to the database's notifier list, created on first use; the
                // list holds weak references, so it does not keep the accessor alive.
                if (sqlDb.notifier == null)
                    sqlDb.notifier = new WeakReferenceList(PositionListener.class);
                sqlDb.notifier.addReference(connection);
            }
            // A missing underlying database throws instead of returning false, leaving database
            // set to the unbound accessor.
            if (sqlDb == null)
                throw new otArgumentNullException("sqlDb");
            connection.database = sqlDb;
            connection.currentAccount = null;
            IApplicationData appData = AppServices.getAppData();
            FileEntry dbFile = sqlDb.file;
            if (dbFile != null) {
                fileEntry = new OtString(dbFile.getPath());
            }
            // The account record is looked up by the database file's path in app data and kept
            // only when it is a DatabaseStore.
            connection.currentAccount = BaseRecord.asType(appData.GetItemFromPath(fileEntry.value), DatabaseStore.class);
            return true;
        }
        otLogger.Instance().LogError(String.
                 format("otManagedDataContext failed to init with persistent store '%1$s'", contextName.value));
        contextName = null;
        persistentStore = null;
        return false;
    }

    /**
     * True only when the cached sync id for the row equals 1; negative ids throw and a missing
     * database gives false.
     */
    public final boolean containsIuid(OtString tableName, long id) {
        if (id < 0L)
            throw new otArgumentException("iuid","IUID must be greater than 0");
        if (database == null)
            return false;
        return (database).getCachedSyncId(id, tableName.value) == 1L;
    }

    /**
     * Same check as findObject without building an object: the row must exist and, unless flag is
     * set, must not be reported by isInTable.
     */
    public final boolean isObjectAvailable(long iuid, OtString table, boolean flag) {
        boolean flag1 = false;
        if (dataModel != null && database != null) {
            database.hasConnection();
            if ((database.rowExists(iuid, table.value)) &&
                (flag || !isInTable(iuid, table.value)))
                flag1 = true;
            database.isInTransaction();
        }
        return flag1;
    }

    /**
     * Walks every self-referencing relation's join table and calls linkRecords again for each
     * stored pair, so rows stored under an id other than the derived one are rewritten. It stops
     * at the first pair linkRecords cannot relink and returns false then; without a model there is
     * nothing to check and it returns true.
     */
    public final boolean validateReferences() {
        ElementList syncTables = dataModel == null ? null : dataModel.getObservers();
        boolean failed = false;
        if (syncTables != null) {
            for (int q = 0; !failed && q < syncTables.items.size(); q++) {
                TableBuilder currModel = (TableBuilder)syncTables.getItem(q);
                if (currModel == null)
                    continue;
                ElementList rows2 = currModel.collectRelations();
                for (int k = 0; !failed && k < rows2.items.size(); k++) {
                    TableRelation fRel2 = (TableRelation)rows2.getItem(k);
                    if (fRel2 == null || !fRel2.isSelfReferencing())
                        continue;
                    TableBuilder subModel = fRel2.relatedTable;
                    // A join table is shared by both directions, so it is handled only from the
                    // table whose name Compare ranks lower; equal names are skipped too.
                    if (subModel == null || currModel.GetTableName().Compare(subModel.GetTableName()) >= 0)
                        continue;
                    MutableText sqlAssist = new MutableText("SELECT ");
                    sqlAssist.appendOTString(fRel2.getOwnerKeyColumn());
                    sqlAssist.appendString(",");
                    sqlAssist.appendOTString(fRel2.getRelatedKeyColumn());
                    sqlAssist.appendString(" FROM ");
                    sqlAssist.appendOTString(fRel2.resolveJoinTable());
                    // Reads every row's two key columns from the join table.
                    DataReader cursor = database.executeQuery(new OtString(sqlAssist));
                    if (cursor != null) {
                        try {
                            while (cursor.hasRow() && !failed) {
                                long ownerId = cursor.readLong(0);
                                long relatedId = cursor.readLong(1);
                                // rows holding placeholder ids (top bits 0xbad) are skipped
                                if ((ownerId >> 4 & 0xfff000000000000L) != 841328705388150784L
                                        && (relatedId >> 4 & 0xfff000000000000L) != 841328705388150784L
                                        && !linkRecords(currModel.GetTableName(), ownerId, subModel.GetTableName(), relatedId)) {
                                    failed = true;
                                }
                            }
                        }
                        finally {
                            // The cursor is disposed even when linkRecords throws.
                            cursor.Dispose();
                        }
                    }
                }
            }
        }
        return !failed;
    }

    /**
     * Runs the query and returns the selected ids as LongValue items; it always returns a list,
     * empty when the model, store, query, database or SQL is missing.
     */
    public final ElementList queryIuids(SelectQuery query, boolean isInList) {
        ElementList list = new ElementList();
        if (dataModel == null)
            return list;
        SyncDataStore store = database;
        if (store == null || query == null)
            return list;
        PooledSqliteDatabase dbCopy = store.database;
        if (dbCopy == null)
            return list;
        OtString sql = query.buildSql();
        WhereClause where = query.whereClause;
        ItemList whereArgs;
        ItemList queryArgs;
        // Non-empty where-clause parameters replace the query's own bind arguments, so the two are
        // never combined.
        if (where != null && (whereArgs = where.parameters) != null &&
            whereArgs.Length() > 0)
            queryArgs = query.whereClause.parameters;
        else
            queryArgs = query.bindArgs;
        if (sql == null)
            return list;
        DataReader result = dbCopy.rawQuery(sql.value, queryArgs);
        if (result != null) {
            try {
                DataReader cursor = (DataReader) result;
                while (cursor.hasRow()) {
                    // The filter uses the column at startIndex; with isInList false, ids that
                    // isInTable reports for the query's table are dropped.
                    long iuid = cursor.readLong(query.startIndex);
                    if (!isInList && isInTable(iuid, query.tableName))
                        continue;
                    // When flags names another column, the returned id comes from there: with
                    // startIndex 0 and flags 2, rows are filtered by column 0 and column 2 is
                    // returned.
                    if (query.startIndex != query.flags)
                        iuid = cursor.readLong(query.flags);

                    LongValue keyObj = new LongValue(iuid);
                    list.add(keyObj);
                }
            }
            finally {
                // The cursor is disposed even when reading throws.
                result.Dispose();
            }
        }
        return list;
    }

    /**
     * Returns full rows for the query, always dropping rows whose startIndex id isInTable reports.
     * Unlike queryIuids it throws on a null query and returns null, not an empty list, when the
     * model, store, database or SQL is missing.
     */
    public final ElementList queryRows(SelectQuery query) {
        if (query == null)
            throw new otArgumentNullException("request");
        if (dataModel == null)
            return null;
        SyncDataStore store = database;
        if (store == null)
            return null;
        PooledSqliteDatabase dbCopy = store.database;
        if (dbCopy == null)
            return null;
        OtString sql = query.buildSql();
        WhereClause where = query.whereClause;
        ItemList whereArgs;
        ItemList args;
        if (where != null && (whereArgs = where.parameters) != null && whereArgs.Length() > 0) {
            args = query.whereClause.parameters;
        } else {
            args = query.bindArgs;
        }

        if (sql == null)
            return null;
        // The cursor is disposed and the transaction ended on error as well as on the normal path.
        dbCopy.beginTransaction();
        // The list is built inside the transaction started just above.
        ElementList list = new ElementList();
        DataReader result = dbCopy.rawQuery(sql.value, args);
        DataReader cursor;
        try {
            cursor = (DataReader) result;
            while (cursor.hasRow()) {
                if (!isInTable(cursor.readLong(query.startIndex), query.tableName))
                    list.add(cursor.readRow());
            }
        } catch (Throwable e) {
            if (result != null)
                result.Dispose();
            dbCopy.endTransaction();
            throw e;
        }
        cursor.Dispose();
        dbCopy.endTransaction();
        return list;
    }

    /**
     * Applies the table's delete rules for one object inside a write bracket. Objects of tables
     * the model does not know are left alone and return false without a warning; a missing
     * database or a failed rule returns false with a warning.
     */
    public final boolean applyDeleteRules(ManagedDataObject dataObject) {
        boolean handled = false;
        if (dataObject != null) {
            OtString objName = dataObject.GetTableName();
            if (dataModel != null && dataModel.getTable(dataObject.GetTableName().value) != null) {
                if (database != null) {
                    database.hasConnection();
                    handled = processDeleteRules(dataObject);
                    database.isInTransaction();
                }
                if (!handled)
                    otLogger.Instance().LogWarning(OtString.format("Failed to handle delete rules for object %1$d in table %2$s", Long.valueOf(dataObject.GetObjectId()), objName.value));
            }
        }
        return handled;
    }

    /**
     * Hands the row's syncable item to deleteItem and returns its result. A row without a positive
     * syncable item id, or a missing database, returns false; negative iuids throw.
     */
    public final boolean deleteObject(OtString name, long iuid) {
        if (iuid < 0L)
            throw new otArgumentException("iuid","IUID must be greater than 0");
        boolean deleted = false;
        if (database == null)
            return deleted;
        long objId = (database).findSyncableItemId(iuid, name.value);
        if (objId > 0L)
            deleted = (database).deleteItem(objId, 0L, true);
        return deleted;
    }

    /**
     * Reopens this context in the given folder under the same name and returns whether that
     * worked. The sync callback of the previous accessor is read before initialize replaces
     * database and is set on the new accessor, so the callback survives the switch. A failure is
     * also logged as a sync event when a sync client exists.
     */
    @Override
    public final boolean accepts(FileDirectory folder) {
        // A copy is taken because initialize clears and replaces contextName.
        OtString contextName2 = new OtString(contextName);
        SyncDataStore store = database;
        ManagedDataSet mData2 = store != null ? store.syncCallback : null;
        boolean accepsFolder = initialize(contextName2, folder, null);
        if (!accepsFolder && persistentStore != null)
            persistentStore.LogSyncEvent(4100L, true, "Unable to locate local datastore for customer id.");
        if (database != null)
            database.syncCallback = mData2;
        return accepsFolder;
    }

    /**
     * Removes one row and its cache entry; store must be non-null. A row that does not exist
     * counts as removed, so repeated calls for the same object keep succeeding, which
     * processDeleteRules relies on when several relations each remove the object.
     */
    public final boolean removeObject(OtString tableName, long localIUID) {
        SyncDataStore store = database;
        String stringValue;
        if (tableName == null) {
            stringValue = null;
        } else {
            stringValue = tableName.value;
        }
        boolean output;
        if (store.rowExists(localIUID, stringValue)) {
            // syncable rows are only flagged, other rows are deleted
            if (store.validateSyncableItem(-1L, localIUID, stringValue)) {
                output = store.deleteItem(store.findSyncableItemId(localIUID, stringValue), 1L, true);
            } else {
                output = store.deleteRow(localIUID, stringValue);
            }
            // The notification is sent with the store as sender and the table name as payload, and
            // only when a row was actually removed.
            if (output)
                otNotificationCenter.Instance().PostNotification(store, "RemovedManagedDataObjectFromTable", new OtString(stringValue));
        } else {
            output = true;
        }
        // The cache entry is dropped whenever the result is true, including when the row was
        // already gone.
        if (output)
            removeFromCache(tableName, localIUID);
        return output;
    }

    /**
     * Adds the _id column for an unlinked or pending relation to an existing table and indexes it;
     * for related table "projects" singularized to "project", the column is project_id. Returns
     * true only when both statements succeed.
     */
    public final boolean addForeignKeyColumn(TableBuilder tableModel, TableRelation col) {
        TableBuilder fTable = col.relatedTable;
        MutableText unlinkedIdColName = new MutableText();
        unlinkedIdColName.appendOTString(OtString.singularize(fTable.GetTableName()));
        unlinkedIdColName.appendString("_id");
        MutableText sqlAssist = new MutableText(1024);
        sqlAssist.appendString("ALTER TABLE ");
        sqlAssist.appendOTString(tableModel.GetTableName());
        sqlAssist.appendString(" ADD COLUMN ");
        sqlAssist.appendText(unlinkedIdColName);
        sqlAssist.appendString(" INTEGER ");
        // The default is written unquoted here, and only when nullText is not the word NULL.
        if (!col.nullText.equalsWithCase("NULL", true)) {
            sqlAssist.appendString(" DEFAULT ");
            sqlAssist.appendOTString(col.nullText);
        }
        if (database.executeStatement(new OtString(sqlAssist))) {
            OtString indexStatement = buildIndexStatement(new OtString(unlinkedIdColName), tableModel.GetTableName());
            if (database.executeStatement(indexStatement))
                return true;
        }
        return false;
    }

    /**
     * Returns ids of join-table rows whose column for this relation equals the given iuid,
     * dropping rows that isInTable reports. Returns null, not an empty list, for iuid -1 or a null
     * relation, which callers check before reading.
     */
    public final ElementList findRelatedIuids(long localIUID, TableRelation reference) {
        if (localIUID != -1L && reference != null) {
            OtString tableName = reference.resolveJoinTable();
            SelectQuery request = new SelectQuery();
            request.setTableName(tableName);
            MutableText sqlAssist = new MutableText();
            sqlAssist.appendOTString(reference.getPrimaryKeyColumn());
            sqlAssist.appendString(" = ?");
            ItemList argsProper = new ItemList();
            argsProper.addId(localIUID);
            request.whereClause = new WhereClause(sqlAssist, argsProper);
            return queryIuids(request, false);
        }
        return null;
    }

    /**
     * Makes sure the pair is stored under the derived join row id. Rows already holding the pair
     * under another id get placeholder keys and are removed, and only then is a fresh row inserted
     * under the derived id. When no such stale row exists nothing is written and true is returned,
     * so a pair with no row at all stays without one; associateObjects inserts that row itself.
     */
    public final boolean linkRecords(OtString sTableName, long modelIuid, OtString oTableName, long modelIuid2) {
        // The join row id is derived from both iuids after ordering them by table name,
        // combine(second, combine(first, 0)). associateObjects computes the same value, so both
        // agree on which row represents a pair.
        long newValue = oTableName.Compare(sTableName) < 0
                ? HashUtil.hashLong(modelIuid, HashUtil.hashLong(modelIuid2, 0L))
                : HashUtil.hashLong(modelIuid2, HashUtil.hashLong(modelIuid, 0L));
        // The pair lookup yields the join table name, the two key columns and the optional sort
        // index columns.
        SortSpec modalInfo = dataModel.findPairFor(sTableName, oTableName);
        String joinName = modalInfo.name;
        String colOwner1 = modalInfo.primarySortColumn;
        String colOwner2 = modalInfo.secondarySortColumn;
        String foreignSortIndexColName = modalInfo.getPrimarySortIndexColumn();
        String foreignSortIndexColName2 = modalInfo.getSecondarySortIndexColumn();
        // The ids are swapped when the first table is the pair's secondary side, so modelIuid
        // always goes into primarySortColumn; the derived id above was computed before this swap.
        if (sTableName.equalsWithCase(modalInfo.secondaryKey, true)) {
            long swap = modelIuid2;
            modelIuid2 = modelIuid;
            modelIuid = swap;
        }
        SelectQuery mappingRequest = new SelectQuery(joinName);
        WhereClause condition = new WhereClause();
        condition.addEqualsCondition(modelIuid, modalInfo.primarySortColumn);
        condition.addEqualsCondition(modelIuid2, modalInfo.secondarySortColumn);
        mappingRequest.whereClause = condition;
        beginTransaction();
        // isInList true returns every matching row, including those isInTable reports.
        ElementList mappingRequestResults = queryIuids(mappingRequest, true);
        boolean match = false;
        for (int i = 0; i < mappingRequestResults.items.size(); i++) {
            LongValue reference = (LongValue) mappingRequestResults.getItem(i);
            if (reference == null)
                continue;
            long recordId = reference.value;
            // A row already under the derived id is kept as is.
            if (recordId == newValue)
                continue;
            // a mapping row under another id gets placeholder keys (top bits 0xbad) and is removed
            SettingsMap mapAssist = new SettingsMap();
            MutableText mapUpdate = new MutableText();
            ItemList mapArgs = new ItemList();
            // Each key column gets its own masked fresh iuid, so two rewritten rows never repeat a
            // pair and the UNIQUE pair constraint of the join table holds before the replacement
            // is inserted; the sort index columns, where the pair has them, get modelIuid2.
            mapAssist.putId(0xbad0000000000000L | nextIuid() & 0x7ffffffffffffL, colOwner1);
            if (foreignSortIndexColName != null)
                mapAssist.putId(modelIuid2, foreignSortIndexColName);
            mapAssist.putId(0xbad0000000000000L | 0x7ffffffffffffL & nextIuid(), colOwner2);
            if (foreignSortIndexColName2 != null)
                mapAssist.putId(modelIuid2, foreignSortIndexColName2);
            mapUpdate.appendString("WHERE rowid = ?");
            mapArgs.addId(recordId);
            SyncDataStore store = database;
            OtString whereText = new OtString(mapUpdate);
            PooledSqliteDatabase primaryCopy2 = store.database;
            if (primaryCopy2 != null)
                primaryCopy2.update(joinName, mapAssist, whereText.value, mapArgs);
            // Only rows that isInTable does not report are removed; the others stay with
            // placeholder keys, no longer matching the pair.
            if (!isInTable(recordId, joinName))
                removeObject(new OtString(joinName), recordId);
            match = true;
        }

        boolean insertFailed;
        if (match) {
            SettingsMap defaultMapValues = PathBuilderUtils.newLongStringValue(modelIuid, colOwner1);
            defaultMapValues.putId(modelIuid2, colOwner2);
            defaultMapValues.putId(newValue, "id");
            // Success requires the insert to return exactly the derived id.
            insertFailed = database.insertRow(new OtString(joinName), defaultMapValues) != newValue;
        } else {
            insertFailed = false;
        }

        endTransaction();
        return !insertFailed;
    }

    /**
     * Returns the object's row values, reading the row from the database on a cache miss. The
     * lookup and fill happen under lock, so concurrent callers see one read and one cache entry. A
     * row that cannot be read is not cached and is read again on the next call.
     */
    public final IndexedItemList loadCachedRecord(ManagedDataObject dataObject) {
        IndexedItemList returnValue;
        synchronized (lock) {
            returnValue = BaseRecord.asType(objectCache.get(dataObject), IndexedItemList.class);
            if (returnValue == null) {
                DatabaseAccessor dbCopy = database;
                String objName = dataObject.GetTableName().value;
                returnValue = dbCopy.readRow(dataObject.GetObjectId(), objName);
                if (returnValue != null)
                    objectCache.put(dataObject, returnValue);
            }
        }
        return returnValue;
    }

    /**
     * Deletes the object according to each relation's rule, taken from its depth value, and
     * returns the outcome of the last relation handled; a table without relations just removes the
     * object. Depth 1 removes the object and clears or unlinks dependents, depth 2 also deletes
     * dependents, depth 3 keeps the object while it is still referenced, and any other value just
     * removes it.
     */
    public final boolean processDeleteRules(ManagedDataObject dataObject) {
        if (dataObject == null)
            return false;
        TableBuilder objModel = dataModel.getTable(dataObject.GetTableName().value);
        if (objModel == null)
            return false;
        ElementList relations = objModel.collectRelations();
        if (relations.items.size() <= 0)
            return removeObject(dataObject.GetTableName(), dataObject.GetObjectId());
        int size = relations.items.size();
        boolean result = false;
        for (int i = 0; i < size; i++) {
            TableRelation col = (TableRelation) relations.getItem(i);
            if (col == null)
                continue;
            int rule = col.depth;
            boolean failed;
            // Depth 1: self-referencing relations remove the object's join rows, complete ones set
            // the related rows' key to -1, pending links remove only the object, and other
            // relations do nothing and count as success.
            if (rule == 1) {
                if (col.isSelfReferencing())
                    failed = !checkOneToMany(dataObject, col, false);
                else if (col.isComplete())
                    failed = !checkOneToOne(dataObject, col, false);
                else if (!col.isPendingLink())
                    failed = false;
                else
                    failed = !removeObject(dataObject.GetTableName(), dataObject.GetObjectId());
            } else if (rule == 2) {
                // Depth 2 passes lookupForeignCol true, so related objects are deleted as well; a
                // relation that is neither self-referencing nor complete counts as success without
                // removing anything.
                failed = col.isSelfReferencing() ? !checkOneToMany(dataObject, col, true)
                        : col.isComplete() && !checkOneToOne(dataObject, col, true);
            } else {
                if (rule == 3) {
                    // deny: keep the object while it is still referenced
                    boolean checkOwner;
                    // For a self-referencing relation the owner check runs only when some object
                    // on the other side of this object's join rows has more than one join row; if
                    // none does, the object is removed directly.
                    if (col.isSelfReferencing()) {
                        checkOwner = false;
                        long modelId = dataObject.GetObjectId();
                        TableRelation foreignTable = col.parent;
                        ElementList modelIuids = findRelatedIuids(modelId, col);
                        if (modelIuids != null) {
                            int modelIuidSamples = modelIuids.items.size();
                            for (int m = 0; m < modelIuidSamples; m++) {
                                LongValue reference = BaseRecord.asType(modelIuids.getItem(m), LongValue.class);
                                if (reference != null) {
                                    long fKeyIuid = database.readLongColumn(col.resolveJoinTable(), reference.value, foreignTable.getPrimaryKeyColumn());
                                    ElementList fModelIuids = findRelatedIuids(fKeyIuid, foreignTable);
                                    // More than one row means that other object is linked to
                                    // something besides this one.
                                    if (fModelIuids != null && fModelIuids.items.size() > 1) {
                                        checkOwner = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        checkOwner = true;
                    }
                    if (checkOwner) {
                        // An incomplete relation that needs the owner check keeps the object and
                        // reports false for this relation.
                        if (!col.isComplete()) {
                            result = false;
                            continue;
                        }
                        long ownerIuid = dataObject.GetObjectId();
                        MutableText ownerColumn = new MutableText();
                        ownerColumn.appendOTString(OtString.singularize(dataObject.GetTableName()));
                        ownerColumn.appendString("_id");
                        TableBuilder target = col.relatedTable;
                        if (target != null) {
                            SelectQuery ownerRequest = new SelectQuery();
                            ownerRequest.setTableName(target.GetTableName());
                            MutableText where = new MutableText();
                            where.appendText(ownerColumn);
                            where.appendString(" = ?");
                            ownerRequest.whereClause = new WhereClause(where, PathBuilderUtils.newLongValue(ownerIuid));
                            // Any remaining row in the related table whose <singular table>_id
                            // column holds this object's id keeps the object alive and reports
                            // false.
                            if (queryIuids(ownerRequest, false).items.size() > 0) {
                                result = false;
                                continue;
                            }
                        }
                    }
                    if (!removeObject(dataObject.GetTableName(), dataObject.GetObjectId())) {
                        result = false;
                        continue;
                    }
                } else if (!removeObject(dataObject.GetTableName(), dataObject.GetObjectId())) {
                    // A failed removal leaves result unchanged; a successful one sets result true
                    // just below.
                    continue;
                }
                result = true;
                continue;
            }
            // Depth 1 and 2 results overwrite result, so an earlier relation's failure is lost if
            // a later one succeeds.
            result = !failed;
        }
        return result;
    }

    /**
     * True only for tables the store treats as synced whose cached sync id for the row equals 1; a
     * missing database or an unsynced table gives false.
     */
    public final boolean isInTable(long iuid, String table) {
        OtString file = new OtString(table);
        SyncDataStore dbCopy = database;
        if (dbCopy != null && dbCopy.isSyncedTable(file.value)) {
            if (database.getCachedSyncId(iuid, file.value) == 1L)
                return true;
        }
        return false;
    }

    /**
     * Removes the origin object and then its join rows for this relation, stopping at the first
     * failed removal. Nothing else is touched if removing the origin fails, and the method then
     * still returns true.
     */
    public final boolean checkOneToMany(ManagedDataObject originModel, TableRelation fColumn, boolean lookupForeignCol) {
        long modelIuid = originModel.GetObjectId();
        boolean resultHolder = removeObject(originModel.GetTableName(), modelIuid);
        boolean failed = false;
        if (resultHolder) {
            ElementList localIuidHolder = findRelatedIuids(modelIuid, fColumn);
            if (localIuidHolder != null) {
                int reference = localIuidHolder.items.size();
                for (int j = 0; j < reference; j++) {
                    LongValue reference2 = (LongValue) localIuidHolder.getItem(j);
                    if (reference2 == null)
                        continue;
                    if (lookupForeignCol) {
                        TableRelation foreignTable = fColumn.parent;
                        long moddelId = database.readLongColumn(fColumn.resolveJoinTable(), reference2.value, foreignTable.getPrimaryKeyColumn());
                        ElementList rResults = findRelatedIuids(moddelId, foreignTable);
                        // With lookupForeignCol, the object on the other side is removed as well
                        // when this join row is its only remaining one, since this row is removed
                        // only afterwards.
                        if (rResults != null && rResults.items.size() == 1
                                && !removeObject(fColumn.relatedTable.GetTableName(), moddelId)) {
                            failed = true;
                            break;
                        }
                    }
                    // The join row itself is removed last, by its own id in the join table.
                    if (!removeObject(fColumn.resolveJoinTable(), reference2.value)) {
                        failed = true;
                        break;
                    }
                }
            }
        }
        return !failed;
    }

    /**
     * Closes the sync store's database when the context is collected, if initialize had opened
     * one.
     */
    @Override
    public final void finalize() {
        if (persistentStore != null) {
            SyncDataStore curSyncStoreReference = persistentStore.dataStore;
            if (curSyncStoreReference != null)
                curSyncStoreReference.closeDatabase();
        }
    }

    /**
     * Drops the cached row for table and id under lock; a null table name leaves the cache
     * untouched.
     */
    public final void removeFromCache(OtString tableName, long iuid) {
        if (tableName == null) {
            return;
        }
        synchronized (lock) {
            ManagedDataObject cachedObject = new ManagedDataObject(iuid, tableName, this);
            objectCache.removeKey(cachedObject);
        }
    }

    /**
     * Removes the owner, then handles rows of the related table whose key column points at it:
     * with lookupForeignCol each such row that isObjectAvailable is deleted through
     * processDeleteRules, otherwise its key is set to -1. Stops at the first failure; a failed
     * owner removal skips the dependents and returns true.
     */
    public final boolean checkOneToOne(ManagedDataObject owner, TableRelation fColumn, boolean lookupForeignCol) {
        long deleteOwnerIuid = owner.GetObjectId();
        OtString ownerTable = owner.GetTableName();
        MutableText relatedKeyColumn = new MutableText();
        // A cached key column name wins; otherwise the column is the owner table's singular form
        // plus "_id", for example "note_id" when "notes" singularizes to "note".
        OtString unlinkKeyColumnName = fColumn.cachedKeyColumn;
        if (unlinkKeyColumnName != null) {
            relatedKeyColumn.appendString(unlinkKeyColumnName.value);
        } else {
            relatedKeyColumn.appendOTString(OtString.singularize(owner.GetTableName()));
            relatedKeyColumn.appendString("_id");
        }
        boolean deleteSuccess = removeObject(ownerTable, deleteOwnerIuid);
        boolean failed = false;
        if (deleteSuccess) {
            TableBuilder relatedModel = fColumn.relatedTable;
            if (relatedModel != null) {
                OtString relatedTable = relatedModel.GetTableName();
                SelectQuery ownerRequest = new SelectQuery();
                ownerRequest.setTableName(relatedTable);
                MutableText where = new MutableText();
                where.appendText(relatedKeyColumn);
                where.appendString(" = ?");
                ItemList args = PathBuilderUtils.newLongValue(deleteOwnerIuid);
                ownerRequest.whereClause = new WhereClause(where, args);
                // isInList false drops rows that isInTable reports.
                ElementList relatedIuids = queryIuids(ownerRequest, false);
                if (relatedIuids.items.size() > 0) {
                    int relatedIuidsSamples = relatedIuids.items.size();
                    for (int i = 0; i < relatedIuidsSamples; i++) {
                        LongValue related = (LongValue) relatedIuids.getItem(i);
                        // With lookup, a failure means the dependent exists and its own delete
                        // rules failed; a dependent that is no longer available is skipped.
                        // Without lookup, a failure means the -1 update failed.
                        if (related != null && (lookupForeignCol
                                ? isObjectAvailable(related.value, relatedTable, false)
                                        && !processDeleteRules(new ManagedDataObject(related.value, relatedTable, this))
                                : !database.updateRowColumn(relatedTable, related.value, new OtString(relatedKeyColumn), -1L))) {
                            failed = true;
                            break;
                        }
                    }
                }
            }
        }
        return !failed;
    }

    /**
     * Closes the accessor if initialize created one.
     */
    @Override
    public final void release() {
        if (database != null)
            database.close();
    }
}
