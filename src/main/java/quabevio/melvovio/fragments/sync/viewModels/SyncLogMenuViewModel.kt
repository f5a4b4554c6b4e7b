/*
 * Keeps the sync menu's screen state in one state flow and refreshes it from two sources. One is
 * sync status notifications, collected for the life of the view model. The other is a fresh
 * repository query each time the observed lifecycle resumes. Both paths write through
 * updateSyncLogStateModel, which changes only the fields it is given. onResume runs only once this
 * view model is registered as a lifecycle observer.
 */
package quabevio.melvovio.fragments.sync.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.sync.data.SyncableDataSets
import quabevio.melvovio.fragments.sync.repos.SyncRepo
import quabevio.melvovio.fragments.sync.repos.SyncStatusListener
import quabevio.melvovio.fragments.sync.stateModels.SyncLogMenuStateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SyncLogMenuViewModel : ViewModel(), DefaultLifecycleObserver {
    internal val syncRepo = SyncRepo()

    private val _syncInfoStateModel = MutableStateFlow(
        SyncLogMenuStateModel(
            syncablesList = emptyList(),
            isSyncing = false,
            hasSyncError = false,
            loading = true,
            onDiagnosticsEmailLoading = { loading ->
                updateSyncLogStateModel(loading = loading)
            }
        )

    )
    val syncInfoStateModel = _syncInfoStateModel.asStateFlow()

    init {
        val syncStatusListener = SyncStatusListener()
        viewModelScope.launch(Dispatchers.IO) {
            syncStatusListener.handleNotifications()
                .collectLatest { syncNotificationData ->
                    updateSyncLogStateModel(
                        syncablesList = if (!syncNotificationData.isSyncing) syncRepo.getSyncablesListFromCore() else null,
                        isSyncing = syncNotificationData.isSyncing,
                        loading = null
                    )
                }
        }
    }

    /**
     * A null argument means keep the current value. For example, loading = true alone leaves the
     * list and isSyncing unchanged.
     */
    private fun updateSyncLogStateModel(
        syncablesList: List<SyncableDataSets>? = null,
        isSyncing: Boolean? = null,
        loading: Boolean? = null
    ) {
        // update retries on concurrent writes, so the coroutines and the view callback do not
        // overwrite each other.
        _syncInfoStateModel.update { current ->
            current.copy(
                syncablesList = syncablesList ?: current.syncablesList,
                isSyncing = isSyncing ?: current.isSyncing,
                loading = loading ?: current.loading
            )
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        viewModelScope.launch(Dispatchers.IO) {
            updateSyncLogStateModel(loading = true)
            val syncablesList = syncRepo.getSyncablesListFromCore()
            val isSyncing = syncRepo.isSyncing()
            updateSyncLogStateModel(
                syncablesList = syncablesList,
                isSyncing = isSyncing,
                loading = false
            )
        }
    }
}
