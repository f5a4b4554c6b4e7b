/*
 * Builds AudioVerseChooserViewModel instances for ViewModelProvider, passing on the window id,
 * product id and repository.
 */
package quabevio.melvovio.common.verseChooser.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import quabevio.melvovio.common.verseChooser.repos.IVerseChooserRepo
import quabevio.melvovio.common.verseChooser.repos.VerseChooserRepo
import unnamed.StringFormatHelper

/**
 * When no repository is passed, a new VerseChooserRepo is used.
 */
class AudioVerseChooserViewModelFactory(
    private val windowId: Int,
    private val productId: Long,
    private val verseChooserRepo: IVerseChooserRepo = VerseChooserRepo()
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matches AudioVerseChooserViewModel or any of its supertypes, so the cast below holds.
        if (modelClass.isAssignableFrom(AudioVerseChooserViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AudioVerseChooserViewModel(windowId, productId, verseChooserRepo) as T
        }
        // Any other class fails with IllegalArgumentException that names this factory.
        throw(IllegalArgumentException(
            StringFormatHelper.stringFormat(
                "Unknown ViewModel class for factory! ",
                AudioVerseChooserViewModelFactory::class.simpleName
            )
        ))
    }

}
