/*
 * Keeps a local SQLite database in step with a remote managed data set. openDatabase creates the
 * bookkeeping tables and caches the stored sequence head. performSync then pulls changed items
 * above that head, applying each one through loadItemByRowId, tryInsertItem, applyItem and the
 * syncable-items table, and afterwards calls pushDirtyItems to send locally dirty rows in batches
 * of up to five. Row 1 of the syncable-items table holds the last applied sequence number, which
 * cachedSequenceNumber mirrors. Events are queued in memory during a pass and written to the sync
 * log tables when it ends, while updatesRemaining carries an unfinished pass over into the next
 * performSync call.
 */
package unnamed;

import android.os.Build;

import core.otData.sql.Sqlite3;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.logging.IStatusLogger;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IStatusLogger so that, once openDatabase adds it to the database's logger list,
 * database events reach LogSyncEvent and land in the same queue as the client's own sync events.
 */
public class ManagedDataSyncClient
extends ComparableObject
implements IStatusLogger
{
	/**
	 * Shared by all instances; each constructor run increments it and takes the new value as
	 * instanceId, so the first client gets 1.
	 */
	public static int         instanceCount;

	/**
	 * Monitor held while the listener list is changed in addListener and while it is walked at the
	 * end of performSync, so a context is not added during the eviction loop.
	 */
	public final Object       lock = new Object();

	// Synchronization runtime data
	public PropertyBagArray          pendingItems = null;
	/**
	 * Events recorded by queueSyncLog during one pass; it is created on the first event, written
	 * row by row into __3b_sync_log_info__ at the end of performSync, and then set back to null
	 * whether or not every insert worked.
	 */
	public ElementList        syncLogQueue = null;
	/**
	 * True only while performSync writes the queue out; queueSyncLog still sends messages to the
	 * logger at that time but does not add them to the queue being drained.
	 */
	public boolean            queueingLogs = false;
	/**
	 * Server update count recorded when a new sync starts; it is the denominator of the pull
	 * progress fraction and is reset to 0 on every failure path.
	 */
	public long               totalUpdatesAtStart = 0L;
	/**
	 * Counts down once per counted pulled item. Zero at the start of performSync marks a new sync;
	 * nonzero at the end makes performSync return without the finished notification and keep
	 * syncLogId, so the next call continues the same log entry.
	 */
	public long               updatesRemaining = 0L;
	/**
	 * Keeps the loop in pushDirtyItems running while more dirty rows may remain; cleared when a
	 * batch finds no rows, on failure, on stop, or when a pass collects nothing.
	 */
	public boolean            pushPending = false;
	/**
	 * Dirty row count taken at the start of pushDirtyItems, lowered whenever a dirty entry points
	 * at a row that no longer exists; it drives push progress and decides which request asks the
	 * server to release its lock, and is reset to 0 when pushing ends.
	 */
	public long               pushRemaining = 0L;

	/**
	 * Map from managed data set name to a list of ItemState entries built by recordPendingAction;
	 * at the end of performSync it is handed to every live listener and posted with
	 * SyncDidFinishOnOtherThread, then dropped.
	 */
	public TypedMap           pendingNotifications = null;
	/**
	 * Set by openDatabase to "managed_" followed by the database name; performSync and
	 * recordPendingAction read its value, so openDatabase has to run before them.
	 */
	public OtString           managedDataSetName = null;

	/**
	 * Taken from the incremented counter at construction; GetHash mixes it into the hash.
	 */
	public final int          instanceId = ++ManagedDataSyncClient.instanceCount;
	/**
	 * Syncable id of the last deletion processed during a pull; a deletion entry with the same id
	 * as the previous one is applied again but counted against updatesRemaining only once.
	 */
	public long               lastSuid = 0L;

	/**
	 * Only read here: when true, pushDirtyItems stops after the current batch and performSync
	 * posts its finished notification even if updates remain.
	 */
	public boolean            stopRequested = false;
	/**
	 * Share of the 0 to 100 progress range given to pulling, and below it to pushing; both are set
	 * when a new sync starts and add up to 100 whenever there is any work.
	 */
	public double             pullProgress = 0.0;
	public double             pushProgress = 0.0;

	/**
	 * Row id of the current __3a_sync_log__ entry. It is -1 between passes and 0 when the entry
	 * could not be created; only a positive value lets performSync query the server, and it tags
	 * every flushed event row.
	 */
	public long               syncLogId = -1L;
	/**
	 * Copy of the sequence number stored in row 1 of __0_syncable_items__; it stays -1 until
	 * loadSyncHead succeeds and is the lower bound sent with each pull request.
	 */
	public long               cachedSequenceNumber = -1L;

	/**
	 * Optional; when set, each incoming item passes through markIncomingUserTags, and annotation
	 * location rows have their start and end phrases truncated before being pushed.
	 */
	public AnnotationManager  itemProcessor = null;
	/**
	 * Holds the open database, the current account file and the table caches; openDatabase reuses
	 * its database object for each new file.
	 */
	public final SyncDataStore dataStore = new SyncDataStore();

	/**
	 * Statements opened for each pulled item inside performSync so tryInsertItem can bind and step
	 * them; they are null outside that window, and tryInsertItem then skips its parent-restoring
	 * step.
	 */
	public SqliteRowReader    processOrderingCursor;
	public SqliteRowReader    dependencyCursor;
	public SqliteRowReader    deletedCursor;

	/**
	 * Database file name without a trailing ".sqlite"; it seeds GetHash and is the payload of the
	 * updated and finished notifications.
	 */
	public OtString           databaseName = null;
	/**
	 * Contexts are held weakly, so only those still alive when a sync ends receive evictObjects.
	 */
	public final WeakReferenceList listeners = new WeakReferenceList(ManagedDataContext.class);

	/**
	 * Copies one column of the reader's current row into item according to its SQLite storage type
	 * code: 1 integer, 2 float, 3 text and 5 null follow the standard SQLite constants, while a
	 * blob (4) or any other code adds nothing to item.
	 */
	public static void bindColumn(int columnIndex, String columnName, PropertyBag item, SqliteRowReader results)
	{
		switch (results.getColumnType(columnIndex))
		{
		// Text
		case 3:
			item.putString(columnName, results.readString(columnIndex).value);
			break;

		// Integer
		case 1:
			// putLong takes the value first and the name second, the reverse of putString and
			// putDouble.
			item.putLong(results.readLong(columnIndex), columnName);
			break;

		// Null
		case 5:
			item.putNull(columnName);
			break;

		// Real
		case 2:
			double realValue;

			// Handle case where database column type is real
			if (results.getColumnType(columnIndex) == 2)
				realValue = Sqlite3.sqlite3_column_double(results.statement.statementHandle, columnIndex);

			// Otherwise read the value generically
			else
			{
				DynamicValue value = results.readColumn(columnIndex);
				realValue = (value == null) ? 0.0 : value.getDouble();
			}

			// Save the value
			item.putDouble(columnName, realValue);
			break;

		default:
			break;
		}
	}

	/**
	 * A null context is ignored, and addIfAbsent keeps a single entry when the same context is
	 * added twice.
	 */
	public final void addListener(ManagedDataContext context)
	{
		// Nothing to do
		if (context == null)
			return;

		synchronized (lock)
		{
			// Save the reference
			listeners.addIfAbsent(context);
		}
	}

	/**
	 * Returns the number of __1_dirty_items__ rows whose dirty column is above zero, or -1 when
	 * the query gives no handle or no row; the read is wrapped in a transaction that is ended on
	 * both paths.
	 */
	public final long countDirtyItems()
	{
		long result;
		OtString query = OtString.format("        SELECT COUNT(id)         FROM %1$s         WHERE %2$s > 0     ",
				"__1_dirty_items__", "dirty");

		PooledSqliteDatabase database = this.dataStore.database;
		database.beginTransaction();

		DisposableHandle2 handle = database.rawQuery(query.value, null);
		if (handle != null)
		{
			try
			{
				SqliteRowReader cursor = (SqliteRowReader) handle;
				result = cursor.hasRow() ? cursor.readLong(0) : -1L;
			}
			finally
			{
				handle.Dispose();
			}
		}
		else
			result = -1L;

		database.endTransaction();
		return result;
	}

	/**
	 * True only when the head row loads, the cached value is not -1, and a fresh status fetch for
	 * the same database reports a master sequence equal to it. Example: cached 120 and server 120
	 * give true; server 125 gives false, as does a failed fetch.
	 */
	public final boolean isSyncHeadCurrent()
	{
		boolean result = false;

		if ((this.loadSyncHead()) && (this.cachedSequenceNumber != -1L))
		{
			ManagedDataSync sync = new ManagedDataSync(this.databaseName);

			if ((sync.fetchManagedData(-1L, true)) && (sync.masterSequence == this.cachedSequenceNumber))
				result = true;
		}
		return result;
	}

	/**
	 * Looks up the first override row for the item's id and table; the result is true only when
	 * its action text matches LOCAL_WINS, in which case an info line is logged. No database, no
	 * row or a null action all give false.
	 */
	public final boolean isLocalOverride(long itemId, String table)
	{
		boolean result = false;

		PooledSqliteDatabase database2 = dataStore.database;
		if (database2 != null)
		{
			database2.beginTransaction();

			ItemList args = new ItemList();
			args.addId(itemId);
			args.addString(table);

			OtString query = OtString.format("                                      SELECT %1$s                                      FROM %2$s                                       WHERE %3$s = ? AND                                       %4$s = ?                                       ",
					"action", "__8_overrides__", "iuid_pk", "referring_table");

			DisposableHandle2 handle = database2.rawQuery(query.value, args);
			if (handle != null)
			{
				try
				{
					SqliteRowReader cursor = (SqliteRowReader) handle;
					if (cursor.hasRow() && cursor.isValidColumn(0))
					{
						OtString action = cursor.readString(0);

						if ((action != null) && action.equalsWithCase("LOCAL_WINS", true))
						{
							OtString message = OtString.format("Local Item Overrides Sync Item for item in table %1$s with ID: %2$d", table, itemId);
							otLogger.Instance().LogInfo(message);

							result = true;
						}
					}
				}
				finally
				{
					handle.Dispose();
				}
			}
			database2.endTransaction();
		}
		return result;
	}

	/**
	 * Logs the event right away, then queues a SessionState whose fields map onto the flushed row:
	 * sessionId to event_code, dirty to event_is_error, sessionKey to event_message and startTime
	 * to event_timestamp. A null message fails on its value before anything is queued.
	 */
	public final void queueSyncLog(long code, OtString message, boolean error)
	{
		// Emit the logging message
		if (error)
			otLogger.Instance().LogError(String.format("Sync error: %d (%s)", Long.valueOf(code), message.value));
		else
			otLogger.Instance().LogInfo(String.format("Sync event: %d (%s)", Long.valueOf(code), message.value));

		// The queue is being flushed; do nothing
		if (this.queueingLogs)
			return;

		// Create the log queue if needed
		if (this.syncLogQueue == null)
			this.syncLogQueue = new ElementList();

		// Queue the event
		SessionState sync = new SessionState();
		sync.sessionId = code;
		sync.dirty = error;
		sync.sessionKey = message;
		// The value stored as the event timestamp comes from
		// otDevice.getInstance().getFreeStorage().
		long time = sync.startTime = otDevice.getInstance().getFreeStorage();

		// Ensure event times are unique
		synchronized (SessionState.lock)
		{
			// SessionState.sessionCounter is shared by all clients under SessionState.lock; only
			// an exact repeat of the previous value is raised by one. Example: counter 500 and
			// value 500 store 501 and set the counter to 501; value 499 stays 499.
			long last = SessionState.sessionCounter;
			if (last == time)
				sync.startTime = last + 1L;
			SessionState.sessionCounter = sync.startTime;
		}

		this.syncLogQueue.add(sync);
	}

	/**
	 * With a database name, the name's hash is computed with instanceId as its seed; without one,
	 * the decimal text of instanceId is hashed with seed 0.
	 */
	@Override
	public final long GetHash()
	{
		OtString name = this.databaseName;
		int id = this.instanceId;
		if (name != null)
			return name.GetHash(id);

		MutableText text = new MutableText();
		text.appendLong(id);
		return text.GetHash(0L);
	}

	/**
	 * Returns false for a null file or any failed step. On success the file is open, every
	 * bookkeeping table and index exists, row 1 of __0_syncable_items__ is present, the head has
	 * been cached, and this client is registered as a logger of the database.
	 */
	public final boolean openDatabase(DatabaseStore file)
	{
		if (file == null)
		{
			otLogger.Instance().LogWarning("otGenericSyncClient asked to open a null database file");
			return false;
		}

		SyncDataStore store = this.dataStore;

		// Stop receiving log messages from the previous database
		PooledSqliteDatabase database = store.database;

		if (database != null)
		{
			ObjectList2 logger = database.loggers;
			if (logger != null)
				logger.removeItem(this);
		}

		// Clear the known database name
		this.databaseName = null;

		// Save the database name without its extension
		OtString fileName = new OtString(file.GetName());
		// Example: "notes.sqlite" becomes "notes" and the data set name "managed_notes"; 7 is the
		// length of ".sqlite", and a name without that ending is kept whole.
		OtString savedName = fileName.endsWithText(".sqlite", false)
				? fileName.substring(0, fileName.value.length() - 7)
				: fileName;

		this.databaseName = new OtString(savedName);
		this.managedDataSetName = OtString.format("managed_%1$s", this.databaseName.value);

		// Clear out known tables
		store.knownTables.Clear();

		if (store.currentAccount != file)
			store.currentAccount = file;

		// Open the database read-write (open flag 2, success code 0)
		store.activeId = 2;
		// The database object is created once and then reused; when it already exists it is closed
		// before being opened on the new account file.
		if (store.database == null)
		{
			store.database = new PooledSqliteDatabase();
		} else {
			store.database.Close();
		}
		boolean result = (store.database.Open(store.currentAccount, store.activeId) == 0);

		if (result)
		{
			store.database.beginTransaction();

			// The do-while(false) block lets each failed statement break out with result false,
			// skipping every later step while still reaching the endTransaction that follows the
			// block.
			do
			{
				// This table tracks the sequence number associated with every item in the account.
				// It also tracks deleted items.
				OtString create = OtString.format("CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY, %3$s INTEGER DEFAULT -1, %4$s BOOL NOT NULL, %5$s TEXT)",
						"__0_syncable_items__", "id", "sequence_number", "deleted", "referring_table");

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				create = OtString.format("CREATE INDEX IF NOT EXISTS syncable_items_sequence_number_index ON %1$s( %2$s )", "__0_syncable_items__", "sequence_number");

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				create = OtString.format("CREATE INDEX IF NOT EXISTS syncable_items_referring_table_index ON %1$s( %2$s )", "__0_syncable_items__", "referring_table");

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				create = OtString.format("CREATE INDEX IF NOT EXISTS syncable_items_dirty_items_index ON %1$s( %2$s )", "__0_syncable_items__", "deleted");

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				// This table stores dirty items and provides the ability to look up dirty items by referring table
				create = OtString.format("CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY, %3$s INTEGER, %4$s INTEGER, %5$s TEXT)"
						, "__1_dirty_items__", "id", "iuid_fk"
						, "dirty", "referring_table"
						);

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				create = OtString.format("CREATE INDEX IF NOT EXISTS dirty_items_referring_table_and_iuid_index ON %1$s( %2$s,%3$s )"
						, "__1_dirty_items__", "iuid_fk", "referring_table"
						);

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				// This table provides a way to store metadata
				create = OtString.format("CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT UNIQUE NOT NULL, %4$s TEXT NOT NULL)",
						"__7_metadata__", "id", "key", "value");

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				// Clean up the old status log, and the newer log tables if no log version is recorded
				if (store.database != null)
				{
					store.database.beginTransaction();
					store.database.executeStatement((new OtString("DROP TABLE IF EXISTS __3_sync_status_log__")).value, null);

					int currentLogVersion;
					OtString query = OtString.format
							(
									"SELECT %1$s FROM %2$s WHERE %3$s = ?",
									"value",
									"__7_metadata__",
									"key"
							);

					ItemList args = new ItemList();
					args.addString("sync_log_version");

					DisposableHandle2 handle = store.database.rawQuery(query.value, args);
					if (handle != null)
					{
						try
						{
							SqliteRowReader cursor = (SqliteRowReader) handle;
							currentLogVersion = cursor.hasRow() ? (int) cursor.readLong(0) : 0;
						}
						finally
						{
							handle.Dispose();
						}
					}
					else
						currentLogVersion = 0;

					if (currentLogVersion == 0) {
						// Drop the new sync log tables
						MutableText buffer = new MutableText("DROP TABLE IF EXISTS ");
						buffer.appendString("__3b_sync_log_info__");
						store.database.executeScript((new OtString(buffer)).value);
						buffer = new MutableText("DROP TABLE IF EXISTS ");
						buffer.appendString("__3a_sync_log__");
						store.database.executeScript((new OtString(buffer)).value);
					}

					store.database.endTransaction();
				}

				// This table stores the state of each sync per account.
				create = OtString.format
						(
								"CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY, "+
										"%3$s TEXT DEFAULT 'unknown', "+
										"%4$s TEXT DEFAULT '%7$s', "+
										"%5$s INTEGER DEFAULT (strftime('%%s', datetime('now','localtime')) / 86400), "+
										"%6$s INTEGER DEFAULT (strftime('%%s', datetime('now'))) )",
										"__3a_sync_log__",
										"id",
										"sync_type",
										"sync_state",
										"days_since_epoch",
										"timestamp",
										"unknown"
								);

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				// This table stores the events logged during a particular sync.
				create = OtString.format
						(
								"CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY, "+
										"%3$s INTEGER NOT NULL, "+
										"%4$s INTEGER DEFAULT 0, "+
										"%5$s INTEGER DEFAULT '-1', "+
										"%6$s TEXT DEFAULT 'Unknown Event', "+
										"%7$s INTEGER DEFAULT 0 )",
										"__3b_sync_log_info__",
										"id",
										"sync_log_id",
										"event_is_error",
										"event_code",
										"event_message",
										"event_timestamp"
								);

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				// Set the sync log version metadata
				if (store.database == null)
				{
					result = false;
					break;
				}

				store.database.beginTransaction();

				SettingsMap values = new SettingsMap();
				values.putId(2L, "value");

				MutableText where = new MutableText(" WHERE ");
				where.appendString("key");
				where.appendString(" == ? ");

				ItemList whereArgs = new ItemList();
				whereArgs.addString("sync_log_version");

				// update returns the affected row count; anything other than exactly 1 means no
				// version row exists yet, so one is inserted, and only a failed insert fails the
				// open.
				if (store.database.update("__7_metadata__", values, (new OtString(where)).value, whereArgs) != 1L) {
					// Insert the sync log version into the metadata table
					values = new SettingsMap();
					values.putText("key", "sync_log_version");
					values.putId(2L, "value");
					result = (store.database.Insert("__7_metadata__", values) != -1L);
				}

				store.database.endTransaction();
				if (!result)
					break;

				// This table provides a way to store mapping_tables
				create = OtString.format("CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT UNIQUE)",
						"__2_mapping_tables__", "id", "table_name");

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				// This table provides a way to store a local version of table schemas
				create = OtString.format("CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s INTEGER, %4$s TEXT)",
						"__6_table_versions__", "id", "table_name", "version");

				result = store.database.executeScript(create.value);
				if (!result)
					break;

				// This table records which side wins for individual items
				create = OtString.format("CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT, %4$s INTEGER, %5$s TEXT)",
						"__8_overrides__", "id", "referring_table", "iuid_pk", "action");

				result = store.database.executeScript(create.value);
			} while (false);

			// Ensure that the lowest sync ID is available
			if (result)
			{
				OtString query = OtString.format("        SELECT *        FROM %1$s         WHERE %2$s = 1     ",
						"__0_syncable_items__", "id");

				boolean exists;
				DisposableHandle2 handle = store.database.rawQuery(query.value, null);
				if (handle != null)
				{
					try
					{
						SqliteRowReader cursor = (SqliteRowReader) handle;
						exists = cursor.hasRow() && cursor.isValidColumn(1);
					}
					finally
					{
						handle.Dispose();
					}
				}
				else
					exists = false;

				if (!exists)
				{
					query = OtString.format("INSERT INTO %1$s VALUES(1, 0, 0, \"\")", "__0_syncable_items__");

					if (!store.database.executeStatement(query.value, null))
						result = false;
				}
			}

			store.database.endTransaction();
		}

		// Cache the current sync head if needed
		if (result)
			this.loadSyncHead();

		// Subscribe to database logging
		PooledSqliteDatabase database2 = store.database;
		if ((result) && (database2 != null))
		{
			// The logger list is created on first use, and the client is only subscribed when the
			// open succeeded.
			if (database2.loggers == null)
				database2.loggers = new ObjectList2(IStatusLogger.class);

			database2.loggers.addItem(this);
		}

		return result;
	}

	/**
	 * Synchronize the local database for the current user with the designated managed data
	 * set.
	 *
	 * @param sync connection to the sync server
	 * @param cancelToken token that signals the sync should stop
	 */
	public final boolean performSync(ManagedDataSync sync, CancelToken cancelToken)
	{
		boolean result;

		// Log our activity
		otLogger.Instance().LogInfo(OtString.format("Entering sync for managed data set %1$s", this.managedDataSetName.value));

		// Indicate whether or not a new sync is starting, and add a log entry for it
		boolean newSync;
		// A zero count of remaining updates marks the start of a new sync; otherwise the call
		// continues the previous pass and its log entry.
		if (this.updatesRemaining == 0L)
		{
			otNotificationCenter.Instance().PostNotification(this, "ManagedDataSyncClientStartedNewSync");

			PooledSqliteDatabase database = dataStore.database;

			// Inserting null values makes a log row filled from the column defaults; its row id
			// becomes syncLogId. When no transaction can begin, 0 is stored, which later routes
			// the call into the "Unable to begin database transaction" failure.
			if (database.beginTransaction())
				this.syncLogId = database.Insert("__3a_sync_log__", null);
			else
				this.syncLogId = 0L;

			database.endTransaction();
			newSync = true;
		}
		else
			newSync = false;

		// Clear the sync error ID if needed
		if (this.syncLogId > 0L)
		{
			sync.setError(0);
			sync.masterSequence = -1L;
		}

		// Query the server for available updates
		if ((this.syncLogId > 0L) && !sync.fetchManagedData(this.cachedSequenceNumber, false))
		{
			String state = "failed";
			int error = sync.errorCode;

			if (error == 22)
				LogSyncEvent(22L, true, "No Internet Connection.");
			else if (error == 10)
				LogSyncEvent(10L, true, "Cannot Access Sync Server.");
			else if (error == 27)
				LogSyncEvent(27L, true, "Invalid user login credentials.");
			else if (error == 30)
			{
				OtString message = sync.statusMessage;
				LogSyncEvent(12298L, false, message == null ? "Sync Server Down for Maintenance" : message.value);
				state = "offline";
			}
			else
				LogSyncEvent(error, true, "Unknown error querying server for status");

			updateSyncLogState(state);

			// Reset the current sync count so that the UI can reset.
			this.updatesRemaining = 0L;
			this.totalUpdatesAtStart = 0L;
			result = false;
		}
		else
		{
			long logId = this.syncLogId;

			// The pull and push only proceed when a log entry exists and the server's minimum
			// client version is at most 5; otherwise the entry is marked failed with one of the
			// two messages below.
			if ((logId > 0L) && (sync.minSyncVersion <= 5))
			{
				// Ensure we have valid managed data properties for the current account
				if (AccountDataStoreManager.getInstance().switchCustomerIfNeeded(sync))
				{
					long masterSequence = sync.masterSequence;

					// Update the sync progress if needed
					if (newSync)
					{
						// Set the current number of updates remaining
						this.updatesRemaining = this.totalUpdatesAtStart = sync.serverUpdateCount;

						// Set the initial percentage between pushing and pulling updates
						int dirtyItemCount = (int) countDirtyItems();
						long total = this.totalUpdatesAtStart;
						double pullPerc = dirtyItemCount + total;
						pullProgress = 0.0;
						pushProgress = 0.0;

						if (pullPerc > 0.0)
						{
							pullProgress = total / pullPerc * 100.0;
							pushProgress = dirtyItemCount / pullPerc * 100.0;
						}
					}

					// Only status 12299 counts as locked, which later yields the "locked" log
					// state; 12298 is logged as a non-error maintenance message and 12303 as an
					// unknown status.
					int status = sync.systemStatus;
					boolean isLocked;

					if (status == 12303)
					{
						LogSyncEvent(12303L, true, "Unknown Sync Server Status");
						isLocked = false;
					}
					else if (status == 12298)
					{
						OtString message = sync.statusMessage;
						LogSyncEvent(12298L, false, message == null ? "Sync Server Down for Maintenance" : message.value);
						isLocked = false;
					}
					else if (status == 12299)
					{
						LogSyncEvent(12299L, true, "Sync In Progress On Another Device");
						isLocked = true;
					}
					else
						isLocked = false;

					// Sync data is available
					if (!cancelToken.cancelled.get() && (sync.systemStatus == 12289) && (masterSequence != -1L))
					{
						long prevSequence = this.cachedSequenceNumber;
						boolean hasSyncables;

						// Fetch the items changed since the cached sequence number
						if (sync.masterSequence != -1L)
						{
							sync.setError(0);

							// The request asks for items above the cached sequence number, tagged
							// with the device, platform, data set, protocol version and reader
							// version.
							MutableText url = new MutableText(UrlBuilder2.buildUrl("sync.", "app-vendor.example", "/syncables.json",
									String.format("%1$sdevice_id=%2$s", "?", otDevice.getInstance().getDeviceId()),
									String.format("%1$splatform_id=%2$s", "&", otDevice.getInstance().getPlatformId()), "&", "above="));
							url.appendLong(prevSequence);
							url.appendString("&managed_data_set=");
							url.appendOTString(sync.dataSetName);
							url.appendString("&sync_client_protocol_version=");
							url.appendInt(ManagedDataSync.getProtocolVersion());
							url.appendString("&reader_version=");
							url.appendOTString(sync.getReaderVersion());

							MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.GET, url.buffer.toString(), 1);
							ApiClient client = sync.httpClient;
							// The request is sent with CancelToken.INSTANCE rather than the
							// caller's token, so a cancel takes effect only between items, not
							// during the download.
							HttpResponse response = client.sendSync(request, CancelToken.INSTANCE);

							try
							{
								JsonObjectWrapper json = ComparableObject.asType(response.getJson(), JsonObjectWrapper.class);
								if ((json != null) && response.isSuccess())
								{
									// The parsed root is kept on sync and retryCount reset to 0,
									// because the loop below uses retryCount as its read position
									// in the syncables array.
									sync.cachedRoot = json;
									sync.retryCount = 0;

									JsonArrayList items = json.getArray("syncables");
									JsonObjectWrapper error = json.getObject("exception");

									// A body with neither syncables nor an exception sets error
									// 4099; an empty syncables array means nothing to pull without
									// any error.
									if ((items == null) && (error == null))
									{
										sync.setError(4099);
										hasSyncables = false;
									}
									else
										hasSyncables = (items != null) && (items.array.length() > 0);
								}
								else
								{
									if (!response.isSuccess())
										sync.handleErrorResponse(response);
									else
										sync.setError(4099);

									// A 401 reply also posts HTTPAuthenticationFailed with sync as
									// the sender.
									if (response.statusCode == 401)
										otNotificationCenter.Instance().PostNotification(sync, "HTTPAuthenticationFailed");

									hasSyncables = false;
								}
							}
							finally
							{
								response.Dispose();
							}
						}
						else
							hasSyncables = false;

						boolean pullFailure = false;
						int successfulPullCount = 0;

						if (hasSyncables)
						{
							SyncDataStore store = this.dataStore;
							PooledSqliteDatabase database2 = store.database;
							boolean relyOnRemote = false;

							// The whole pull runs inside one transaction; if it cannot begin, the
							// loop does not run, yet endTransaction below is still called.
							if (!database2.beginTransaction())
							{
								LogSyncEvent(4111L, true, "Unable to begin database transaction");
								pullFailure = true;
							}

							while (!cancelToken.cancelled.get() && !pullFailure)
							{
								sync.setError(0);
								JsonArrayList items = sync.cachedRoot.getArray("syncables");
								JsonObjectWrapper error = sync.cachedRoot.getObject("exception");
								ComparableObject syncableItem;

								if (items != null)
								{
									// Example: with 3 syncables, positions 0, 1 and 2 are parsed
									// and the fourth pass gets null, which ends the loop. When
									// only an exception object is present, its parsed message is
									// returned and stops the loop through the failure path below.
									if (sync.retryCount < items.array.length())
										syncableItem = sync.parseSyncable(items.getObjectAt(sync.retryCount++));
									else
										syncableItem = null;
								}
								else if (error != null)
									syncableItem = ManagedDataSync.parseErrorMessage(error);
								else
									syncableItem = null;

								// No more items
								if (syncableItem == null)
									break;

								// Anything that is not a PropertyBag ends the pull: a
								// ServerMessage is queued with its type and message text, and
								// anything else is logged as an invalid server item.
								PropertyBag item = ComparableObject.asType(syncableItem, PropertyBag.class);

								// Report the error and stop
								if (item == null)
								{
									ServerMessage serverError = ComparableObject.asType(syncableItem, ServerMessage.class);
									if (serverError != null)
									{
										MutableText message = new MutableText(serverError.type);
										message.appendString(" => \"");
										message.appendOTString(serverError.message);
										message.appendString("\"");

										queueSyncLog(4103L, new OtString(message), true);
									}
									else
										LogSyncEvent(4102L, true, "Invalid Server Item Encountered");

									pullFailure = true;
									continue;
								}

								// Three statements are prepared with unbound parameters for each
								// item and exposed through fields, so tryInsertItem can bind and
								// step them; each is disposed in its own finally block, in reverse
								// order of opening.
								DisposableHandle2 orderingHandle = database2.rawQuery(String.format("SELECT rowid FROM %1$s WHERE %2$s = ?",
										"__4_process_orderings__", "table_name"), null);
								this.processOrderingCursor = (SqliteRowReader) orderingHandle;
								try
								{
									DisposableHandle2 dependencyHandle = database2.rawQuery(OtString.format("        SELECT %1$s, %2$s         FROM %3$s         WHERE %4$s = ?     ",
											"child_table_name", "parent_referring_column_name",
											"__5_table_to_table_dependencies__", "process_ordering_id").value, null);
									this.dependencyCursor = (SqliteRowReader) dependencyHandle;
									try
									{
										DisposableHandle2 deletedHandle = database2.rawQuery(String.format("SELECT %1$s FROM %2$s WHERE rowid = ?",
												"deleted", "__0_syncable_items__"), null);
										this.deletedCursor = (SqliteRowReader) deletedHandle;
										try
										{
											// Ensure the local table schema needed for the item exists
											if (!ensureTableSchema(sync, item))
											{
												LogSyncEvent(4107L, true, "Invalid Sync Table Version. Upgrade Failed.");
												pullFailure = true;
											}
											else
											{
												AnnotationManager processor = this.itemProcessor;
												if (processor != null)
													processor.markIncomingUserTags(item);

												// Corrupt sync item: skip it
												if ((item.lowestId == -1L) || (item.highestId == -1L))
												{
													LogSyncEvent(4101L, true, "Invalid sync unique ID or sequence number encountered");
													continue;
												}

												// Lookup the local version of the item
												PropertyBag local;
												// An item with row id -1 was created on another
												// device and is found by its syncable id; otherwise
												// the local row is looked up by the row id it
												// carries.
												if (item.getId() == -1L)
													local = this.loadItemBySyncableId(item.lowestId, item.name);
												else
													local = loadItemByRowId(item.getId(), item.name);

												long targetId = (local != null ? local.getId() : -1L);
												boolean hasRowId = (local != null);
												// The local copy is forced to win only when it is
												// dirty, an override marks it LOCAL_WINS, and its
												// cached sync id is 0; all three must hold.
												boolean isDirty = (local != null) && (store.getDirtyCount(local.getId(), local.name) > 0L);
												boolean forceLocal = false;

												if (local != null)
												{
													boolean localOverride = isLocalOverride(local.getId(), local.name);
													boolean noCachedSyncId = (store.getCachedSyncId(local.getId(), local.name) == 0L);
													forceLocal = isDirty && localOverride && noCachedSyncId;
												}

												boolean counted;

												// revision is the value sent for the deleted column,
												// so any value other than 1 is treated as an insert
												// or update, as is a forced local copy; a value of 1
												// goes to the deletion branch.
												if ((item.revision != 1L) || forceLocal)
												{
													if (hasRowId)
													{
														// another device's item (no row id here, -1) updates the row found by its syncable id
														item.putLong(targetId, "id");
														if (!store.validateSyncableItem(item.lowestId, item.getId(), item.name))
														{
															if (insertSyncableItem(item))
																relyOnRemote = true;
															else
																pullFailure = true;
														}

														boolean clearDirty = false;

														if (isDirty)
														{
															boolean localOverride = isLocalOverride(local.getId(), local.name);
															long current = store.getCachedSyncId(local.getId(), local.name);
															long state;

															// When the rows differ and an override exists, the
															// item takes the local values but keeps the server's
															// syncable id and sequence number. Example of the
															// state passed on: revision 1 with cached sync id 0
															// gives -1, a cached sync id of 1 gives 1, anything
															// else 0; store.deleteItem runs only when the state
															// changes.
															if (!local.isEquivalentTo(item) && localOverride)
															{
																// Local wins: keep the local values under the server's ids
																long syncId = item.lowestId;
																long revision = item.revision;
																long sequence = item.highestId;
																item.copyFrom(local);
																item.highestId = sequence;
																item.lowestId = syncId;

																if ((revision == 1L) && (current == 0L))
																	state = -1L;
																else if (current == 1L)
																	state = 1L;
																else
																	state = 0L;
															}
															else
															{
																state = 0L;
																clearDirty = true;
															}

															if (current != state)
																store.deleteItem(item.lowestId, state, false);
														}

														// applyItem is skipped once a failure has been
														// recorded for this item, so a failed syncable
														// insert leaves the row untouched.
														if (!pullFailure && !applyItem(item, relyOnRemote, clearDirty))
															pullFailure = true;
													}
													else
													{
														if (targetId != -1L)
														{
															deleteItem(item.lowestId);

															MutableText message = new MutableText(256);
															message.appendString("Removed Item with IUID ");
															message.appendLong(targetId);
															message.appendString(" to make room for item with SUID ");
															message.appendLong(item.lowestId);
															message.appendString(" and new IUID ");
															message.appendLong(item.getId());
															queueSyncLog(40976L, new OtString(message), true);
														}

														// tryInsertItem runs first because it assigns the
														// row id that insertSyncableItem requires and then
														// uses to set syncable_item_id.
														if (!(tryInsertItem(item) && insertSyncableItem(item)))
															pullFailure = true;
													}
													counted = true;
												}
												else
												{
													// The item was deleted on the server
													counted = (this.lastSuid != item.lowestId);
													this.lastSuid = item.lowestId;

													if (local != null)
													{
														// When the dependency check returns false, the row
														// is kept and only marked through store.deleteItem
														// with state -1 and its syncable record updated;
														// when it returns true, the row is really deleted.
														if (!hasPendingDependencies(local))
														{
															store.deleteItem(item.lowestId, -1L, true);
															canApplyItem(item);
														}
														else
														{
															// The change is recorded before deletion because
															// recordPendingAction reloads the row by its id and
															// would find nothing afterwards.
															this.recordPendingAction(local, 102);
															if (!deleteItem(local.lowestId))
																pullFailure = true;
														}
													}
												}

												// The head is saved with force after every item, so
												// a later failure resumes after the last applied
												// item rather than at the start of the batch.
												if (!pullFailure && !updateCachedSequenceNumber(item.highestId, true))
													pullFailure = true;

												// Clear the current working item to reduce memory usage
												item.name = null;
												ObjectList2 values = item.propertyList;
												if (values != null)
													values.Clear();
												item.lowestId = -1L;
												item.highestId = -1L;
												item.revision = 0L;

												// Counted items lower both the success total and the
												// remaining updates; uncounted duplicate deletions
												// touch neither.
												if (counted)
												{
													successfulPullCount++;
													this.updatesRemaining -= 1L;
												}
											}

											// Update progress if needed
											if (!pullFailure)
											{
												long remaining = this.updatesRemaining;
												double fraction = 1.0;
												// Example: 15 of 30 updates remaining gives a
												// fraction of 0.5, so with a pull share of 75 the
												// reported progress is 37. With none remaining the
												// full pull share is reported.
												if (remaining != 0L)
													fraction = 1.0 - (double) remaining / this.totalUpdatesAtStart;

												IntValue intProgress = new IntValue((int) (fraction * pullProgress));
												SyncManager.getInstance().reportProgress(intProgress, this);
											}

											// The fields are cleared before the finally blocks
											// dispose the statements, so tryInsertItem never sees
											// a disposed statement.
											this.deletedCursor = null;
											this.dependencyCursor = null;
											this.processOrderingCursor = null;
										}
										finally
										{
											if (deletedHandle != null)
												deletedHandle.Dispose();
										}
									}
									finally
									{
										if (dependencyHandle != null)
											dependencyHandle.Dispose();
									}
								}
								finally
								{
									if (orderingHandle != null)
										orderingHandle.Dispose();
								}
							}

							database2.endTransaction();

							// Invalidate the current sync state
							sync.cachedRoot = null;
						}
						else
						{
							// Nothing to pull; move straight to the server's sequence number
							if (sync.errorCode == 0)
							{
								long head = sync.masterSequence;
								if (head != -1L)
									updateCachedSequenceNumber(head, true);
							}
						}

						// Log result of pull operation
						if (successfulPullCount > 0)
						{
							MutableText buffer = new MutableText("Successfully pulled ");
							buffer.appendInt(successfulPullCount);

							if (successfulPullCount == 1)
								buffer.appendString(" item ");
							else
								buffer.appendString(" items ");

							buffer.appendString("from the server");
							queueSyncLog(45058L, new OtString(buffer), false);
						}
						else if (!pullFailure)
						{
							queueSyncLog(45058L, new OtString("Nothing new to pull from the server"), false);
						}

						// An error left on sync by the fetch or the item loop is logged by code
						// and turns the pull into a failure, which skips the push.
						int error = sync.errorCode;
						if (error != 0)
						{
							logSyncErrorCode(error);
							pullFailure = true;
						}

						// Push the local changes unless the server is still ahead
						if (!pullFailure)
						{
							// While the server's master sequence is still above the local head,
							// the pass returns true without pushing, so local changes are only
							// pushed once all pulled updates are in.
							if (masterSequence > this.cachedSequenceNumber)
								result = true;
							else
								result = this.pushDirtyItems(sync, cancelToken);
						}
						else
							result = false;

						// Cancellation overrides any result: the log entry is marked cancelled and
						// false is returned.
						if (cancelToken.cancelled.get())
						{
							LogSyncEvent(1036L, true, "Sync Safely Interrupted.");
							updateSyncLogState("cancelled");

							result = false;
						}
						else if (result)
						{
							long remaining = this.updatesRemaining;

							// Only a fully applied pass marks the log entry a success and
							// recomputes whether any account still has dirty items.
							if (remaining == 0L)
							{
								// Sync finished
								updateSyncLogState("success");

								// Recompute whether any account still has dirty items
								SyncDataStore store = this.dataStore;
								// This account's cached counts are removed, and cacheDirty becomes
								// true only if some other account still holds a nonzero count; the
								// map is shared, so the whole scan runs under CACHE_LOCK.
								synchronized (SyncDataStore.CACHE_LOCK)
								{
									TypedMap cache = SyncDataStore.userCaches;
									cache.remove(store.currentAccount.getPath());
									boolean hasDirty = false;

									for (String key : (Iterable<String>) cache)
									{
										TypedMap counts = (TypedMap) SyncDataStore.userCaches.getValue(key);
										if (counts == null)
											continue;

										for (Long id : (Iterable<Long>) counts)
										{
											if (((Long) counts.getValue(id)).longValue() != 0L)
											{
												hasDirty = true;
												break;
											}
										}
									}
									SyncDataStore.cacheDirty = hasDirty;
								}

								// Refresh the store caches
								store.loadCaches();
							}
							else if (remaining < 0L)
								otLogger.Instance().LogWarning(String.format("Unexpected number of updates remaining for sync: %d", Long.valueOf(this.updatesRemaining)));
						}
						else
						{
							updateSyncLogState("failed");
							this.updatesRemaining = 0L;
							this.totalUpdatesAtStart = 0L;
						}
					}
					else
					{
						// The pass ends without pulling here; the log state is cancelled, locked,
						// offline for status 12298, or failed otherwise.
						if (cancelToken.cancelled.get())
						{
							LogSyncEvent(1036L, false, "Sync Safely Interrupted.");
							updateSyncLogState("cancelled");
						}
						else
						{
							String state = "failed";
							if (isLocked)
								state = "locked";
							else if (sync.systemStatus == 12298)
								state = "offline";

							updateSyncLogState(state);
						}

						// Reset the current sync count so that the UI can reset.
						this.updatesRemaining = 0L;
						this.totalUpdatesAtStart = 0L;
						result = false;
					}
				}
				else
				{
					LogSyncEvent(2063L, true, "Invalid Customer Store.");
					updateSyncLogState("failed");
					this.updatesRemaining = 0L;
					this.totalUpdatesAtStart = 0L;
					result = false;
				}
			}
			else
			{
				if (logId <= 0L)
					LogSyncEvent(4111L, true, "Unable to begin database transaction");
				else
					LogSyncEvent(12304L, true, "App Update Available. Sync Disabled");

				// Marks the sync as failed in the database.
				updateSyncLogState("failed");

				// Reset the current sync count so that the UI can reset.
				this.updatesRemaining = 0L;
				this.totalUpdatesAtStart = 0L;
				result = false;
			}
		}

		// Flush the queued log events into the sync log
		queueingLogs = true;
		PooledSqliteDatabase database = dataStore.database;

		if ((database != null) && (syncLogQueue != null))
		{
			boolean failed;

			if (database.beginTransaction())
			{
				failed = false;

				while (!failed && (syncLogQueue.items.size() > 0))
				{
					SessionState syncEvent = (SessionState) syncLogQueue.getItem(0L);

					if (syncEvent != null)
					{
						SettingsMap values = new SettingsMap();
						values.putId(this.syncLogId, "sync_log_id");
						values.putId(syncEvent.dirty ? 1L : 0L, "event_is_error");
						values.putId(syncEvent.sessionId, "event_code");
						values.putValue("event_message", syncEvent.sessionKey);
						values.putId(syncEvent.startTime, "event_timestamp");

						if (database.Insert("__3b_sync_log_info__", values) != -1L)
						{
							syncLogQueue.removeAt(0L);
							continue;
						}
					}
					failed = true;
				}
			}
			else
				failed = (syncLogQueue.items.size() > 0);

			database.endTransaction();

			if (failed)
				otLogger.Instance().LogWarning("Failed to log queued sync log messages");
		}

		syncLogQueue = null;
		queueingLogs = false;

		// Reset the pending push items on cancel
		if (cancelToken.cancelled.get())
		{
			PropertyBagArray pending = this.pendingItems;
			if (pending != null)
			{
				for (int i = pending.size - 1; i >= 0; --i)
				{
					PropertyBag item = pending.items[i];
				}

				pending.size = 0;
			}
		}

		otLogger.Instance().LogInfo("Safely leaving Sync");
		// Every live listener gets the same change map; it may be null when no item changed during
		// the pass.
		synchronized (lock)
		{
			// Send the changes to all listeners
			for (ManagedDataContext context : (ArrayList<ManagedDataContext>) listeners.getLiveObjects().items)
			{
				context.evictObjects(pendingNotifications);
			}
		}

		OtString notificationData = new OtString(this.databaseName);
		otNotificationCenter.Instance().PostNotification(null, "ManagedDataUpdatedOnOtherThread", notificationData);
		otNotificationCenter.Instance().PostNotification(null, "SyncDidFinishOnOtherThread", this.pendingNotifications);
		this.pendingNotifications = null;

		// Returning here skips the finished notification and leaves syncLogId set, so the next
		// call continues the same log entry instead of creating a new one.
		if ((this.updatesRemaining != 0L) && !cancelToken.cancelled.get() && !this.stopRequested)
			return result;

		otNotificationCenter.Instance().PostNotification(this, "ManagedDataSyncClientFinishedSync", notificationData);

		syncLogId = -1L;
		return result;
	}

	/**
	 * Adds an ItemState for the item to the change map under the data set name, with count set to
	 * the given code and target set to the row reloaded from the database. Nothing is added for a
	 * negative id, a null table, or a row that can no longer be loaded.
	 */
	public final void recordPendingAction(PropertyBag item, int replaced)
	{
		long id = item.getId();
		String key = item.name;

		// Nothing to do
		if ((id < 0L) || (key == null))
			return;

		// Collect a list of active items for later change notification
		if (this.pendingNotifications == null)
			this.pendingNotifications = new TypedMap(ObjectList2.class);

		ObjectList2 buffer = (ObjectList2) this.pendingNotifications.getValue(this.managedDataSetName.value);

		if (buffer == null)
		{
			buffer = new ObjectList2(ItemState.class);
			this.pendingNotifications.put(this.managedDataSetName.value, buffer);
		}

		PropertyBag saved = this.loadItemByRowId(id, key);

		if (saved != null)
		{
			ItemState pushTarget = new ItemState();
			pushTarget.count = replaced;
			pushTarget.target = saved;

			buffer.addItem(pushTarget);
		}
	}

	/**
	 * Returns null for a null table, a failed query, a failed bind or no matching row. Otherwise
	 * the result carries the table name, the given id, every other column except syncable_item_id,
	 * and the syncable id and sequence number filled in by loadSequenceNumbers.
	 */
	public final PropertyBag loadItemByRowId(long id, String table)
	{
		PropertyBag value = null;

		// Nothing to do
		if (table == null)
			return value;

		String query = String.format("SELECT * FROM %1$s WHERE rowid = ?", table);

		DisposableHandle2 handle = this.dataStore.database.rawQuery(query, null);
		if (handle == null)
			return value;

		try
		{
			SqliteRowReader row = (SqliteRowReader) handle;
			if (row.getDatabaseHandle().bindLong(1, id) && row.hasRow())
			{
				// Allocate the dynamic object and return the result
				value = new PropertyBag();
				value.name = table;
				value.putLong(id, "id");

				// Add the values from the row
				long columnCount = row.getColumnCount();

				// A table that has only one column yields an item with just its name and id, and
				// its sequence numbers are not loaded.
				if (columnCount > 1L)
				{
					for (int column = 0; column < columnCount; ++column)
					{
						String columnName = (String) ((ObjectArray) row.columnNamesHolder.get()).elements[column];

						// The id columns are ignored
						if ((columnName == null) || (columnName == "id") || (StringUtils.equals(columnName, "id"))
								|| (columnName == "syncable_item_id") || (StringUtils.equals(columnName, "syncable_item_id"))
								)
							continue;

						bindColumn(column, columnName, value, row);
					}

					loadSequenceNumbers(value);
				}
			}
		}
		finally
		{
			handle.Dispose();
		}
		return value;
	}

	/**
	 * Works like loadItemByRowId but matches syncable_item_id; the id column is not skipped here,
	 * so the item's id comes from the row itself.
	 */
	public final PropertyBag loadItemBySyncableId(long syncableId, String table)
	{
		PropertyBag value = null;

		// Nothing to do
		if (table == null)
			return value;

		String query = String.format("SELECT * FROM %1$s WHERE %2$s = ?", table, "syncable_item_id");

		DisposableHandle2 handle = this.dataStore.database.rawQuery(query, null);
		if (handle == null)
			return value;

		try
		{
			SqliteRowReader row = (SqliteRowReader) handle;
			if (row.getDatabaseHandle().bindLong(1, syncableId) && row.hasRow())
			{
				// Allocate the dynamic object and return the result
				value = new PropertyBag();
				value.name = table;

				// Add the values from the row
				long columnCount = row.getColumnCount();

				if (columnCount > 1L)
				{
					for (int column = 0; column < columnCount; ++column)
					{
						String columnName = (String) ((ObjectArray) row.columnNamesHolder.get()).elements[column];

						// The syncable id column is ignored
						if ((columnName == null) || (columnName == "syncable_item_id") || (StringUtils.equals(columnName, "syncable_item_id")))
							continue;

						bindColumn(column, columnName, value, row);
					}

					loadSequenceNumbers(value);
				}
			}
		}
		finally
		{
			handle.Dispose();
		}
		return value;
	}

	/**
	 * The IStatusLogger entry point; it forwards to queueSyncLog and always reports success.
	 */
	@Override
	public final boolean LogSyncEvent(long code, boolean error, String text)
	{
		queueSyncLog(code, new OtString(text), error);
		return true;
	}

	/**
	 * collectReferringTable yields the item's table and row id; the syncable record is removed
	 * first, and the result is true only when that delete and the removal of the data row both
	 * succeed.
	 */
	public final boolean deleteItem(long id)
	{
		MutableText text = new MutableText();
		LongValue rowId = new LongValue();
		SyncDataStore store = this.dataStore;
		boolean result = false;

		if (store.collectReferringTable(id, text, rowId))
		{
			ItemList args = PathBuilderUtils.newLongValue(id);
			PooledSqliteDatabase database = store.database;
			OtString query = OtString.format("        DELETE FROM %1$s         WHERE %2$s = ?     ", "__0_syncable_items__", "id");

			if (database.executeStatement(query.value, args) && store.deleteRow(rowId.value, text.buffer.toString()))
				result = true;
		}

		return result;
	}

	/**
	 * Copies only properties whose label is a column of the item's table, skipping id; nulls stay
	 * null and every other value is written as text, leaving conversion to SQLite's column
	 * affinity. With setSyncId, syncable_item_id is set to the item's syncable id.
	 */
	public final void copyItemValues(SettingsMap values, PropertyBag item, boolean setSyncId)
	{
		PooledSqliteDatabase database2 = this.dataStore.database;
		ObjectList columns = database2 != null ? database2.getTableColumns(item.name) : null;

		if (columns == null)
			return;

		int count = item.getPropertyCount();
		for (int i = 0; i < count; ++i)
		{
			DynamicValue entry = item.getPropertyAt(i);

			if (entry == null)
				continue;

			OtString key = new OtString(entry.label);

			if (key.equalsWithCase("id", true))
				continue;

			if (!columns.containsItem(key))
				continue;

			if (entry.isNull())
				values.putNull(key.value);
			else
			{
				String value = entry.getString();
				values.putText(key.value, value);
			}
		}

		if (setSyncId)
			values.putId(item.lowestId, "syncable_item_id");
	}

	/**
	 * Joins the syncable record to the item's row by syncable_item_id. Example: row 7 with
	 * syncable_item_id 42, whose record has sequence number 90, gives 42 and 90; a missing record
	 * or a failed query sets both to -1.
	 */
	public final void loadSequenceNumbers(PropertyBag value)
	{
		boolean acquired = false;
		String query = String.format
				(
						"        " +
								"SELECT %1$s.%2$s, %1$s.%3$s         " +
								"FROM %1$s, %4$s ON %1$s.%2$s = %4$s.%5$s         " +
								"WHERE %4$s.%6$s = ?     ",

								"__0_syncable_items__",
								"id",
								"sequence_number",
								value.name,
								"syncable_item_id",
								"id"
						);

		DisposableHandle2 handle = this.dataStore.database.rawQuery(query, null);
		if (handle != null)
		{
			try
			{
				SqliteRowReader results = (SqliteRowReader) handle;
				if (results.getDatabaseHandle().bindLong(1, value.getId()) && results.hasRow() && (results.getColumnCount() == 2L))
				{
					long lowestId = results.readLong(0);
					long highestId = results.readLong(1);
					value.lowestId = lowestId;
					value.highestId = highestId;
					acquired = true;
				}
			}
			finally
			{
				handle.Dispose();
			}
		}

		if (!acquired)
		{
			value.lowestId = -1L;
			value.highestId = -1L;
		}
	}

	/**
	 * Restores deleted parents, then, for mapping tables, removes a row with the same value pair,
	 * and finally inserts the item. It returns true only when the insert succeeds; a failed parent
	 * restore or delete stops it before inserting.
	 */
	public final boolean tryInsertItem(PropertyBag item)
	{
		SqliteRowReader orderings = this.processOrderingCursor;
		SyncDataStore store = this.dataStore;
		boolean canTryInsert = true;

		if (orderings != null && orderings.isStatementOpen())
		{
			// The ordering statement is bound to the item's table; each dependency row then names
			// a table and the item property holding the referenced row id.
			this.processOrderingCursor.getDatabaseHandle().bindString(1, item.name);

			if (this.processOrderingCursor.hasRow())
			{
				long processOrderingId = this.processOrderingCursor.readLong(0);
				SqliteRowReader dependencies = this.dependencyCursor;

				if (dependencies != null && dependencies.isStatementOpen())
				{
					this.dependencyCursor.getDatabaseHandle().bindLong(1, processOrderingId);

					while (this.dependencyCursor.hasRow())
					{
						OtString table = this.dependencyCursor.readString(0);
						OtString parentColumn = this.dependencyCursor.readString(1);

						if (table == null || parentColumn == null)
							continue;

						DynamicValue parent = item.findProperty(parentColumn.value);
						if (parent == null)
							continue;

						long parentId = parent.getLong();
						String query = String.format("SELECT %1$s FROM %2$s WHERE rowid = ?", "syncable_item_id", table.value);

						PooledSqliteDatabase database2 = store.database;
						DisposableHandle2 handle = database2.rawQuery(query, null);
						if (handle == null)
							continue;

						try
						{
							SqliteRowReader results = (SqliteRowReader) handle;
							if (results.getDatabaseHandle().bindLong(1, parentId) && results.hasRow())
							{
								// Restore a parent item that was marked deleted
								SqliteRowReader deleted = this.deletedCursor;
								if ((deleted != null) && (deleted.isStatementOpen()))
								{
									long syncId = results.readLong(0);
									this.deletedCursor.getDatabaseHandle().bindLong(1, syncId);

									// A referenced row whose syncable record is marked deleted
									// gets the mark cleared and its dirty flag removed, so the
									// inserted child does not refer to a deleted row; a failure
									// here blocks the insert.
									if ((this.deletedCursor.hasRow()) && (this.deletedCursor.readLong(0) == 1L))
									{
										SettingsMap values = new SettingsMap();
										values.putId(0L, "deleted");

										if ((database2.update("__0_syncable_items__", values, " WHERE rowid = ? ", ItemList.fromId(syncId)) != 1L) || (!store.clearDirtyFlag(parentId, table.value)))
											canTryInsert = false;
									}
								}
							}
						}
						finally
						{
							handle.Dispose();
						}
					}
				}
			}
		}

		if (canTryInsert)
		{
			ItemList args = new ItemList();
			args.addString(item.name);

			PooledSqliteDatabase database = store.database;
			OtString query = OtString.format("        SELECT *         FROM %1$s         WHERE %2$s = ?     ",
					"__2_mapping_tables__", "table_name");

			boolean deleteFailed = false;
			DisposableHandle2 handle = database.rawQuery(query.value, args);
			if (handle != null)
			{
				try
				{
					// For mapping tables, replace an existing row with the same two values
					if (((SqliteRowReader) handle).hasRow())
					{
						MutableText buffer = new MutableText("SELECT rowid FROM ");
						buffer.appendString(item.name);
						buffer.appendString(" WHERE ");

						int count = item.getPropertyCount();
						int matched = 0;
						ItemList matchArgs = new ItemList();
						for (int i = 0; i < count; i++)
						{
							DynamicValue entry = item.getPropertyAt(i);
							if (entry != null && entry.label != null && entry.getString() != null)
							{
								String label = entry.label;
								if (label != "id" && !StringUtils.equals(label, "id"))
								{
									if (matched > 0)
										buffer.appendString(" AND ");
									buffer.appendString(entry.label);
									buffer.appendString(" = ?");
									matchArgs.addString(entry.getString());
									matched++;
								}
							}
						}

						if (matched == 2)
						{
							DisposableHandle2 rowHandle = database.rawQuery(new OtString(buffer).value, matchArgs);
							if (rowHandle != null)
							{
								try
								{
									SqliteRowReader row = (SqliteRowReader) rowHandle;
									if (row.hasRow() && row.isValidColumn(0))
									{
										long itemId = row.readLong(0);

										MutableText delete = new MutableText("DELETE FROM ");
										delete.appendString(item.name);
										delete.appendString(" WHERE rowid = ?");

										ItemList deleteArgs = new ItemList();
										deleteArgs.addId(itemId);

										boolean deleted = database.executeStatement(new OtString(delete).value, deleteArgs);
										deleteFailed = !deleted;

										if (deleted)
										{
											delete = new MutableText("DELETE FROM ");
											delete.appendString("__1_dirty_items__");
											delete.appendString(" WHERE ");
											delete.appendString("iuid_fk");
											delete.appendString(" == ? AND ");
											delete.appendString("referring_table");
											delete.appendString(" == ? ");

											deleteArgs = new ItemList();
											deleteArgs.addId(itemId);
											deleteArgs.addString(item.name);

											database.executeStatement(new OtString(delete).value, deleteArgs);
										}
									}
								}
								finally
								{
									rowHandle.Dispose();
								}
							}
						}
					}
				}
				finally
				{
					handle.Dispose();
				}
			}

			if (!deleteFailed && store.tableExists(item.name))
			{
				// another device's item has no row id here (-1): it gets a new one, as a row made here does
				if (item.getId() == -1L)
					item.putLong(ManagedDataContext.nextIuid(), "id");
				SettingsMap values = new SettingsMap();
				values.putId(item.getId(), "id");
				this.copyItemValues(values, item, true);

				if (store.database.Insert(item.name, values) != -1L)
				{
					this.recordPendingAction(item, 103);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the process ordering in which the item's table is a child and counts rows of that
	 * ordering's table whose parent column equals the row id found for the item's syncable id. It
	 * returns false only when such a count is above zero; no ordering or dependency row gives
	 * true.
	 */
	public final boolean hasPendingDependencies(PropertyBag item)
	{
		ItemList args = new ItemList();
		args.addString(item.name);

		SyncDataStore store = this.dataStore;
		PooledSqliteDatabase database = store.database;

		OtString query0 = OtString.format("        SELECT %1$s, %2$s         FROM %3$s         WHERE rowid = (SELECT %4$s                        FROM %5$s                        WHERE %6$s = ?                         )     ",
				"id", "table_name", "__4_process_orderings__", "process_ordering_id",
				"__5_table_to_table_dependencies__", "child_table_name");

		DisposableHandle2 handle = database.rawQuery(query0.value, args);

		// True unless a child row still refers to this item
		boolean noDependencies = true;

		if (handle != null)
		{
			try
			{
				SqliteRowReader cursor = (SqliteRowReader) handle;
				if (cursor.hasRow())
				{
					long processId = cursor.readLong(0);
					OtString table = cursor.readString(1);

					// Check the dependencies
					ItemList dependencyArgs = new ItemList();
					dependencyArgs.addId(processId);
					dependencyArgs.addString(item.name);

					OtString query = OtString.format("        SELECT %1$s         FROM %2$s         WHERE %3$s = ? AND %4$s = ?     ",
							"parent_referring_column_name", "__5_table_to_table_dependencies__", "process_ordering_id",
							"child_table_name");

					DisposableHandle2 dependencyQuery = database.rawQuery(query.value, dependencyArgs);
					if (dependencyQuery != null)
					{
						try
						{
							SqliteRowReader dependencies = (SqliteRowReader) dependencyQuery;
							if (dependencies.hasRow())
							{
								// Check if any dependent rows exist
								OtString parent = dependencies.readString(0);
								MutableText buffer = new MutableText();
								buffer.appendString("SELECT COUNT(*) FROM ");
								buffer.appendOTString(table);
								buffer.appendString(" WHERE ");
								buffer.appendOTString(parent);
								buffer.appendString(" = ? ");

								ItemList countArgs = new ItemList();
								countArgs.addId(store.findRowId(item.lowestId, item.name));

								DisposableHandle2 count = database.rawQuery(new OtString(buffer).value, countArgs);
								if (count != null)
								{
									try
									{
										SqliteRowReader counter = (SqliteRowReader) count;
										if (counter.hasRow() && (counter.readLong(0) > 0L))
											noDependencies = false;
									}
									finally
									{
										count.Dispose();
									}
								}
							}
						}
						finally
						{
							dependencyQuery.Dispose();
						}
					}
				}
			}
			finally
			{
				handle.Dispose();
			}
		}
		return noDependencies;
	}

	/**
	 * Logs each known code with its own message and any other code as a generic update failure;
	 * every entry is flagged as an error.
	 */
	public final void logSyncErrorCode(int errorCode)
	{
		if (errorCode == 27)
			LogSyncEvent(errorCode, true, "Invalid Authentication");

		else if (errorCode == 4099)
			LogSyncEvent(errorCode, true, "Server response appears invalid.");

		else if (errorCode == 22)
			LogSyncEvent(errorCode, true, "No Network connection.");

		else if (errorCode == 23)
			LogSyncEvent(errorCode, true, "Sync Server Down.");

		else if (errorCode == 28)
			LogSyncEvent(errorCode, true, "Internal Error With Sync Server: 500.");
		else
			LogSyncEvent(errorCode, true, "Sync Update failed.");
	}

	/**
	 * Writes the state into the log row named by syncLogId; an error is logged when no transaction
	 * can begin or no row is updated, as happens when syncLogId is -1 or 0.
	 */
	public final void updateSyncLogState(String state)
	{
		// Update the state of the current sync log entry
		SettingsMap values = new SettingsMap();
		values.putText("sync_state", state);

		MutableText buffer = new MutableText(" WHERE ");
		buffer.appendString("id");
		buffer.appendString(" == ?");

		ItemList conditions = new ItemList();
		conditions.addId(this.syncLogId);

		PooledSqliteDatabase database = this.dataStore.database;

		if (!database.beginTransaction() || (database.update("__3a_sync_log__", values, (new OtString(buffer)).value, conditions) <= 0L))
			otLogger.Instance().LogError(String.format("Unable to mark sync log with result: '%1$s'", state));

		database.endTransaction();
	}

	/**
	 * Requires a table name, a row id and a syncable id. Inserts the syncable record with the
	 * item's revision in its deleted column, then writes the syncable id into the item's row; the
	 * result is true only when that update touches exactly one row, and a duplicate syncable id
	 * fails at the insert.
	 */
	public final boolean insertSyncableItem(PropertyBag item)
	{
		boolean result = false;

		do
		{
			if ((item.name == null) || (item.getId() == -1L) || (item.lowestId == -1L))
				break;

			SettingsMap values = new SettingsMap();
			values.putId(item.lowestId, "id");
			values.putId(item.highestId, "sequence_number");
			values.putText("referring_table", item.name);
			values.putId(item.revision, "deleted");

			PooledSqliteDatabase database = this.dataStore.database;
			if (database.Insert("__0_syncable_items__", values) == -1L)
				break;

			// Update the syncable id of the item
			values = new SettingsMap();
			values.putId(item.lowestId, "syncable_item_id");
			OtString condition = new OtString(" WHERE id = ? ");
			ItemList args = new ItemList();
			args.addId(item.getId());

			result = (database.update(item.name, values, condition.value, args) == 1L);
		}
		while (false);

		return result;
	}

	/**
	 * Collects up to five dirty rows per pass, walking tables in process-ordering order, and posts
	 * each one; the loop repeats until a pass finds nothing or an error or stop ends it. It
	 * returns false when any push failed or rows were left unpushed.
	 */
	public final boolean pushDirtyItems(ManagedDataSync sync, CancelToken cancelToken)
	{
		// Query for all dirty items
		this.pushPending = (this.pushRemaining = countDirtyItems()) > 0L;

		boolean failed = false;
		int pushedCount = 0;
		boolean lockReleased = false;

		while (this.pushPending)
		{
			if (!failed && !cancelToken.cancelled.get())
			{
				// Reset the batch of items to push
				PropertyBagArray pending = this.pendingItems;
				// Resetting the size reuses the array, so entries from the previous batch are
				// overwritten rather than pushed again.
				if (pending == null)
					this.pendingItems = new PropertyBagArray();
				else
				{
					for (int i = pending.size - 1; i >= 0; i--)
					{
						PropertyBag item = pending.items[i];
					}
					pending.size = 0;
				}

				SyncDataStore store = this.dataStore;
				PooledSqliteDatabase database = store.database;
				boolean inTransaction = database.beginTransaction();
				AtomicBoolean cancelled = cancelToken.cancelled;
				boolean collected = false;

				// Without a transaction nothing is collected, and the loop falls through to end
				// pushing and release the server lock.
				if (!inTransaction)
				{
					database.endTransaction();
				}
				else
				{
					OtString query = OtString.format("        SELECT %1$s         FROM %2$s         ORDER BY rowid     ",
							"table_name", "__4_process_orderings__");

					DisposableHandle2 handle = database.rawQuery(query.value, null);
					if (handle != null)
					{
						try
						{
							boolean finished = false;
							boolean moreRows = false;

							// Collect up to five dirty items, table by table in processing order
							while (!finished)
							{
								if (cancelled.get())
									break;

								SqliteRowReader tables = (SqliteRowReader) handle;
								if (!tables.hasRow())
								{
									if (finished && moreRows)
										break;

									this.pushPending = false;
									break;
								}

								OtString tableName = tables.readString(0);
								if (tableName == null)
									continue;

								ItemList args = new ItemList();
								args.addItem(tableName);

								DisposableHandle2 dirtyHandle = database.rawQuery(OtString.format("        SELECT *         FROM %1$s         WHERE %2$s > 0 AND %3$s = ?    ",
										"__1_dirty_items__", "dirty", "referring_table").value, args);
								if (dirtyHandle == null)
									continue;

								try
								{
									SqliteRowReader dirty = (SqliteRowReader) dirtyHandle;
									if (!dirty.isValidColumn(1) || !dirty.isValidColumn(3))
										continue;

									while (!finished && dirty.hasRow())
									{
										long itemId = dirty.readLong(1);
										OtString table = dirty.readString(3);
										PropertyBag item = this.loadItemByRowId(itemId, table.value);

										if (item != null)
										{
											// The value from getCachedSyncId becomes the item's
											// revision, which is sent as its deleted field.
											item.revision = store.getCachedSyncId(itemId, table.value);

											// Sanitize the start and end phrases of annotation locations
											AnnotationManager processor = this.itemProcessor;
											// Annotation location phrases are replaced by their
											// truncated form only when truncation changes them.
											if ((processor != null) && ((item.name == AnnotationLocation.TableName().value) ||
													(StringUtils.equals(item.name, AnnotationLocation.TableName().value))))
											{
												DynamicValue value = item.findProperty("start_phrase");

												if (value != null)
												{
													OtString phrase = new OtString(value.getString());
													OtString truncated = AnnotationLocation.truncatePhrase(phrase);
													if (!phrase.equalsIgnoreCase(truncated))
														value.setString(truncated.value);
												}

												value = item.findProperty("end_phrase");

												if (value != null)
												{
													OtString phrase = new OtString(value.getString());
													OtString truncated = AnnotationLocation.truncatePhrase(phrase);
													if (!phrase.equalsIgnoreCase(truncated))
														value.setString(truncated.value);
												}
											}

											// Append the item, growing the list if needed
											PropertyBagArray list = this.pendingItems;
											int capacity = list.capacity;
											int count = list.size;
											// The array grows ten slots at a time. Example: a full
											// capacity of 10 grows to 20 before the eleventh item
											// is added.
											if (capacity < count + 1)
											{
												capacity += 10;
												list.capacity = capacity;
												PropertyBag[] grown = new PropertyBag[capacity];
												ComparableObject.arrcpy(grown, list.items, count);
												list.items = grown;
											}
											PropertyBag[] items = list.items;
											int index = list.size;
											items[index] = item;
											list.size = index + 1;

											collected = true;
										}
										else
										{
											// Remove the dirty entry of an item that no longer exists
											MutableText buffer = new MutableText(1024);
											buffer.appendString("DELETE FROM ");
											buffer.appendString("__1_dirty_items__");
											buffer.appendString(" WHERE ");
											buffer.appendString("id");
											buffer.appendString(" == ?");

											ItemList conditions = new ItemList();
											conditions.addId(dirty.readLong(0));

											if (database.executeStatement((new OtString(buffer)).value, conditions))
												--this.pushRemaining;
										}

										// Reaching five items ends collection for this pass;
										// moreRows records whether the current table still had
										// dirty rows.
										if (this.pendingItems.size >= 5)
											finished = true;
									}

									if (finished)
										moreRows = dirty.hasRow();
								}
								finally
								{
									dirtyHandle.Dispose();
								}
							}
						}
						finally
						{
							handle.Dispose();
						}
					}

					database.endTransaction();
				}

				// Push the collected items
				if (collected)
				{
					int count = this.pendingItems.size;

					double currentProgress = this.pullProgress;
					// Example: 2 of 10 pushed with shares 75 and 25 reports 2 / 10 × 25 + 75 = 80.
					int progress = (int) ((double) pushedCount / this.pushRemaining * this.pushProgress + currentProgress);
					IntValue intProgress = new IntValue(progress);
					SyncManager.getInstance().reportProgress(intProgress, this);

					for (int index = 0; !failed && !cancelled.get() && (index < count); ++index)
					{
						PropertyBagArray list = this.pendingItems;
						PropertyBag item;
						if (index < list.size)
							item = list.items[index];
						else
							item = null;

						// The last expected push releases the server lock
						boolean finalPush = (pushedCount == this.pushRemaining - 1L);

						// A deleted row for which the dependency check returns true is sent with
						// revision 0 instead of 1.
						if ((item.revision == 1L) && (!this.hasPendingDependencies(item)))
							item.revision = 0L;

						// Build and send the push request
						JsonObjectWrapper request = new JsonObjectWrapper();
						sync.setError(0);
						LongValue customer = sync.getCustomer();
						ComparableObject syncableItem;

						if (customer == null)
						{
							sync.setError(4099);
							syncableItem = null;
						}
						else
						{
							String deviceId = otDevice.getInstance().getDeviceId();
							otDevice.getInstance().getModel();
							String deviceModel = Build.MODEL;
							otDevice.getInstance().getOsVersion();
							String deviceOs = Build.VERSION.RELEASE;
							long sequence = item.highestId;

							if (deviceId != null)
								request.putString("device_id", deviceId);
							if (deviceModel != null)
								request.putString("device_model", deviceModel);
							if (deviceOs != null)
								request.putString("device_os", deviceOs);

							request.putInt(ManagedDataSync.getProtocolVersion(), "sync_client_protocol_version");
							request.putString("managed_data_set", sync.dataSetName.value);
							request.putString("table_name", item.name);
							request.putLong(item.revision, "deleted");
							request.putLong(item.lowestId, "id");
							request.putLong(customer.value, "customer_id");
							request.putLong(sequence, "sequence_number");

							JsonObjectWrapper datum = new JsonObjectWrapper();
							int propertyCount = item.getPropertyCount();
							for (int i = 0; i < propertyCount; i++)
							{
								DynamicValue entry = item.getPropertyAt(i);
								if (entry == null || entry.isNull())
									continue;

								String label = entry.label;
								if (label == "syncable_item_id" || StringUtils.equals(label, "syncable_item_id"))
									continue;

								// The local id is sent as the client id
								String key;
								// The local id is sent as client_id, and syncable_item_id and null
								// values are left out of the datum. Type codes 1 and 2 become
								// numbers, 3 and 4 strings, and 5 a JSON null.
								if (entry.label != "id" && !StringUtils.equals(entry.label, "id"))
									key = entry.label;
								else
									key = "client_id";

								switch (entry.type)
								{
								case 1:
									datum.putLong(entry.getLong(), key);
									break;
								case 2:
									datum.putDouble(key, entry.getDouble());
									break;
								case 3:
									datum.putString(key, entry.getString());
									break;
								case 4:
									datum.putString(key, entry.getString());
									break;
								case 5:
									datum.putValue(key, JsonScalarValue.NULL);
									break;
								default:
									break;
								}
							}
							request.putObject("datum", datum);

							MutableText url = new MutableText(UrlBuilder2.buildUrl("sync.", "app-vendor.example", "/syncables/syncitem.json"));
							if (finalPush)
								url.appendFormat("?release_lock=true&sync_client_protocol_version=%1$d", ManagedDataSync.getProtocolVersion());
							else
								url.appendFormat("?sync_client_protocol_version=%1$d", ManagedDataSync.getProtocolVersion());

							MelvoVioAuthHeaders post = new MelvoVioAuthHeaders(HttpMethod.POST, url.buffer.toString(), 1);
							post.addHeader("Accept", "application/json");
							post.applyRequest(JsonBody.fromValue(request));

							ApiClient client = sync.httpClient;
							HttpResponse response = client.sendSync(post, CancelToken.INSTANCE);

							try
							{
								JsonObjectWrapper json = ComparableObject.asType(response.getJson(), JsonObjectWrapper.class);
								if ((json != null) && response.isSuccess())
								{
									sync.setError(0);

									JsonObjectWrapper syncable = json.getObject("syncable");
									if (syncable != null)
										syncableItem = sync.parseSyncable(syncable);
									else
									{
										JsonObjectWrapper error = json.getObject("exception");
										if (error != null)
											syncableItem = ManagedDataSync.parseErrorMessage(error);
										else
											syncableItem = null;
									}

									if (syncableItem != null && syncableItem instanceof PropertyBag)
									{
										// Keep the local row id on the returned item
										PropertyBag returned = ComparableObject.asType(syncableItem, PropertyBag.class);
										// When the returned item has no row id, the local id is
										// copied onto it so that the updates below hit the same
										// row.
										if (returned != null && returned.getId() == -1L)
											returned.putLong(item.getId(), "id");
									}
									else if (syncableItem != null)
									{
										boolean isServerError = syncableItem instanceof ServerMessage;
									}
								}
								else
								{
									sync.handleErrorResponse(response);
									syncableItem = null;
								}
							}
							finally
							{
								response.Dispose();
							}
						}

						PropertyBag refItem = ComparableObject.asType(syncableItem, PropertyBag.class);

						if (refItem != null)
						{
							if (this.ensureTableSchema(sync, refItem))
							{
								int error = sync.errorCode;

								// Save effects of successful item push
								if ((error == 0) && (refItem.lowestId != -1L))
								{
									// A push is accepted only when the server returns a sequence
									// number above the one the item carried; otherwise it is
									// logged as an invalid syncable and pushing stops.
									if (refItem.highestId > item.highestId)
									{
										++pushedCount;
										PooledSqliteDatabase database2 = store.database;
										boolean began = database2.beginTransaction();

										if (began && canApplyItem(refItem))
										{
											// A returned item with revision 1 is deleted locally;
											// any other value clears the dirty flag and updates
											// the syncable record through store.deleteItem.
											if (refItem.revision == 1L)
											{
												deleteItem(refItem.lowestId);
											}
											else
											{
												store.clearDirtyFlag(refItem.getId(), refItem.name);
												store.deleteItem(refItem.lowestId, (int) refItem.revision, false);
											}
											// The head is saved without force, so it only advances
											// when the returned sequence number directly follows
											// the cached one.
											updateCachedSequenceNumber(refItem.highestId, false);
										}
										else
										{
											if (!began)
												LogSyncEvent(4111L, true, "Failed to begin transaction");
											else
												LogSyncEvent(4111L, true, "Failed to set item syncId and sequence number");

											failed = true;
										}
										database2.endTransaction();
									}
									else
									{
										LogSyncEvent(4101L, true, "Invalid Syncable Encountered");
										this.pushPending = false;
										failed = true;
									}
								}
								else if (error != 0)
								{
									logSyncErrorCode(error);
									this.pushPending = false;
									failed = true;
								}
							}
							else
							{
								// Table schema is mismatched and upgrade failed
								LogSyncEvent(4107L, true, "Invalid Sync Table Version. Upgrade Failed.");
								failed = true;
							}

							if (!failed)
							{
								double pull = this.pullProgress;
								int progress1 = (int) ((double) pushedCount / this.pushRemaining * this.pushProgress + pull);
								IntValue intProgress1 = new IntValue(progress1);
								SyncManager.getInstance().reportProgress(intProgress1, this);
							}

							// Report a sequence number mismatch if needed
							if ((Boolean) refItem.flagList.getValue("SequenceNumberMismatchException"))
								LogSyncEvent(4110L, false, String.format("Invalid Sequence Number encountered. Fixed in place for item %1$s::%2$d::%3$d.",
										refItem.name, Long.valueOf(refItem.lowestId), Long.valueOf(refItem.getId())));

							// The lock counts as released only when the request carrying
							// release_lock received an item back.
							lockReleased = finalPush;
						}
						else if (syncableItem instanceof ServerMessage)
						{
							ServerMessage serverError = (ServerMessage) syncableItem;
							MutableText buffer = new MutableText(serverError.type);
							buffer.appendString(" => \"");
							buffer.appendOTString(serverError.message);
							buffer.appendString("\"");

							queueSyncLog(4103L, new OtString(buffer), true);

							this.pushPending = false;
							failed = true;
						}
						else
						{
							// Unexpected server response
							LogSyncEvent(4102L, true, "Invalid Server Response");

							this.pushPending = false;
							failed = true;
						}

						if (failed)
							otLogger.Instance().LogWarning(String.format("Sync breaking out of push loop on error - %1$d of %2$d pushed",
									Integer.valueOf(index), Integer.valueOf(count)));
						else if (cancelled.get())
							otLogger.Instance().LogInfo(String.format("Sync breaking out of push loop on cancel - %1$d of %2$d pushed",
									Integer.valueOf(index), Integer.valueOf(count)));
					}

					if (this.stopRequested)
						this.pushPending = false;

					// After a batch the loop collects the next one; failure, cancel or stop end it
					// on the following pass.
					continue;
				}
			}

			// Nothing more to push
			this.pushPending = false;
			// Reached when a pass collected nothing, failed or was cancelled; pushing ends and the
			// server lock is released, and the result is recorded so it is not released again
			// below.
			lockReleased = sync.releaseLock();
		}

		if (!failed)
		{
			// Log sync completion event
			if (pushedCount > 0)
			{
				MutableText buffer = new MutableText("Successfully pushed ");
				buffer.appendInt(pushedCount);

				if (pushedCount == 1)
					buffer.appendString(" item ");
				else
					buffer.appendString(" items ");

				buffer.appendString("to the server");
				queueSyncLog(45059L, new OtString(buffer), false);
			}
			else
				queueSyncLog(45059L, new OtString("Nothing new to push to the server"), false);

			long pushed = pushedCount;
			// Example: 7 rows with 5 pushed and no further batch logs "2 items remain" as error
			// 4109 and makes the push fail; 7 of 7 reports full progress.
			if (pushed == this.pushRemaining)
			{
				IntValue intProgress = new IntValue(100);
				SyncManager.getInstance().reportProgress(intProgress, this);
			}
			else if (!this.pushPending)
			{
				MutableText buffer = new MutableText();
				long remaining = this.pushRemaining - pushed;
				buffer.appendLong(remaining);

				if (remaining == 1L)
					buffer.appendString(" item remains ");
				else
					buffer.appendString(" items remain ");

				buffer.appendString("to be pushed. Something went wrong.");
				queueSyncLog(4109L, new OtString(buffer), true);

				failed = true;
			}
		}

		if (failed)
			this.pushPending = false;

		// Release the server lock if the final push did not
		if (!this.pushPending && !lockReleased)
			sync.releaseLock();

		this.pushRemaining = 0L;
		return !failed;
	}

	/**
	 * Reads the sequence_number column of row id 1 into cachedSequenceNumber; false when no
	 * transaction can begin or the row is missing, leaving the cached value unchanged.
	 */
	public final boolean loadSyncHead()
	{
		PooledSqliteDatabase database = this.dataStore.database;

		boolean result = false;
		if (database.beginTransaction())
		{
			OtString query = OtString.format("        SELECT *        FROM %1$s         WHERE %2$s = 1     ",
					"__0_syncable_items__", "id");

			DisposableHandle2 handle = database.rawQuery(query.value, null);
			if (handle != null)
			{
				try
				{
					SqliteRowReader cursor = (SqliteRowReader) handle;
					if (cursor.hasRow() && cursor.isValidColumn(1))
					{
						this.cachedSequenceNumber = cursor.readLong(1);
						result = true;
					}
				}
				finally
				{
					handle.Dispose();
				}
			}
		}
		database.endTransaction();

		return result;
	}

	/**
	 * For valid ids, an existing matching syncable record gets its sequence number updated and a
	 * missing one is inserted; ids of -1 are logged as a warning and give false.
	 */
	public final boolean canApplyItem(PropertyBag item)
	{
		long syncId = item.lowestId;

		if ((syncId != -1L) && (item.highestId != -1L))
		{
			// Update the known syncable item, or insert the missing one
			if (this.dataStore.validateSyncableItem(syncId, item.getId(), item.name))
				return updateSequenceNumber(item);

			if (insertSyncableItem(item))
				return true;

			return false;
		}

		otLogger.Instance().LogWarning(String.format("Sync encountered invalid item IDs - unique ID %1$d, sequence number %2$d",
				Long.valueOf(item.lowestId), Long.valueOf(item.highestId)));
		return false;
	}

	public final boolean updateCachedSequenceNumber(long sequence, boolean force)
	{
		// Only save sequence numbers when forced or when they are the next in line
		if (!force && (sequence != this.cachedSequenceNumber + 1L))
			return true;

		SettingsMap values = PathBuilderUtils.newLongStringValue(sequence, "sequence_number");
		ItemList args = PathBuilderUtils.newLongValue(1L);

		MutableText where = new MutableText(" WHERE ");
		where.appendString("id");
		where.appendString("=? ");

		PooledSqliteDatabase database = this.dataStore.database;
		long affected;
		if (database.beginTransaction())
			affected = database.update("__0_syncable_items__", values, (new OtString(where)).value, args);
		else
			affected = -1L;

		database.endTransaction();

		// Success needs exactly one updated row, the head row; only a failed transaction is
		// logged, while zero updated rows just return false.
		if (affected == 1L)
		{
			this.cachedSequenceNumber = sequence;
			return true;
		}

		if (affected < 0L)
			otLogger.Instance().LogError(String.format("Failed to update cached sequence number to %d", Long.valueOf(sequence)));

		return false;
	}

	/**
	 * Updates by rowid, which equals the id column of __0_syncable_items__ because that column is
	 * an INTEGER PRIMARY KEY; true only when exactly one row changes.
	 */
	public final boolean updateSequenceNumber(PropertyBag item)
	{
		SettingsMap values = new SettingsMap();
		values.putId(item.highestId, "sequence_number");

		ItemList args = new ItemList();
		args.addId(item.lowestId);

		return (this.dataStore.database.update("__0_syncable_items__", values, " WHERE rowid = ?", args) == 1L);
	}

	/**
	 * Updates the row whose id matches the item, then its sequence number, and records code 101
	 * for listeners; the result is true only when both updates succeed. The dirty flag is cleared
	 * on request even when the update fails.
	 */
	public final boolean applyItem(PropertyBag item, boolean useSyncId, boolean clearDirty)
	{
		SyncDataStore store = this.dataStore;
		boolean result = false;

		if (store.tableExists(item.name))
		{
			// Update the item with the new data
			SettingsMap values = new SettingsMap();
			this.copyItemValues(values, item, useSyncId);
			ItemList temp = new ItemList();
			temp.addId(item.getId());

			MutableText buffer = new MutableText(" WHERE ");
			buffer.appendString("id");
			buffer.appendString("=? ");

			PooledSqliteDatabase database = store.database;

			OtString where = new OtString(buffer);
			if (database.update(item.name, values, where.value, temp) == 1L)
			{
				result = updateSequenceNumber(item);
				this.recordPendingAction(item, 101);
			}
		}

		// Clear the current dirty flag
		if (clearDirty)
			store.clearDirtyFlag(item.getId(), item.name);

		return result;
	}

	/**
	 * True when the local table exists with the item's version. A missing or older table triggers
	 * a schema download whose statements run one by one; the version is stored only when every
	 * statement succeeds. Example: local 3 and item 2 gives false, and every false result queues
	 * event 4104.
	 */
	public final boolean ensureTableSchema(ManagedDataSync sync, PropertyBag item)
	{
		String table = item.name;
		boolean result = false;

		if (table != null)
		{
			SyncDataStore store = this.dataStore;
			int version = store.getTableVersion(table);

			if ((version != item.version) || (!store.tableExists(item.name)))
			{
				// Download the table schema when the local table is older or missing
				if ((version < item.version) || (!store.tableExists(item.name)))
				{
					String tableName = item.name;
					MutableText buffer = new MutableText(UrlBuilder2.buildUrl("sync.", "app-vendor.example", "/syncables/get_table_schema"));
					buffer.appendString("/");
					buffer.appendOTString(sync.dataSetName);
					buffer.appendString("/");
					buffer.appendString(tableName);
					buffer.appendString("/");
					buffer.appendInt(version);
					buffer.appendString(".json");
					buffer.appendFormat("?sync_client_protocol_version=%1$d", ManagedDataSync.getProtocolVersion());

					MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.GET, buffer.buffer.toString(), 1);
					ApiClient client = sync.httpClient;
					HttpResponse response = client.sendSync(request, CancelToken.INSTANCE);

					TableSchema schema;
					try
					{
						JsonObjectWrapper json = ComparableObject.asType(response.getJson(), JsonObjectWrapper.class);
						if ((json != null) && (response.isSuccess()))
						{
							String schemaText = json.getString("sqlite3_schema");
							int tableVersion = json.getInt("table_version");

							if ((tableVersion > 0) && (schemaText != null))
							{
								OtString text = new OtString(schemaText);
								schema = new TableSchema();
								schema.tableVersion = tableVersion;
								schema.schema = text;
							}
							else
								schema = null;
						}
						else
							schema = null;
					}
					finally
					{
						response.Dispose();
					}

					// Run each statement of the schema, then record the new table version
					if ((schema != null) && (schema.schema != null))
					{
						ObjectList tableSets = new MutableText(schema.schema).splitToList(';');
						int size = tableSets.items.size();
						boolean failed = false;

						for (int i = 0; i < size; i++)
						{
							OtString statement = (OtString) tableSets.getItem(i);
							PooledSqliteDatabase database = store.database;

							if ((statement != null) && database.executeScript(statement.value))
								continue;

							failed = true;
						}

						if (!failed)
						{
							store.setTableVersion(schema.tableVersion, item.name);
							// Even after a successful upgrade, the result is false when the
							// downloaded version differs from the version the item carries.
							if (store.tableExists(item.name) && (item.version == store.getTableVersion(item.name)))
								result = true;
						}
					}
				}
			}
			else
				result = true;
		}

		if (!result)
		{
			MutableText buffer = new MutableText("Invalid Sync Table Encountered: ");
			buffer.appendString(item.name);
			buffer.appendString(" ");
			buffer.appendLong(item.version);
			queueSyncLog(4104L, new OtString(buffer), true);
		}

		return result;
	}

	/**
	 * Removes the client from the database's logger list when it is collected, so the database no
	 * longer forwards events to it.
	 */
	@Override
	public final void finalize()
	{
		// Stop receiving log messages from the database
		PooledSqliteDatabase database = this.dataStore.database;
		if (database != null)
		{
			ObjectList2 loggers = database.loggers;
			if (loggers != null)
				loggers.removeItem(this);
		}
	}
}
