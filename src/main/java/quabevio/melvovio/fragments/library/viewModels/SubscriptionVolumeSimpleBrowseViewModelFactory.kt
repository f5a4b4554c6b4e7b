/*
 * Creates the browse view model for a fixed subscription id on request from a ViewModelProvider.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SubscriptionVolumeSimpleBrowseViewModelFactory (private val subscriptionId: Long): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class the browse view model cannot be assigned to is rejected.
        return if (modelClass.isAssignableFrom(SubscriptionVolumeSimpleBrowseViewModel::class.java)) {
            SubscriptionVolumeSimpleBrowseViewModel(subscriptionId) as T
        }
        else { throw IllegalArgumentException("Unknown View Model Class") }
    }
}
