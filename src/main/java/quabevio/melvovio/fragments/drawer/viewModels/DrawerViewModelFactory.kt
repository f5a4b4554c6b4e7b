/*
 * Hands ViewModelProvider a new DrawerViewModel, built without arguments, for any requested class
 * it can be assigned to; any other class throws.
 */
package quabevio.melvovio.fragments.drawer.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the view model of the drawer's items.
 */
class DrawerViewModelFactory() : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A supertype request such as ViewModel also matches.
        if (modelClass.isAssignableFrom(DrawerViewModel::class.java)) {
            return DrawerViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class for factory! " + modelClass.simpleName)
    }
}
