/*
 * Builds SubscriptionVolumesViewModel instances that carry a fixed productId, so a
 * ViewModelProvider can create the view model despite its constructor argument; classes that do
 * not pass the isAssignableFrom check are rejected with IllegalArgumentException.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SubscriptionVolumesViewModelFactory(private val productId: Long)  : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(SubscriptionVolumesViewModel::class.java)) {
            throw IllegalArgumentException("Unknown View Model Class")
        }

        @Suppress("UNCHECKED_CAST")
        return SubscriptionVolumesViewModel(productId) as T
    }
}
