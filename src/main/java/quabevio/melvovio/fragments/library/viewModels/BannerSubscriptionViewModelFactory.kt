/*
 * Builds a StoreHomeSubscriptionViewModel with the given location when the requested class is that
 * type or one of its supertypes. Any other class throws IllegalArgumentException.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

class BannerSubscriptionViewModelFactory(val location: SubscriptionLocationsEnum) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(StoreHomeSubscriptionViewModel::class.java)){
            @Suppress("UNCHECKED_CAST")
            return StoreHomeSubscriptionViewModel(location = location) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
