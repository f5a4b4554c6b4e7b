/*
 * Builds SubscriptionInfoViewModel for a ViewModelProvider and throws IllegalArgumentException for
 * any class it cannot supply.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds SubscriptionInfoViewModel for the account overview.
 */
class SubscriptionInfoViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return when {
            // isAssignableFrom also matches a supertype such as ViewModel itself, so asking for
            // one still yields a new SubscriptionInfoViewModel.
            modelClass.isAssignableFrom(SubscriptionInfoViewModel::class.java) -> SubscriptionInfoViewModel() as T
            else -> throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
