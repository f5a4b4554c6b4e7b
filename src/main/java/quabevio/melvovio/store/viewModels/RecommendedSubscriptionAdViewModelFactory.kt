/*
 * Lets ViewModelProvider build RecommendedSubscriptionAdViewModel with its constructor location
 * argument.
 */
package quabevio.melvovio.store.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

class RecommendedSubscriptionAdViewModelFactory(val location: SubscriptionLocationsEnum): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts the class itself or any supertype such as ViewModel; any other class throws.
        if (!modelClass.isAssignableFrom(RecommendedSubscriptionAdViewModel::class.java)) {
            throw IllegalArgumentException("Unknown View Model Class")
        }
        // Sound because of the check above.
        @Suppress("UNCHECKED_CAST")
        return RecommendedSubscriptionAdViewModel(location) as T
    }
}
