/*
 * Builds MainToolbarViewModel with the given Application and the repo's default argument, and
 * rejects any other view model class.
 */
package quabevio.melvovio.fragments.mainToolbar.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.common.verseChooser.viewmodels.VerseChooserViewModelFactory

class MainToolbarViewModelFactory(private val application: Application) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of MainToolbarViewModel.
        if (modelClass.isAssignableFrom(MainToolbarViewModel::class.java)) {
            return MainToolbarViewModel(application) as T
        }

        // Any other requested class throws, and the message names VerseChooserViewModelFactory.
        throw IllegalArgumentException(
            "Unknown ViewModel class for factory! " +
                    VerseChooserViewModelFactory::class.simpleName
        )
    }
}
