/*
 * Lets a ViewModelProvider build SubscriptionTrialOverviewViewModel with its three constructor
 * arguments.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

class SubscriptionTrialOverviewViewModelFactory(
    private val fromLocation: SubscriptionLocationsEnum,
    private val subscriptionId: Long,
    private val optSelectedBasePlanId: Long
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SubscriptionTrialOverviewViewModel::class.java))
            return SubscriptionTrialOverviewViewModel(
                fromLocation,
                subscriptionId,
                optSelectedBasePlanId
            ) as T
        // A requested class that the overview view model can't be assigned to ends here with an
        // exception.
        throw IllegalArgumentException("Unknown View Model Class");
    }
}
