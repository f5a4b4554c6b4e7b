/*
 * Hands ViewModelProvider a SubscriptionItemViewModel built with the application given to this
 * factory, for any requested class it can be assigned to; other classes throw
 * IllegalArgumentException naming that class.
 */
package quabevio.melvovio.fragments.drawer.viewModels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the view model of the drawer's subscription item.
 */
class SubscriptionItemViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SubscriptionItemViewModel::class.java)) {
            return SubscriptionItemViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class for factory! " + modelClass.simpleName)
    }
}
