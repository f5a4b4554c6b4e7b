/*
 * Builds the location-bound view model for ViewModelProvider, which cannot supply the constructor
 * argument itself, using the location captured when the factory was made.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

class ShowSubscriptionAtLocationViewModelFactory(
    private val location: SubscriptionLocationsEnum
): ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val resultViewModel = when {
            // isAssignableFrom also matches a request for a supertype such as ViewModel, while any
            // other class throws IllegalArgumentException.
            modelClass.isAssignableFrom(ShowSubscriptionAtLocationViewModel::class.java) -> ShowSubscriptionAtLocationViewModel(location = location)
            else -> throw IllegalArgumentException("Unknown View Model Class")
        } as T

        return resultViewModel
    }

}
