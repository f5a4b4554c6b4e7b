/*
 * Passes both ids into SyncLogItemViewModel, which a provider's default factory cannot construct
 * because it has no empty constructor.
 */
package quabevio.melvovio.fragments.sync.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SyncLogItemViewModelFactory(private val syncableDataSetId: Int,
                   private val syncableLogId: Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts SyncLogItemViewModel or any supertype of it. Every other requested class throws.
        if (modelClass.isAssignableFrom(SyncLogItemViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SyncLogItemViewModel(syncableDataSetId, syncableLogId) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
