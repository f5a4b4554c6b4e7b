/*
 * Exposes the repository's syncable logs for one data set, obtained by a single call during
 * construction.
 */
package quabevio.melvovio.fragments.sync.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.sync.repos.SyncRepo

class SyncLogListViewModel(
    val syncableDataSetId: Int
) : ViewModel() {

    private val syncRepo = SyncRepo()

    val syncLogMap = syncRepo.getSyncableLogs(syncableDataSetId)
}
