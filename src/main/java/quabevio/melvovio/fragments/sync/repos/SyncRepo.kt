/*
 * Reads sync state from the SyncManager singleton and turns it into values for a sync screen: an
 * overall status code, the newest successful sync time, progress, the list of data sets and sync
 * log entries grouped by day. Each query runs directly against the SQLite database of a data set's
 * sync client or managed data context, and the log tables are read by column position. Lists of
 * live objects are snapshotted under the manager's lock, while the queries run outside it.
 * getLogItemList and getSyncableLogs pick a data set by its position in activeClients.
 */
package quabevio.melvovio.fragments.sync.repos

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.fragments.sync.data.SyncableDataSets
import quabevio.melvovio.fragments.sync.data.SyncableLog
import quabevio.melvovio.fragments.sync.data.SyncableLogItem
import quabevio.melvovio.util.Utility

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SortedMap

import kotlin.math.max

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import core.otFoundation.device.otDevice

import unnamed.ComparableObject
import unnamed.ManagedDataListCache
import unnamed.ManagedDataSet
import unnamed.MutableText
import unnamed.OtString
import unnamed.SqliteRowReader
import unnamed.SyncManager

class SyncRepo : ISyncRepo {

    /**
     * Returns the lowest status code over all live data sets, so the worst outcome wins: 0
     * unknown, no client or null state, 1 failed, 2 locked, 3 cancelled, 4 no log row or an
     * unrecognised state, 5 offline, 6 success. For example, one set at success (6) and one
     * offline (5) give 5. With no live data sets the result is 0.
     */
    override val lastSyncStatus: Int
        get() {
            val syncManager = SyncManager.getInstance()
            // Only the snapshot is taken under the lock; the per-set queries below run without
            // holding it.
            val clients = synchronized(syncManager.lock) {
                syncManager.managedDataSets.getLiveObjects()
            }
            if (clients.items.size == 0) {
                return 0
            }
            //Get the min status so if at least one has failed, the syncOverallStatus is failed
            var overallStatus = 6
            for (client in clients.items as ArrayList<ComparableObject>) {
                val syncClient = ComparableObject.asType(client, ManagedDataSet::class.java)?.GetSyncClient()
                var status: Int
                if (syncClient == null) {
                    status = 0
                } else {
                    // Reads the state of the newest sync log row, the one with the highest id.
                    val cmd: OtString = OtString.format(
                        "SELECT %1\$s FROM %2\$s ORDER BY id DESC LIMIT 1",
                        "sync_state",
                        "__3a_sync_log__"
                    )
                    val store = syncClient.dataStore.database
                    val handle = store.rawQuery(cmd.value, null)
                    status = if (handle != null) {
                        try {
                            val reader = handle as SqliteRowReader
                            if (reader.hasRow()) {
                                val state = reader.readString(0)
                                when {
                                    state == null -> 0
                                    state.equalsWithCase("unknown", false) -> 0
                                    state.equalsWithCase("success", false) -> 6
                                    state.equalsWithCase("locked", false) -> 2
                                    state.equalsWithCase("cancelled", false) -> 3
                                    state.equalsWithCase("failed", false) -> 1
                                    state.equalsWithCase("offline", false) -> 5
                                    else -> 4
                                }
                            } else {
                                // An empty log table maps to 4, the same code as an unrecognised
                                // state, not to 0.
                                4
                            }
                        } catch (e: Throwable) {
                            // Disposes the handle before rethrowing so a failed read does not
                            // leave it open; on the normal path it is disposed after the when.
                            handle.Dispose()
                            throw e
                        }
                    } else {
                        // A null query result counts as 0, and because the minimum is taken, it
                        // pulls the overall status down to 0.
                        0
                    }
                    handle?.Dispose()
                }
                if (status < overallStatus) {
                    overallStatus = status
                }
            }
            return overallStatus
        }

    /**
     * Returns the largest success timestamp found in any live data set's sync log, or -1 when
     * there are no live sets or any set reports status code 0 from GetLastSyncStatusCode(true).
     * The value is returned as stored in the timestamp column.
     */
    override val lastSyncTimestamp: Long
        get() {
            val syncManager = SyncManager.getInstance()
            val clients = synchronized(syncManager.lock) {
                syncManager.managedDataSets.getLiveObjects()
            }
            val size = clients.items.size
            var maxTime = -1L
            for (pos in 0 until size) {
                val mdm = ComparableObject.asType(clients[pos], ManagedDataSet::class.java) ?: continue
                // The early return skips the remaining sets, so a single such set makes the whole
                // result -1 even if others succeeded.
                if (mdm.GetLastSyncStatusCode(true) == 0) {
                    // At least one library has never been synced before.
                    return -1
                }
                val context = mdm.GetManagedDataContext() ?: continue
                // One row is expected, holding the newest timestamp whose state is success; time
                // stays 0 unless the reader has a valid row and a valid first column.
                val cmd: OtString =
                    OtString.format(
                        "        SELECT MAX(%1\$s)         FROM %2\$s         WHERE %3\$s = 'success'     ",
                        "timestamp",
                        "__3a_sync_log__",
                        "sync_state"
                    )
                val store = context.database.database
                var time = 0L
                if (store != null) {
                    // The query runs between beginTransaction and endTransaction on the same
                    // store.
                    store.beginTransaction()
                    val handle = store.rawQuery(cmd.value, null)
                    if (handle != null) {
                        try {
                            val reader = handle as SqliteRowReader
                            if (reader.hasValidRow() && reader.isValidColumn(0)) {
                                time = reader.readLong(0)
                            }
                        } catch (e: Throwable) {
                            handle.Dispose()
                            throw e
                        }
                    }
                    handle?.Dispose()
                    store.endTransaction()
                }
                // A set with a null store or no valid value contributes 0, which still lifts the
                // result from -1 to 0; sets skipped by continue contribute nothing. Example: times
                // 1700 and 0 give 1700.
                maxTime = max(time, maxTime)
            }
            return maxTime
        }

    override fun isSyncing(): Boolean {
        return SyncManager.getInstance().SyncInProgress();
    }

    /**
     * percentDone is read under the manager's lock and truncated by toInt.
     */
    override fun getSyncProgress(): Int {
        val syncManager = SyncManager.getInstance()
        synchronized(syncManager.lock) {
            return syncManager.percentDone.toInt()
        }
    }

    /**
     * Builds the detail entries of one sync log from the log info table, reading columns by
     * position: 1 the log id, 3 the event code inserted into the sync_event_code string, 4 the
     * text, 5 the event time passed to setTimeInMillis. Dates use the pattern "MMM d h:mm a" in
     * the default locale.
     */
    override fun getLogItemList(managerIndex: Int, logId: Int): List<SyncableLogItem> {
        val monthDayHourSdf = SimpleDateFormat("MMM d h:mm a")
        val logItemList = mutableListOf<SyncableLogItem>()
        // The cast throws ClassCastException if the item at managerIndex is not a ManagedDataSet.
        val mdm = SyncManager.getInstance()
            .activeClients.getItem(managerIndex.toLong()) as ManagedDataSet
        ManagedDataListCache(mdm, "__3b_sync_log_info__").setTableName("sync_log_id")

        val context = mdm.GetManagedDataContext()
        val logInfoCmd =
            MutableText.format(
                "SELECT * FROM %1\$s WHERE %2\$s = %3\$d ORDER BY %4\$s DESC",
                "__3b_sync_log_info__",
                "sync_log_id",
                logId.toLong(),
                "event_timestamp"
            )
        // The loop reads the current row first and then calls hasRow to decide whether to go on,
        // so the row found by hasValidRow is taken as the first one.
        val reader = context.database.executeQuery(OtString(logInfoCmd))
        if (reader != null && reader.hasValidRow()) {
            var has = true
            while (has) {
                // Column 1 is checked against logId again, so a row is added only if it holds that
                // id, even though the query already filters on sync_log_id.
                if (reader.readLong(1).toInt() == logId) {
                    val millis =
                        reader.readLong(5)
                    val calendar = Calendar.getInstance()
                    calendar.setTimeInMillis(millis)
                    logItemList.add(
                        SyncableLogItem(
                            reader.readLong(1).toInt(),
                            reader.readString(4).toString(),
                            String.format(
                                QuabeVioApplication.getInstance()
                                    .getString(R.string.sync_event_code), reader.readString(3).value
                            ),
                            monthDayHourSdf.format(calendar.getTime()),
                            millis
                        )
                    )
                }
                has = reader.hasRow()
            }
        }
        // Newest entries first
        logItemList.sortWith(Comparator { item: SyncableLogItem, item1: SyncableLogItem ->
            if (item.timestamp > item1.timestamp) -1 else if (item.timestamp < item1.timestamp) 1 else 0
        })

        // The list is sorted by the comparator above, which returns -1 when the first item is
        // newer, so a timestamp of 2000 comes before 1000.
        return logItemList
    }

    /**
     * For one data set, fetches sync log entries one per query, addressed by day position and
     * entry position, turns each into a SyncableLog and groups them under "yyyyMMdd" keys, newest
     * day first and newest entry first within a day. The flow emits one map and then suspends in
     * awaitClose until the collector stops.
     */
    override fun getSyncableLogs(managedDataManagerIndex: Int): Flow<SortedMap<String, List<SyncableLog>>> =
        callbackFlow {
            val syncableLogsMap = mutableMapOf<String, MutableList<SyncableLog>>()
            val sdf = SimpleDateFormat("yyyyMMdd")
            val monthDayHourSdf =
                SimpleDateFormat("MMM d h:mm a", Locale.US)
            val mdm =
                SyncManager.getInstance().activeClients
                    .getItem(managedDataManagerIndex.toLong()) as ManagedDataSet
            // The cache is keyed on days_since_epoch and supplies the number of days (count) and
            // the number of entries per day (getItemCount) that drive the two loops.
            val mdmList = ManagedDataListCache(mdm, "__3a_sync_log__")
            mdmList.setTableName("days_since_epoch")

            val dayCount = mdmList.count
            for (i in 0 until dayCount) { // days since epoch
                val dayIndex = i.toLong()
                val count = mdmList.getItemCount(dayIndex)

                for (j in 0 until count) {
                    val context = mdm.GetManagedDataContext()
                    val entryIndex = j.toLong()
                    // Local day number of each log entry's timestamp
                    val dayColumn = OtString.format(
                        "((cast(%1\$s as integer) + %2\$d) / 86400)",
                        "timestamp",
                        otDevice.getInstance().getTimeZoneOffsetSeconds()
                    ).value
                    // The day expression adds the device's zone offset in seconds to timestamp and
                    // integer-divides by 86400. Example: offset -18000 and timestamp 867600 give
                    // (867600 - 18000) / 86400 = 9. This query lists the distinct day numbers,
                    // newest first.
                    val logEntryCmd = MutableText.format(
                        "SELECT DISTINCT %1\$s " +
                                "FROM %2\$s " +
                                "ORDER BY %3\$s DESC",
                        dayColumn,
                        "__3a_sync_log__",
                        dayColumn
                    )
                    // Day 0 adds no LIMIT, so every day is returned and only the first, newest row
                    // is read; day n skips n rows. Example: days 20010, 20009, 20007 with dayIndex
                    // 2 give OFFSET 2, which selects 20007.
                    if (dayIndex > 0L) {
                        logEntryCmd.appendFormat(
                            " LIMIT 1 OFFSET %1\$d",
                            dayIndex
                        )
                    }
                    val dayReader = context.database.executeQuery(OtString(logEntryCmd))
                    // When the day reader is null or has no row, logReader is null and this entry
                    // adds nothing.
                    val logReader: SqliteRowReader? = if (dayReader != null) {
                        try {
                            if (dayReader.hasValidRow()) {
                                val columnLongValue = dayReader.readLong(0)
                                val logInfoCmd = MutableText()
                                logInfoCmd.appendString(
                                    "SELECT *"
                                )
                                logInfoCmd.appendFormat(
                                    " FROM %1\$s WHERE %2\$s = %3\$d ORDER BY %4\$s DESC",
                                    "__3a_sync_log__",
                                    dayColumn, columnLongValue, "timestamp"
                                )
                                // Entries follow the same scheme: entry 0 reads the first row of
                                // all the rows for that day, which is the newest, and entry j
                                // skips j rows.
                                if (entryIndex > 0L) {
                                    logInfoCmd.appendFormat(
                                        " LIMIT 1 OFFSET %1\$d",
                                        entryIndex
                                    )
                                }
                                context.database.executeQuery(OtString(logInfoCmd))
                            } else {
                                null
                            }
                        } catch (e: Throwable) {
                            dayReader.Dispose()
                            throw e
                        }
                    } else {
                        null
                    }
                    // The day reader is disposed only after the entry query has been issued; the
                    // catch disposes it and rethrows, so it is disposed once on either path.
                    dayReader?.Dispose()

                    try {
                        if (logReader != null && logReader.hasValidRow()) {
                            // Columns by position: 0 the id, 2 sync_state, 4 timestamp in seconds,
                            // which is multiplied by 1000 below.
                            val seconds = logReader.readLong(4)
                            val state: String =
                                logReader.readString(2).toString()
                            // The comparisons use == on String and are case-sensitive; "locked",
                            // "unknown" and any other state get the same text as "failed".
                            val summary: Int = when {
                                "success" == state -> {
                                    R.string.sync_succeeded
                                }

                                "offline" == state -> {
                                    R.string.sync_offline_for_maintenance
                                }

                                "failed" == state -> {
                                    R.string.sync_failed_contact_support
                                }

                                "cancelled" == state -> {
                                    R.string.sync_safely_interrupted
                                }

                                else -> {
                                    R.string.sync_failed_contact_support
                                }
                            }
                            val calendar = Calendar.getInstance()
                            val millis = seconds * 1000
                            calendar.timeInMillis = millis
                            val syncableLog = SyncableLog(
                                logReader.readLong(0).toInt(),
                                QuabeVioApplication.getInstance().getString(summary),
                                monthDayHourSdf.format(calendar.getTime()),
                                millis
                            )
                            // SimpleDateFormat formats the key in the JVM default time zone, from
                            // the millisecond timestamp.
                            val key: String =
                                sdf.format(Date(syncableLog.timestamp))
                            // The first entry of a day creates its list, and later entries are
                            // appended to it.
                            if (syncableLogsMap.containsKey(key)) {
                                syncableLogsMap[key]?.add(syncableLog)
                            } else {
                                syncableLogsMap[key] = mutableListOf(syncableLog)
                            }
                        }
                    } catch (e: Throwable) {
                        logReader?.Dispose()
                        throw e
                    }
                    logReader?.Dispose()
                }
            }

            val dtfOutput: DateTimeFormatter = DateTimeFormat.forPattern("yyyyMMdd")
            // Newest day first
            val sortedMap: SortedMap<String, List<SyncableLog>> =
                syncableLogsMap.toSortedMap(
                    Comparator { key: String, key1: String ->
                        val time = dtfOutput.parseDateTime(key)
                        // The comparator checks year, then month, then day, and returns 1 when the
                        // first key is earlier, so a key in a later year gets -1 and sorts first;
                        // equal dates give 0.
                        val time1 = dtfOutput.parseDateTime(key1)
                        if (time.year == time1.year) {
                            if (time.monthOfYear == time1.monthOfYear) {
                                if (time.dayOfMonth == time1.dayOfMonth) {
                                    0
                                } else if (time.dayOfMonth < time1.dayOfMonth) {
                                    1
                                } else {
                                    -1
                                }
                            } else if (time.monthOfYear < time1.monthOfYear) {
                                1
                            } else {
                                -1
                            }
                        } else if (time.year < time1.year) {
                            1
                        } else {
                            -1
                        }
                    }
                )
            // Replaces each day's list, which is in query-loop order, with a copy sorted newest
            // timestamp first; only the values of existing keys are replaced, so no keys are added
            // or removed during the iteration.
            sortedMap.forEach { key, value ->
                sortedMap[key] =
                    value.sortedWith(Comparator { log: SyncableLog, log1: SyncableLog ->
                        if (log.timestamp > log1.timestamp) -1 else if (log.timestamp < log1.timestamp) 1 else 0
                    })
            }

            // The single map is offered to the channel, and the result of trySend is not checked.
            trySend(sortedMap)

            // Keeps the flow open until the collector cancels, so the flow never completes on its
            // own and no further values follow.
            awaitClose()
        }

    /**
     * Calls resyncAll on the manager, passing userInitiated.
     */
    override fun synAllManagedDataInBackground(oneTime: Boolean, userInitiated: Boolean) {
        SyncManager.getInstance().resyncAll(userInitiated)
    }

    /**
     * Builds one SyncableDataSets per active client, holding its list position, a display name and
     * the value of GetLastSyncStatusCode(). Three known names are replaced with localized strings,
     * and other names pass through unchanged. Any exception in the loop, including a null list
     * hitting !!, is printed, and the items added so far are returned.
     */
    override fun getSyncablesListFromCore(): List<SyncableDataSets> {
        val clients = Utility.getRealArrayList<ManagedDataSet>(
            SyncManager.getInstance().activeClients
        )
        val syncables: MutableList<SyncableDataSets> = mutableListOf()
        try {
            clients!!.forEachIndexed { index, managedDataSyncManager ->
                val mdSync = managedDataSyncManager as ManagedDataSet
                val time = mdSync.GetLastSyncStatusCode()
                val name = mdSync.GetManagedDataSetNameForUI().toString()
                val ondSyncTime: SyncableDataSets = when (name) {
                    "Daily Reading" -> SyncableDataSets(
                        index,
                        QuabeVioApplication.getInstance().getString(R.string.daily_reading),
                        time
                    )

                    "Annotations" -> SyncableDataSets(
                        index,
                        QuabeVioApplication.getInstance().getString(R.string.annotations),
                        time
                    )

                    "Library" -> SyncableDataSets(
                        index, QuabeVioApplication.getInstance().getString(R.string.library),
                        time
                    )

                    else -> SyncableDataSets(
                        index,
                        name,
                        time
                    )
                }

                syncables.add(ondSyncTime)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return syncables
    }

    /**
     * Runs the full lastSyncStatus query over all data sets on every call; locked, cancelled,
     * unknown and unrecognised states do not count as errors.
     */
    override fun hasSyncError(): Boolean {
        val status = lastSyncStatus
        // 1 = failed, 5 = offline
        return status == 1 || status == 5
    }

}
