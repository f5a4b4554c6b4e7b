/*
 * Declares the sync operations a repository offers: starting background sync, reading logs per
 * manager as a flow, reading a log's items, and querying current sync state, progress and the last
 * result.
 */
package quabevio.melvovio.fragments.sync.repos

import quabevio.melvovio.fragments.sync.data.SyncableDataSets
import quabevio.melvovio.fragments.sync.data.SyncableLog
import quabevio.melvovio.fragments.sync.data.SyncableLogItem
import java.util.SortedMap
import kotlinx.coroutines.flow.Flow

interface ISyncRepo {
    fun synAllManagedDataInBackground(oneTime: Boolean, userInitiated: Boolean)

    /**
     * Each emission is a map sorted by its String keys, with each key holding a list of logs.
     */
    fun getSyncableLogs(managedDataManagerIndex: Int): Flow<SortedMap<String, List<SyncableLog>>>
    fun hasSyncError(): Boolean
    fun isSyncing(): Boolean
    fun getSyncProgress(): Int
    fun getLogItemList(managerIndex: Int, logId: Int): List<SyncableLogItem>
    fun getSyncablesListFromCore(): List<SyncableDataSets>
    val lastSyncStatus: Int
    val lastSyncTimestamp: Long
}
