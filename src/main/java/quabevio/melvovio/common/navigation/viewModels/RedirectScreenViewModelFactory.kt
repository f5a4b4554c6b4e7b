package quabevio.melvovio.common.navigation.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the RedirectScreenViewModel of a redirect route; any other class is refused.
 */
class RedirectScreenViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RedirectScreenViewModel::class.java)) {
            return RedirectScreenViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class " + modelClass.name)
    }
}
