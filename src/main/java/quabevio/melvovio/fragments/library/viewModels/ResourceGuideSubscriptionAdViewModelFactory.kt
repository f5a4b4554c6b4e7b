package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the resource guide's subscription ad view model for a ViewModelProvider.
 */
class ResourceGuideSubscriptionAdViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class assignable from ResourceGuideSubscriptionAdViewModel receives that model; all
        // other requests throw.
        if (modelClass.isAssignableFrom(ResourceGuideSubscriptionAdViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ResourceGuideSubscriptionAdViewModel() as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
