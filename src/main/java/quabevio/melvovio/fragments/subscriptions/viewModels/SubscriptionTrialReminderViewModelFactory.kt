/*
 * Lets a ViewModelProvider create SubscriptionTrialReminderViewModel with the subscription and
 * base plan ids it needs; any class the reminder view model can't be assigned to throws.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SubscriptionTrialReminderViewModelFactory(
    private val subscriptionId: Long,
    private val basePlanId: Long
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SubscriptionTrialReminderViewModel::class.java))
            return SubscriptionTrialReminderViewModel(subscriptionId, basePlanId) as T
        throw IllegalArgumentException("Unknown View Model Class");
    }
}
