/*
 * Passes the data set id into SyncLogListViewModel, which a default factory cannot build without
 * arguments.
 */
package quabevio.melvovio.fragments.sync.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SyncLogListViewModelFactory(private val syncableDataSetId: Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts SyncLogListViewModel or a supertype of it. Any other class gets
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(SyncLogListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SyncLogListViewModel(syncableDataSetId) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
