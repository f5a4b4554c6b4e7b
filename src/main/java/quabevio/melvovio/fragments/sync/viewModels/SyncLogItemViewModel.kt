/*
 * Holds the entries of one log within one syncable data set. They are read once from the
 * repository when the view model is created and exposed read-only as a state flow.
 */
package quabevio.melvovio.fragments.sync.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.sync.data.SyncableLogItem
import quabevio.melvovio.fragments.sync.repos.SyncRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SyncLogItemViewModel(
    val syncableDataSetId: Int,
    val syncableLogId: Int
) : ViewModel() {

    private val syncRepo = SyncRepo()

    /**
     * Null means not yet loaded. A returned list, even an empty one, replaces it.
     */
    private val _syncLogItems = MutableStateFlow<List<SyncableLogItem>?>(null)
    val syncLogItems = _syncLogItems.asStateFlow()

    init {
        // The read runs off the main thread and is cancelled with viewModelScope when the view
        // model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            _syncLogItems.value =
                syncRepo.getLogItemList(syncableDataSetId, syncableLogId)
        }
    }
}
