/*
 * Creates LibrarySplitViewModel instances for a ViewModelProvider, handing each one the navigation
 * controller given to this factory.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController

class LibrarySplitViewModelFactory(
    private val navController: NavHostController,
): ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts LibrarySplitViewModel or any supertype of it; any other requested class throws
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(LibrarySplitViewModel::class.java)) return LibrarySplitViewModel(navController = navController) as T
        else throw IllegalArgumentException("Unknown View Model Class")
    }
}
