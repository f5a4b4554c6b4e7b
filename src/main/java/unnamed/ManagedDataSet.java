/*
 * Abstract base for a named data set stored in a local database, which handles opening that
 * database, tracking a schema version, linking objects through mapping tables, and scheduling
 * background sync. The usual order is construction, then InitContextManager (which creates and
 * registers the ManagedDataContext and runs the upgrade hooks and initDataManager), then
 * optionally RegisterAsSyncable, which creates the BackgroundSyncTask and adds the set to the
 * SyncManager. After that, ManagedDataNeedsSync, ShouldSyncNow and SyncInBackgroundThread drive
 * sync through shared flags and counters guarded by mLock. Mapping-table queries take their table
 * and column names from the SortSpec that the subclass's GetDataModel returns. Many methods
 * dereference mManagedDataContext directly, so they need InitContextManager to have run first.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

public abstract class ManagedDataSet extends ComparableObject implements SyncDatabaseListener {

    /**
     * Guards nearly every field below; methods that wait on the sync task copy the task reference
     * under this lock and wait outside it.
     */
    protected Object mLock;
    /**
     * Created and set in InitContextManager; null until then, and several methods dereference it
     * without a null check.
     */
    protected ManagedDataContext mManagedDataContext;
    /**
     * Non-null only after RegisterAsSyncable or SyncClientDatabaseHandleChanged, and set back to
     * null by SyncClientDatabaseHandleWillChange.
     */
    protected BackgroundSyncTask mBackgroundSyncThread;
    /**
     * Value that OverrideDefaultBackgroundSyncPriority falls back to for non-positive input;
     * RegisterAsSyncable replaces it.
     */
    protected int mDefaultBackgroundSyncPriority;
    /**
     * Threshold that ShouldSyncNow compares against the difference between a fresh getFreeStorage
     * reading and mLastModifiedTimeStamp.
     */
    protected int mBackgroundSyncPriority;
    /**
     * Set by ManagedDataNeedsSync and cleared by SyncInBackgroundThread; while it is set,
     * ManagedDataNeedsSync only re-requests a sync when asked to queue.
     */
    protected boolean mNeedsSync;
    /**
     * Set only after RegisterAsSyncable has fully registered; the database-handle callbacks act
     * only while it is true.
     */
    protected boolean mRegisteredAsSyncable;
    /**
     * Number of outstanding ObtainSyncHold calls; while it is above zero, ShouldSyncNow always
     * returns false.
     */
    protected int mSyncHoldCount;
    /**
     * Holds a getFreeStorage reading taken in ManagedDataNeedsSync, not a clock value computed
     * here.
     */
    protected long mLastModifiedTimeStamp;
    protected OtString mDatabaseName;
    /**
     * Version that was read just before initDataManager stamped the expected version, for use by
     * upgrade hooks.
     */
    protected int mPreviousDatabaseVersion;
    protected OtString mManagedDataSetName;
    protected OtString mManagedDataSetNameForUI;
    /**
     * When set, ShouldSyncNow skips the isSyncAllowed check and the threshold check;
     * SyncInBackgroundThread clears it.
     */
    protected boolean mForceNextSync;

    /**
     * Priority values are thresholds for ShouldSyncNow, so a smaller value lets a sync start after
     * a smaller difference.
     */
    public static final int SYNC_PRIORITY_VERY_HIGH = 10000;
    public static final int SYNC_PRIORITY_HIGH = 30000;
    public static final int SYNC_PRIORITY_MEDIUM = 60000;
    public static final int SYNC_PRIORITY_LOW = 90000;
    public static final int SYNC_PRIORITY_VERY_LOW = 300000;
    /**
     * Codes for sync_state strings, as mapped by GetStatusCodeFromString; -1 is also the result
     * when no log row can be read.
     */
    public static final int SYNC_FAILED_STATUS_CODE = 0;
    public static final int SYNC_SUCCESS_STATUS_CODE = 1;
    public static final int SYNC_CANCELLED_STATUS_CODE = -2;
    public static final int SYNC_UNKNOWN_STATUS_CODE = -1;
    public static final int SYNC_OFFLINE_STATUS_CODE = 2;
    /**
     * Sort-order arguments for GetAssociatedObjectIds; only 1 sorts ascending, and any other
     * non-zero value sorts descending.
     */
    public static final int MANAGED_DATA_IGNORE_SORT = 0;
    public static final int MANAGED_DATA_SORT_ASC = 1;
    public static final int MANAGED_DATA_SORT_DESC = -1;
    /**
     * Key of the metadata row that stores the schema version read and written by
     * Get/SetCurrentDatabaseVersion.
     */
    protected static final String METADATA_MANAGED_DATA_VERSION_KEY_WCHAR = "data_version";

    public abstract int GetExpectedVersion();
    /**
     * Reads the newest sync log row and converts its sync_state to a code. With lastSyncOnly the
     * query becomes "SELECT sync_state FROM __3a_sync_log__ WHERE sync_state <> 'locked' ORDER BY
     * timestamp DESC LIMIT 1", so a trailing locked entry is skipped and the last finished attempt
     * is reported. The result stays -1 (unknown) when there is no context, no database, no row or
     * a null string.
     */
    public int GetLastSyncStatusCode(boolean lastSyncOnly) {
        MutableText sb = new MutableText("SELECT ");
        sb.appendString("sync_state");
        sb.appendString(" FROM ");
        sb.appendString("__3a_sync_log__");
        if (lastSyncOnly) {
            sb.appendString(" WHERE ");
            sb.appendString("sync_state");
            sb.appendString(" <> '");
            sb.appendString("locked");
            sb.appendString("'");
        }

        sb.appendString(" ORDER BY ");
        sb.appendString("timestamp");
        sb.appendString(" DESC LIMIT 1 ");

        int code = -1;
        ManagedDataContext context = this.GetManagedDataContext();
        if (context != null && context.database != null) {
            DatabaseAccessor accessor = context.database;
            accessor.hasConnection();
            DataReader result = accessor.querySingleByRef(new OtString(sb));
            // The reader is released in finally so an exception while reading still disposes it.
            try {
                if (result != null &&
                        result.hasValidRow()) {
                    OtString status = result.readString(0);
                    if (status != null) {
                        code = GetStatusCodeFromString(status);
                    }
                }
            } finally {
                if (result != null) {
                    result.Dispose();
                    result = null;
                }
            }
            accessor.isInTransaction();
        }

        return code;
    }
    /**
     * Convenience overload that includes 'locked' rows, so it reports whichever row has the newest
     * timestamp.
     */
    public int GetLastSyncStatusCode() {
        return this.GetLastSyncStatusCode(false);
    }
    /**
     * Maps the four recognized strings, compared through equalsWithCase with flag true, to their
     * codes; any other string, or null, gives SYNC_UNKNOWN_STATUS_CODE (-1).
     */
    public static int GetStatusCodeFromString(OtString status) {
        if (status != null) {
            if (status.equalsWithCase("success", true)) {
                return SYNC_SUCCESS_STATUS_CODE;
            } else if (status.equalsWithCase("failed", true)) {
                return SYNC_FAILED_STATUS_CODE;
            } else if (status.equalsWithCase("cancelled", true)) {
                return SYNC_CANCELLED_STATUS_CODE;
            } else if (status.equalsWithCase("offline", true)) {
                return SYNC_OFFLINE_STATUS_CODE;
            }
        }
        return SYNC_UNKNOWN_STATUS_CODE;
    }
    /**
     * Overload without an upgrade store; it passes null for upgradeStore.
     */
    public boolean InitContextManager(boolean performEncodingUpgrade, boolean excludeFromBackup) {
        return this.InitContextManager(performEncodingUpgrade, null, excludeFromBackup);
    }
    /**
     * Builds a fresh context, registers it with AccountDataStoreManager, opens the store and runs
     * the three setup steps. The whole body runs under mLock, with manager.lock nested inside it.
     * The context stays registered and assigned even when initialize or a setup step fails.
     * Returns true only if initialize and all three steps succeed.
     */
    public boolean InitContextManager(boolean performEncodingUpgrade, DatabaseStore upgradeStore, boolean excludeFromBackup) {
        boolean initialized;
        synchronized (this.mLock) {
            ManagedDataContext context = new ManagedDataContext();
            context.lock = new Object();
            context.dataModel = null;
            context.database = null;
            context.contextName = null;
            context.persistentStore = null;
            initialized = false;
            // Object cache created with capacity argument 0.
            context.objectCache = new MemoryLruCache(0);
            context.excludeFromBackup = excludeFromBackup;

            // Register the context with the data store manager.
            AccountDataStoreManager manager = AccountDataStoreManager.getInstance();
            synchronized (manager.lock) {
                // The client list is created lazily by the first data set that registers.
                if (manager.databaseClients == null) manager.databaseClients = new ElementList();
                manager.databaseClients.add(context);
                manager.listeners.addReference(context);
            }
            // Assigned before initialize and the setup steps, because initDataManager and the
            // version methods read mManagedDataContext rather than a local.
            this.mManagedDataContext = context;

            if (context.initialize(this.mDatabaseName, null, upgradeStore)) {
                // All three steps are evaluated into separate variables, so each one runs even if
                // an earlier one fails; the log line then prints yes/no for them in this order.
                boolean upgradePreDataManagerOK = this.performUpgradePreDataManager();
                boolean isManagerInitialized = this.initDataManager();
                boolean upgradePostDataManagerOK = this.performUpgradePostDataManager();

                if (upgradePreDataManagerOK && isManagerInitialized && upgradePostDataManagerOK) {
                    initialized = true;
                } else {
                    StringBuffer strBuf = new StringBuffer("Failed data manager upgrades for '");
                    strBuf.append(this.mDatabaseName.value).append("': ");
                    strBuf.append((upgradePreDataManagerOK) ? "yes" : "no");
                    strBuf.append(" ").append((isManagerInitialized) ? "yes" : "no");
                    strBuf.append(" ").append((upgradePostDataManagerOK) ? "yes" : "no");
                    otLogger.Instance().LogError(strBuf.toString());
                }
            } else {
                StringBuffer strBuf = new StringBuffer("Failed to init manager with persistent store '");
                strBuf.append(this.mDatabaseName.value).append("'");
                otLogger.Instance().LogError(strBuf.toString());
            }
        }

        return initialized;
    }
    /**
     * Reads the stored version (which writes 0 first if none exists), keeps it as
     * mPreviousDatabaseVersion and proceeds only if the expected version is not lower. For
     * example, stored 3 and expected 5 synchronizes the schema and stamps 5; stored 6 and expected
     * 5 posts the notification and returns false. A read result of -1 (no database) always passes
     * the check.
     */
    public boolean initDataManager() {
        boolean initialized = false;
        synchronized (this.mLock) {
            int currentVersion = this.GetCurrentDatabaseVersion();
            this.mPreviousDatabaseVersion = currentVersion;

            if (this.GetExpectedVersion() >= currentVersion) {
                TableRegistry dataModel = this.GetDataModel();
                TableRegistry desiredModel = dataModel;

                // Both locals refer to the same model, so the assignment happens only when the
                // context holds a different model instance.
                if (desiredModel != this.mManagedDataContext.dataModel) {
                    this.mManagedDataContext.dataModel = dataModel;
                }

                // The version is stamped only after the schema step succeeds, so a failed schema
                // sync keeps the old version and is retried on the next initialization.
                if (this.PrepareDatabaseForFirstUse() && this.SetCurrentDatabaseVersion(this.GetExpectedVersion())) {
                    initialized = true;
                }

                // Register this data set as an observer of the context
                this.mManagedDataContext.addObserver(this);
            } else {
                // The stored data was written by a newer version than this one expects
                otNotificationCenter.Instance().PostNotification(this, "ManagedDataCreatedByNewerVersion");
            }
        }

        return initialized;
    }
    /**
     * Runs synchronizeSchema inside a context transaction and returns its result; endTransaction
     * is reached whether the schema step returns true or false.
     */
    public boolean PrepareDatabaseForFirstUse() {
        synchronized (this.mLock) {
            this.mManagedDataContext.beginTransaction();

            boolean initOK = this.mManagedDataContext.synchronizeSchema();

            this.mManagedDataContext.endTransaction();
            return initOK;
        }
    }
    public ManagedDataContext GetManagedDataContext() {
        synchronized (this.mLock) {
            return this.mManagedDataContext;
        }
    }
    public OtString GetDatabaseName() {
        synchronized (this.mLock) {
            return this.mDatabaseName;
        }
    }
    /**
     * For example, a 12-character name yields its last 4 characters; the constructor uses this to
     * derive mDatabaseName.
     */
    public static OtString StripDataSetName(OtString name) {
        // Drops the first 8 characters of the data set name
        return name.substring(8, name.value.length());
    }
    /**
     * Takes the full data set name and strips it the same way the constructor does, so the store
     * file located here is the one that instance would open. Returns false when no store file can
     * be created.
     */
    public static boolean NeedsToMigrateEncoding(String name) {
        FileEntry2 storeFile = ManagedDataContext.createStoreFile(StripDataSetName(new OtString(name)), null);
        if (storeFile == null) {
            return false;
        }

        return SqliteDatabase.needsEncodingMigration(storeFile);
    }
    /**
     * Same lookup as NeedsToMigrateEncoding, then converts the file's encoding to UTF-8, reporting
     * to progress; returns false when no store file can be created.
     */
    public static boolean MigrateEncoding(String name, Callback progress) {
        FileEntry2 storeFile = ManagedDataContext.createStoreFile(StripDataSetName(new OtString(name)), null);
        if (storeFile == null) {
            return false;
        }

        return SqliteDatabase.migrateEncodingToUtf8(storeFile, progress);
    }
    /**
     * Returns the stored schema version, 0 when the metadata row is missing and could be created,
     * or -1 when there is no database or writing the 0 failed. Because a missing row is written
     * immediately, the first read on a new store also persists version 0.
     */
    public int GetCurrentDatabaseVersion() {
        int versionNum = -1;

        synchronized (this.mLock) {
            DatabaseAccessor autoConn = this.mManagedDataContext.database;
            DataReader fetch;
            if (autoConn != null) {
                autoConn.hasConnection();

                MutableText sb = new MutableText("SELECT ");
                sb.appendString("value");
                sb.appendString(" FROM ");
                sb.appendString("__7_metadata__");
                sb.appendString(" WHERE ");
                sb.appendString("key");
                sb.appendString(" == ?");
                ItemList args = new ItemList();
                args.addString(ManagedDataSet.METADATA_MANAGED_DATA_VERSION_KEY_WCHAR);
                fetch = autoConn.querySingleWithArgs(new OtString(sb), args);
                try {
                    if (fetch != null && fetch.hasValidRow()) {
                        // The version is stored as an integer column and narrowed to int here.
                        versionNum = (int)fetch.readLong(0);
                    } else {
                        if (this.SetCurrentDatabaseVersion(0)) {
                            versionNum = 0;
                        }
                    }
                } finally {
                    if (fetch != null) {
                        fetch.Dispose();
                        fetch = null;
                    }
                }
                autoConn.isInTransaction();
            }
        }

        return versionNum;
    }
    /**
     * Upserts the version row: it first updates the row whose key is data_version, and inserts a
     * new row when the update does not report exactly one row changed. With no underlying database
     * both calls yield -1 and the method returns false.
     */
    public boolean SetCurrentDatabaseVersion(long version) {
        boolean updated = false;
        synchronized (this.mLock) {
            DatabaseAccessor autoConn = this.mManagedDataContext.database;
            if (autoConn != null) {
                autoConn.hasConnection();
                SettingsMap values = new SettingsMap();
                values.putId(version, "value");

                MutableText sb = new MutableText(" WHERE ");
                sb.appendString("key");
                sb.appendString(" == ? ");

                ItemList args = new ItemList();
                args.addString(ManagedDataSet.METADATA_MANAGED_DATA_VERSION_KEY_WCHAR);
                OtString whereClause = new OtString(sb);
                PooledSqliteDatabase database = autoConn.database;
                long result = (database == null) ? -1L : database.update("__7_metadata__", values, whereClause.value, args);
                // Both 0 rows updated and -1 (no database) take the insert path.
                if (result != 1L) {
                    // No row was updated, so insert the version instead
                    SettingsMap insertValues = new SettingsMap();
                    insertValues.putText("key", ManagedDataSet.METADATA_MANAGED_DATA_VERSION_KEY_WCHAR);
                    insertValues.putId(version, "value");
                    PooledSqliteDatabase insertDatabase = autoConn.database;
                    if ((insertDatabase == null ? -1L : insertDatabase.Insert("__7_metadata__", insertValues)) != -1L) {
                        updated = true;
                    }
                } else {
                    updated = true;
                }
                autoConn.isInTransaction();
            }
        }

        return updated;
    }
    /**
     * Default hooks that succeed without doing anything; subclasses override them to migrate data
     * before or after initDataManager.
     */
    public boolean performUpgradePreDataManager() {
        return true;
    }
    public boolean performUpgradePostDataManager() {
        return true;
    }
    /**
     * Only sets defaults; no database is opened until InitContextManager. The default and current
     * priorities both start at SYNC_PRIORITY_MEDIUM (60000).
     */
    public ManagedDataSet(String dataSetName, String dataSetNameForUI) {
        this.mLock = new Object();
        this.mManagedDataContext = null;
        this.mBackgroundSyncThread = null;
        this.mDefaultBackgroundSyncPriority = SYNC_PRIORITY_MEDIUM;
        this.mBackgroundSyncPriority = SYNC_PRIORITY_MEDIUM;

        this.mManagedDataSetName = new OtString(dataSetName);
        this.mManagedDataSetNameForUI = new OtString(dataSetNameForUI);
        this.mForceNextSync = false;
        this.mSyncHoldCount = 0;
        this.mDatabaseName = ManagedDataSet.StripDataSetName(this.mManagedDataSetName);

        this.mNeedsSync = false;
        this.mRegisteredAsSyncable = false;

        this.mLastModifiedTimeStamp = 0L;
        this.mPreviousDatabaseVersion = 0;
    }
    /**
     * A positive value is used as given, and zero or a negative value restores the default. For
     * example, after RegisterAsSyncable(90000), Override(30000) gives 30000 and Override(0) goes
     * back to 90000.
     */
    public void OverrideDefaultBackgroundSyncPriority(int priority) {
        synchronized (this.mLock) {
            if (priority > 0) {
                this.mBackgroundSyncPriority = priority;
            } else {
                this.mBackgroundSyncPriority = this.mDefaultBackgroundSyncPriority;
            }
        }
    }
    @Override
    public void SyncClientDatabaseHandleChanged() {
        synchronized (this.mLock) {
            if (this.mRegisteredAsSyncable == true) {
                this.mBackgroundSyncThread = null;
                this.mBackgroundSyncThread = new BackgroundSyncTask(this.mDatabaseName);
                if (this.mBackgroundSyncThread != null) {
                    // Setup the service thread
                    this.mBackgroundSyncThread.setContext(this.GetManagedDataContext());

                    this.mBackgroundSyncThread.StartServiceLoop();
                }
            }
        }
    }
    @Override
    public void SyncClientDatabaseHandleWillChange() {
        synchronized (this.mLock) {
            if (this.mRegisteredAsSyncable == true) {
                // Clear the context on the service thread
                this.mBackgroundSyncThread.setContext(null);

                // Tell the sync task to stop and wait for it with a short timeout
                this.mBackgroundSyncThread.RequestCancelAndWait(300);

                this.mBackgroundSyncThread = null;
            }
        }
    }

    /**
     * The task is copied under mLock and the wait happens outside it, so other callers are not
     * blocked on mLock for up to waitTime. Nothing happens when there is no task or it is not
     * running.
     */
    public void CancelSyncServiceTaskRequested(int waitTime) {
        BackgroundSyncTask task = null;

        synchronized (this.mLock) {
            task = this.mBackgroundSyncThread;
        }

        if (task != null && task.IsRunning()) {
            task.RequestCancelAndWait(waitTime);
        }
    }

    /**
     * Same pattern as above; it returns at once when no task exists.
     */
    public void BlockWhileSyncInProgress(int waitTime) {
        BackgroundSyncTask task = null;

        synchronized (this.mLock) {
            task = this.mBackgroundSyncThread;
        }

        if (task != null) {
            task.BlockWhileSyncInProgress(waitTime);
        }
    }

    @Override
    public void HandleNotification(ComparableObject sender, String name, ComparableObject info)
    {
    }
    @Override
    public void finalize() {
        if (this.mManagedDataContext != null) {
            AccountDataStoreManager manager = AccountDataStoreManager.getInstance();
            synchronized (manager.lock) {
                if (manager.listeners != null) {
                    ComparableObject listener = ComparableObject.asType(this, ComparableObject.class);
                    if (listener != null) {
                        manager.listeners.removeReference(listener);
                    }
                }
            }
        }

        if (this.mBackgroundSyncThread != null && this.mBackgroundSyncThread.IsRunning()) {
            this.mBackgroundSyncThread.RequestCancelAndWait(1000);
        }
    }
    public OtString GetManagedDataSetName() {
        synchronized (this.mLock) {
            return this.mManagedDataSetName;
        }
    }
    public OtString GetManagedDataSetNameForUI() {
        synchronized (this.mLock) {
            return this.mManagedDataSetNameForUI;
        }
    }
    /**
     * Builds a query on the mapping table for rows linked to asker. For example, if the asker's
     * table is the primary table and ignoreCase is false, the filter is "<sort column for that
     * table> = ?"; if ignoreCase is true, it falls back to "id = ? ". In both cases the asker's
     * object id is the argument.
     */
    public SelectQuery BuildFetchRequestForAssociatedObjects(ManagedDataObject asker, SortSpec mappingInfo) {
        SelectQuery query = new SelectQuery();
        query.tableName = mappingInfo.name;

        // Match on the asker's sort column in the mapping table, or on the id
        // column when the mapping is stored in the table itself.
        boolean isPrimary = asker.GetTableName().equalsWithCase(mappingInfo.primaryKey, true);
        if (isPrimary ? !mappingInfo.ignoreCase : !mappingInfo.nullsFirst) {
            String sortColumn = mappingInfo.getSortColumnFor(asker.GetTableName());
            MutableText parms = new MutableText(sortColumn);
            parms.appendString(" = ? ");

            ItemList args = new ItemList();
            args.addId(asker.GetObjectId());
            query.whereClause = new WhereClause(parms, args);
            return query;
        }

        OtString parms = new OtString("id = ? ");
        ItemList args = new ItemList();
        args.addId(asker.GetObjectId());
        query.whereClause = new WhereClause(parms, args);
        return query;
    }

    /**
     * Returns only a snapshot; the task can be replaced by the handle callbacks right after this
     * returns.
     */
    public BackgroundSyncTask GetSyncServiceTask() {
        BackgroundSyncTask task = null;

        synchronized (this.mLock) {
            task = this.mBackgroundSyncThread;
        }

        return task;
    }

    /**
     * Null when the set is not registered as syncable.
     */
    public ManagedDataSyncClient GetSyncClient() {
        ManagedDataSyncClient syncClient;

        synchronized (this.mLock) {
            BackgroundSyncTask task = this.mBackgroundSyncThread;
            syncClient = (task != null) ? task.GetSyncClient() : null;
        }

        return syncClient;
    }

    /**
     * Records a fresh getFreeStorage reading, asks the SyncManager queue for a sync when needed
     * and then marks the set dirty. The queue request is made after mLock is released, so the code
     * never holds mLock while taking syncManager.lock here (unless a caller already holds mLock).
     * mNeedsSync ends up true even when sync is not allowed and nothing was queued.
     */
    public void ManagedDataNeedsSync(boolean queueBehaviorIfNeeded) {
        boolean shouldRequestSync = false;

        synchronized (this.mLock) {
            this.mLastModifiedTimeStamp = otDevice.getInstance().getFreeStorage();
            // If the sync manager already knows this data needs syncing,
            // only queue it again when explicitly asked to.
            if (this.mNeedsSync == false) {
                shouldRequestSync = true;
            } else if (queueBehaviorIfNeeded) {
                shouldRequestSync = true;
            }
        }

        if (shouldRequestSync) {
            SyncManager syncManager = SyncManager.getInstance();
            if (SyncManager.getInstance().isSyncAllowed()) {
                synchronized (syncManager.lock) {
                    syncManager.syncQueue.requestSync(this);
                }
            }
        }

        synchronized (this.mLock) {
            this.mNeedsSync = true;
        }
    }

    public boolean NeedsSync() {
        synchronized (this.mLock) {
            return this.mNeedsSync;
        }
    }

    /**
     * Returns true only with no holds, an existing task that is not in progress, and either a
     * forced sync or sync allowed with a large enough difference. For example, with priority 60000
     * and a stored reading of 100000, a current reading of 170000 gives 70000 > 60000 and returns
     * true, while 150000 gives 50000 and returns false.
     */
    public boolean ShouldSyncNow() {
        boolean shouldSyncNow = false;

        synchronized (this.mLock) {
            if (this.mSyncHoldCount == 0) {
                if (this.mBackgroundSyncThread != null) {
                    if (this.mBackgroundSyncThread.inProgress == false) {
                        if (!this.mForceNextSync) {
                            if (SyncManager.getInstance().isSyncAllowed() == true) {
                                long timeDiff = otDevice.getInstance().getFreeStorage();

                                timeDiff -= this.mLastModifiedTimeStamp;
                                if (timeDiff > this.mBackgroundSyncPriority) {
                                    shouldSyncNow = true;
                                }
                            }
                        } else {
                            shouldSyncNow = true;
                        }
                    }
                }
            }

            if (!shouldSyncNow) {
                otDevice.getInstance().getFreeStorage();
            }
        }
        return shouldSyncNow;
    }
    /**
     * Passes true so the request is re-queued even when mNeedsSync is already set; nothing happens
     * without a sync client or with zero dirty items.
     */
    public void QueueForSyncIfNeeded() {
        ManagedDataSyncClient syncClient = null;
        syncClient = this.GetSyncClient();
        if ( syncClient != null ) {
            if (syncClient.countDirtyItems() > 0) {
                this.ManagedDataNeedsSync(true);
            }
        }
    }
    /**
     * Runs once per set: it creates the task, sets both priorities, hooks this set into the
     * database's sync callback, registers with SyncManager and starts the loop. A non-positive
     * argument is stored as given, because Override falls back to the default that was just set to
     * that same value; for example, 0 yields a priority of 0. If there is no accessor, the method
     * logs and returns before mRegisteredAsSyncable is set, so a later call tries again.
     */
    public void RegisterAsSyncable(int syncPriorityInSeconds) {
        synchronized (this.mLock) {
            if (this.mRegisteredAsSyncable == false) {
                mBackgroundSyncThread = null;
                mBackgroundSyncThread = new BackgroundSyncTask(this.mDatabaseName);
                if (mBackgroundSyncThread != null) {
                    // Setup the service thread
                    this.mBackgroundSyncThread.setContext(this.GetManagedDataContext());
                    this.mDefaultBackgroundSyncPriority = syncPriorityInSeconds;
                    this.OverrideDefaultBackgroundSyncPriority(syncPriorityInSeconds);

                    SyncDataStore accessor = this.mManagedDataContext.database;
                    if (accessor != null) {
                        accessor.syncCallback = this;
                    } else {
                        StringBuffer strBuf = new StringBuffer("Failed to get accessor when registering '");
                        strBuf.append(this.mDatabaseName.value).append("' as syncable");
                        otLogger.Instance().LogError(strBuf.toString());
                        return;
                    }

                    // Register with the sync manager and record the cached sequence number
                    SyncManager syncManager = SyncManager.getInstance();
                    // Nested inside mLock, so the lock order here is mLock then syncManager.lock.
                    synchronized (syncManager.lock) {
                        syncManager.managedDataSets.addReference(this);
                        syncManager.syncStateStore.queueUpdate(this.GetManagedDataSetName(), this.GetCachedSequenceNumber());
                    }
                    // Set before the loop starts, so the handle-change callbacks see the
                    // registration as soon as the task is running.
                    this.mRegisteredAsSyncable = true;

                    this.mBackgroundSyncThread.GetSyncClient();

                    this.mBackgroundSyncThread.StartServiceLoop();

                    // Queue a sync right away if there are dirty items
                    this.QueueForSyncIfNeeded();
                }
            }
        }
    }
    /**
     * Returns null when no context exists; otherwise the ids that the context's queryIuids
     * returns.
     */
    public ElementList PerformFetchRequest(SelectQuery query) {
        synchronized (this.mLock) {
            ElementList fetchResults = null;
            if (this.mManagedDataContext != null) {
                fetchResults = this.mManagedDataContext.queryIuids(query, false);
            }
            return fetchResults;
        }
    }
    /**
     * Resolves the ids of objects in sinkObjTableName that are linked to sourceObj through the
     * mapping table. It returns null, not an empty list, when there is no context, an argument is
     * null or no linked object is available. sortOrder 1 sorts ascending, 0 leaves the order
     * unchanged, and any other value (for example -1 or 2) sorts descending.
     */
    public ElementList GetAssociatedObjectIds(ManagedDataObject sourceObj, OtString sinkObjTableName, int sortOrder) {
        ManagedDataContext context;
        synchronized (this.mLock) {
            context = this.mManagedDataContext;
        }

        ElementList retSrcObj = null;
        if (context != null && sourceObj != null && sinkObjTableName != null) {
            // Build our query in terms of this sink object's table.
            SortSpec mappingTables = this.GetMappingTableStringsForTables(sourceObj.GetTableName(), sinkObjTableName);
            SelectQuery query = this.BuildFetchRequestForAssociatedObjects(sourceObj, mappingTables);
            if (sortOrder != MANAGED_DATA_IGNORE_SORT) {
                SetSortDescriptorsForFetchRequest(query, sourceObj.GetTableName(), mappingTables, (sortOrder == MANAGED_DATA_SORT_ASC));
            }
            // Each result is a mapping-table row id; the linked object's id is read from that row
            // below.
            ElementList results = context.queryIuids(query, false);
            int resultCount = results.items.size();
            for (int i = 0; i < resultCount; i++) {
                LongValue ident = (LongValue)results.getItem(i);
                if (ident != null) {
                    long resultId = ident.value;
                    String tableName = mappingTables.name;

                    ManagedDataObject resultObj = context.findObject(resultId, new OtString(tableName), false, this);
                    if (resultObj != null) {
                        long objResultId;
                        boolean isSource = sourceObj.GetTableName().equalsWithCase(mappingTables.primaryKey, true);
                        // Grab the ID we'd use to assemble the final object
                        if (mappingTables.descending || (isSource && mappingTables.ignoreCase) || (!isSource && mappingTables.nullsFirst)) {
                            objResultId = resultObj.getInt64AtColumnNamed(mappingTables.getSortColumnFor(sinkObjTableName));
                        } else {
                            objResultId = resultObj.getInt64AtColumnNamed("id");
                        }

                        // Only keep ids whose object is available in the sink table
                        if (context.isObjectAvailable(objResultId, sinkObjTableName, false)) {
                            if (retSrcObj == null) {
                                retSrcObj = new ElementList();
                            }
                            retSrcObj.add(new LongValue(objResultId));
                        }
                    }
                }
            }
        }
        return retSrcObj;
    }

    /**
     * The SortSpec lookup lives entirely in the subclass's data model; the association methods
     * below all start from it.
     */
    public SortSpec GetMappingTableStringsForTables(OtString srcTableName, OtString destTableName) {
        return this.GetDataModel().findPairFor(srcTableName, destTableName);
    }
    public abstract TableRegistry GetDataModel();
    /**
     * Builds "SELECT rowid FROM <table>", adds the condition and ordering as raw SQL text, and
     * maps each rowid through mapper. For example, ("t", "a = 1", null) runs "SELECT rowid FROM t
     * WHERE a = 1". Callers must pass valid SQL fragments, since they are not parameterized.
     */
    public <T> ObjectArray QueryRows(Class list, String table_name, String condition, String orderBy, UnaryFunction mapper) {
        ObjectArray rows;
        synchronized (this.mLock) {
            MutableText sb = MutableText.format("SELECT rowid FROM %1$s", table_name);
            if (condition != null) {
                sb.appendFormat(" WHERE %1$s", condition);
            }
            if (orderBy != null) {
                sb.appendFormat(" ORDER BY %1$s", orderBy);
            }

            DatabaseAccessor accessor = this.mManagedDataContext.database;
            String queryText = sb.buffer.toString();
            ObjectList2 results = new ObjectList2(list);
            DisposableHandle2 queryResult = accessor.querySingleByName(queryText);
            try {
                // hasRow is called once per iteration to move to the next row, and the loop ends
                // when it returns false.
                while (queryResult != null && ((DataReader) queryResult).hasRow()) {
                    results.addItem(mapper.invoke_4(((DataReader) queryResult).readLong(0)));
                }
            } finally {
                if (queryResult != null) {
                    queryResult.Dispose();
                }
            }
            rows = results.toTypedList();
        }
        return rows;
    }
    /**
     * Returns false for null arguments and true without touching the database when the two objects
     * are not linked, so calling it twice has the same outcome.
     */
    public boolean DeassociateManagedDataObjects(ManagedDataObject first, ManagedDataObject second) {
        if (first != null && second != null) {
            if (!this.IsObjectMappedToObjectInTable(first, second.GetObjectId(), second.GetTableName())) {
                return true;
            }

            // Remove the association from the database
            synchronized (this.mLock) {
                return this.mManagedDataContext.unlinkObjects(first, second);
            }
        }

        return false;
    }
    /**
     * Writes newSortIndex into the sort index column of the mapping row that links first and
     * second. It throws otException when the SortSpec gives no sort index column for this
     * direction. It returns false for null arguments or when no mapping row matches, and otherwise
     * the result of the column update.
     */
    public boolean SetSortIndexForMappedColumn(ManagedDataObject first, ManagedDataObject second, long newSortIndex) {
        if (first != null && second != null) {
            OtString tableName = first.GetTableName();
            SortSpec tableStrings = this.GetMappingTableStringsForTables(tableName, second.GetTableName());
            boolean isPrimary = tableName.equalsWithCase(tableStrings.primaryKey, true);
            boolean isMoveForId1 = (isPrimary && tableStrings.secondaryEnabled);
            boolean isMoveForId2 = (!isPrimary && tableStrings.primaryEnabled);
            boolean isRelationIndex = (tableStrings.descending && (isMoveForId1 || isMoveForId2));
            boolean isRelationIndexForNull = (tableStrings.nullsFirst && (isMoveForId1));
            boolean isRelationIndexForCollation = (tableStrings.ignoreCase && (isMoveForId2));

            // There has to be a sort index column to update
            if (!isRelationIndex && !isRelationIndexForNull && !isRelationIndexForCollation) {
                throw new otException();
            }

            // Identify the mapping row by both object ids
            long objId;
            long otherObjId;
            String ident;
            String valueToFetch;
            if (isPrimary) {
                ident = tableStrings.primarySortColumn;
                objId = first.GetObjectId();
                valueToFetch = tableStrings.nullsFirst ? "id" : tableStrings.secondarySortColumn;
                otherObjId = second.GetObjectId();
            }
            else {
                valueToFetch = tableStrings.secondarySortColumn;
                otherObjId = first.GetObjectId();
                ident = tableStrings.ignoreCase ? "id" : tableStrings.primarySortColumn;
                objId = second.GetObjectId();
            }
            // Moving within the secondary side updates the secondary sort index column; every
            // other case updates the primary one.
            String sortColumn = isMoveForId1 ? tableStrings.getSecondarySortIndexColumn() : tableStrings.getPrimarySortIndexColumn();

            SelectQuery request = new SelectQuery(tableStrings.name);
            WhereClause predicate = new WhereClause();
            predicate.addEqualsCondition(objId, ident);
            predicate.addEqualsCondition(otherObjId, valueToFetch);
            request.whereClause = predicate;

            boolean result = false;
            synchronized (this.mLock) {
                ElementList results = this.mManagedDataContext.queryIuids(request, false);
                int resultCount = results.items.size();
                if (resultCount > 0) {
                    // Only the first matching row is updated, so a duplicate mapping row would
                    // keep its old index.
                    LongValue uniqueLocalId = ComparableObject.asType(results.getItem(0L), LongValue.class);
                    if (uniqueLocalId != null) {
                        DatabaseAccessor connection = this.mManagedDataContext.database;
                        result = connection.updateRowColumn(new OtString(tableStrings.name), uniqueLocalId.value, new OtString(sortColumn), newSortIndex);
                    }
                }
            }
            return result;
        }
        else {
            return false;
        }
    }

    /**
     * Returns -1 when the context has no persistent store; the value is also what
     * RegisterAsSyncable queues into the sync state store.
     */
    public long GetCachedSequenceNumber() {
        ManagedDataSyncClient clientStore = null;
        long sequence = -1;

        synchronized (this.mLock) {
            clientStore = this.mManagedDataContext.persistentStore;
        }

        if (clientStore != null) {
            sequence = clientStore.cachedSequenceNumber;
        }

        return sequence;
    }
    public void ForceNextSync() {
        synchronized (this.mLock) {
            this.mForceNextSync = true;
        }
    }
    /**
     * Holds nest: two obtains followed by one release leave the count at 1, and ShouldSyncNow
     * stays false until it reaches 0.
     */
    public void ObtainSyncHold() {
        synchronized (this.mLock) {
            this.mSyncHoldCount++;
        }
    }
    /**
     * The count is clamped at zero, so an extra release does not leave a negative count that would
     * cancel a later hold.
     */
    public void ReleaseSyncHold() {
        synchronized (this.mLock) {
            this.mSyncHoldCount--;
            if (this.mSyncHoldCount < 0) {
                this.mSyncHoldCount = 0;
            }
        }
    }
    /**
     * Requires an initialized context with an open database; it reads the column list straight
     * from the underlying database.
     */
    public ElementList GetColumnNamesForTable(OtString tableName) {
        synchronized (this.mLock) {
            return this.mManagedDataContext.database.database.getTableColumns(tableName.value);
        }
    }

    /**
     * Orders by the secondary sort index when the source table is the primary table and
     * secondaryEnabled is set, or by the primary sort index when the source is the other table and
     * primaryEnabled is set. In any other case the query's ordering is left untouched.
     */
    public void SetSortDescriptorsForFetchRequest(SelectQuery query, OtString sourceTableName, SortSpec mappingTableSpec, boolean ascending) {
        String descriptor = null;
        boolean no_rowid = mappingTableSpec.secondaryEnabled;
        boolean own_rowid = mappingTableSpec.primaryEnabled;

        if (no_rowid && sourceTableName.equalsWithCase(mappingTableSpec.primaryKey, true)) {
            descriptor = OtString.joinVarargs(" ", mappingTableSpec.getSecondarySortIndexColumn(), (ascending) ? "ASC" : "DESC");
        }
        else if (own_rowid && !sourceTableName.equalsWithCase(mappingTableSpec.primaryKey, true)) {
            descriptor = OtString.joinVarargs(" ", mappingTableSpec.getPrimarySortIndexColumn(), (ascending) ? "ASC" : "DESC");
        }

        if (descriptor != null) {
            query.setOrderTerms(descriptor);
        }
    }

    /**
     * Checks for a mapping row between obj and the object objectId in tableName. When descending
     * is set, each id has its own column; otherwise one id is stored in "id" and the other in the
     * primary sort column. It returns false when there is no context or an argument is null.
     */
    public boolean IsObjectMappedToObjectInTable(ManagedDataObject obj, long objectId, OtString tableName) {
        boolean is_mapped = false;
        if (obj != null && tableName != null) {
            SortSpec mappingInfo = this.GetMappingTableStringsForTables(obj.GetTableName(), tableName);
            if (mappingInfo.descending == true) {
                String firstColumnNameInIDs = mappingInfo.getSortColumnFor(obj.GetTableName());
                String secondColumnNameInIDs = mappingInfo.getSortColumnFor(tableName);

                SelectQuery query = new SelectQuery();
                query.tableName = mappingInfo.name;

                MutableText parms = new MutableText(firstColumnNameInIDs);
                parms.appendString(" = ? AND ");
                parms.appendString(secondColumnNameInIDs);
                parms.appendString(" = ?");

                ItemList args = new ItemList();
                args.addId(obj.GetObjectId());
                args.addId(objectId);
                query.whereClause = new WhereClause(parms, args);
                if (this.mManagedDataContext != null) {
                    synchronized (this.mLock) {
                        ElementList fetchResults = this.mManagedDataContext.queryIuids(query, false);
                        is_mapped = (fetchResults.items.size() > 0);
                        return is_mapped;
                    }
                }
            } else {
                String ident = mappingInfo.primarySortColumn;
                long objIDLowerValue = objectId;
                long objIDHigherValue = obj.GetObjectId();
                // If the other table is the primary one, obj's id goes in "id" and objectId in the
                // sort column; otherwise the two are swapped.
                if (tableName.equalsWithCase(mappingInfo.primaryKey, true)) {
                    objIDLowerValue = obj.GetObjectId();
                    objIDHigherValue = objectId;
                }
                // Query the mapping table for these IDs
                SelectQuery query = new SelectQuery();
                query.tableName = mappingInfo.name;

                MutableText parms = new MutableText();
                parms.appendString("id = ? AND ");
                parms.appendString(ident);
                parms.appendString(" = ?");

                ItemList args = new ItemList();
                args.addId(objIDLowerValue);
                args.addId(objIDHigherValue);

                query.whereClause = new WhereClause(parms, args);
                if (this.mManagedDataContext != null) {
                    synchronized (this.mLock) {
                        ElementList fetchResults = this.mManagedDataContext.queryIuids(query, false);
                        is_mapped = (fetchResults.items.size() > 0);
                        return is_mapped;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns false for null arguments and true without writing when a mapping already exists, so
     * duplicate links are not created. The context is read under mLock but used outside it.
     */
    public boolean AssociateManagedDataObjects(ManagedDataObject first, ManagedDataObject second) {
        ManagedDataContext context = null;
        if (first == null || second == null) {
            return false;
        }

        if (this.IsObjectMappedToObjectInTable(first, second.GetObjectId(), second.GetTableName()) == true) {
            return true;
        }

        // Create the association in the database
        synchronized (this.mLock) {
            context = this.mManagedDataContext;
        }

        return context.associateObjects(first, second);
    }

    public void SetConflictDelegate(ConflictDelegate delegate) {
        synchronized (this.mLock) {
            ThreadedTaskRunner syncTask = this.mBackgroundSyncThread;
            if (syncTask != null) {
                // Only waits for the task's lock to be free
                synchronized (syncTask.mLock) {
                }
            }
        }
    }

    /**
     * Runs "SELECT timestamp FROM __3a_sync_log__ WHERE sync_state='failed' OR sync_state='locked'
     * ORDER BY id DESC LIMIT 1" through the persistent store's database, not context.database. It
     * returns -1 when any link in that chain is null or there is no matching row; unlike
     * GetLastSyncStatusCode, it orders by id rather than by timestamp.
     */
    public long GetLastFailedSyncTimestamp() {
        OtString queryText = OtString.format("SELECT %1$s FROM %2$s WHERE %3$s='%4$s' OR %3$s='%5$s' ORDER BY id DESC LIMIT 1", "timestamp", "__3a_sync_log__", "sync_state", "failed", "locked");
        ManagedDataContext context = this.GetManagedDataContext();
        long returnValue = -1;
        if (context == null) {
            return -1;
        }

        SyncDataStore accessor = (context.persistentStore != null) ? context.persistentStore.dataStore : null;
        PooledSqliteDatabase database = (accessor != null) ? accessor.database : null;
        if (database == null) {
            return -1;
        }
        DisposableHandle2 queryResult = database.rawQuery(queryText.value, null);
        try {
            DataReader cursor = (DataReader) queryResult;
            if (cursor.hasRow()) {
                returnValue = cursor.readLong(0);
            }
        } finally {
            if (queryResult != null) {
                queryResult.Dispose();
            }
        }

        return returnValue;
    }

    /**
     * Runs a sync pass on the task while holding mLock for the whole pass, so other mLock callers
     * wait until it ends. Both sync flags are cleared afterwards, even when there is no task.
     */
    public void SyncInBackgroundThread(boolean force) {
        synchronized (this.mLock) {
            BackgroundSyncTask task = this.mBackgroundSyncThread;
            if (task != null) {
                task.Resume();
                // starts the task's next pass (its loop runs only while inProgress is set)
                task.stopAndWait();
            }
            this.mForceNextSync = false;
            this.mNeedsSync = false;
        }
    }

    /**
     * False when there is no task.
     */
    public boolean SyncInProgress() {
        synchronized (this.mLock) {
            return (this.mBackgroundSyncThread != null) ? this.mBackgroundSyncThread.inProgress : false;
        }
    }
    /**
     * Either suspends the task or cancels only its current request; with no task it does nothing.
     */
    public void StopCurrentSyncInProgress(boolean suspendIfSupported) {
        synchronized (this.mLock) {
            BackgroundSyncTask task = this.mBackgroundSyncThread;

            if (task != null) {
                if (suspendIfSupported) {
                    task.setSyncSuspended(true);
                }
                else {
                    // Ask the sync task to cancel its current request
                    task.cancelCurrentRequest();
                }
            }
        }
    }
}
