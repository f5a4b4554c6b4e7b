/*
 * Builds a SubscriptionVolumePickerViewModel around one product id, which a no-argument factory
 * cannot pass in. For any other class, create throws IllegalArgumentException.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SubscriptionVolumePickerViewModelFactory(
    private val productId: Long,
): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if(modelClass.isAssignableFrom(SubscriptionVolumePickerViewModel::class.java)) {
            return SubscriptionVolumePickerViewModel(productId) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
