/*
 * Creates AccountStatusOverviewViewModel through its no-argument constructor when a
 * ViewModelProvider asks for it.
 */
package quabevio.melvovio.fragments.accountStatus.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds AccountStatusOverviewViewModel for its navigation destination.
 */
class AccountStatusOverviewViewModelFactory : ViewModelProvider.Factory {
    /**
     * isAssignableFrom also matches supertypes, so a request for ViewModel itself gets this view
     * model too; any unrelated class throws IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return when {
            modelClass.isAssignableFrom(AccountStatusOverviewViewModel::class.java) -> AccountStatusOverviewViewModel() as T
            else -> throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
