/*
 * Builds MainToolbarViewModel for a ViewModelProvider and throws for any class it cannot supply.
 */
package quabevio.melvovio.fragments.main.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.common.verseChooser.viewmodels.VerseChooserViewModelFactory

class MainToolbarViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, so the unchecked cast
        // still holds.
        if (modelClass.isAssignableFrom(MainToolbarViewModel::class.java)) {
            return MainToolbarViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class for factory! ${VerseChooserViewModelFactory::class.simpleName}")
    }
}
