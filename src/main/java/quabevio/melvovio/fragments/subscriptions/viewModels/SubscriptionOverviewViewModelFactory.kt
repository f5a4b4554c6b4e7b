/*
 * Creates SubscriptionOverviewViewModel instances with the screen's arguments when a
 * ViewModelProvider asks for one. The factory only holds the seven values and passes them to the
 * constructor unchanged.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

class SubscriptionOverviewViewModelFactory(
    private val preferredFlavor: String,
    private val prefSubscriptionId: Long,
    private val preferredBasePlanId: Long,
    private val prefSubscriptionSet : String,
    private val fromLocation: SubscriptionLocationsEnum,
    private val desiredProductId: Long,
    private val shouldShowBackButton: Boolean) : ViewModelProvider.Factory {

    /**
     * Any requested class that SubscriptionOverviewViewModel can be assigned to gets a new
     * instance, cast unchecked to T; every other class throws IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        when {
            modelClass.isAssignableFrom(SubscriptionOverviewViewModel::class.java) -> {

                // The last two arguments are positional, so they rely on matching the
                // constructor's sixth and seventh parameters in order.
                return SubscriptionOverviewViewModel(
                    preferredFlavor = preferredFlavor,
                    prefSubscriptionId = prefSubscriptionId,
                    preferredBasePlanId = preferredBasePlanId,
                    prefSubscriptionSet = prefSubscriptionSet,
                    fromLocation = fromLocation,
                    desiredProductId,
                    shouldShowBackButton,

                ) as T
            }
            else -> {
                throw IllegalArgumentException("Unknown View Model Class")
            }
        }
    }

}
