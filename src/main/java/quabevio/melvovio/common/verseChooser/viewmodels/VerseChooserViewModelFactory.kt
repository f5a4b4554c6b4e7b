/*
 * Builds a VerseChooserViewModel from a window id, a product id and a repository through the
 * ViewModelProvider.Factory contract. Any other requested class makes create throw
 * IllegalArgumentException.
 */
package quabevio.melvovio.common.verseChooser.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.common.verseChooser.repos.IVerseChooserRepo
import quabevio.melvovio.common.verseChooser.repos.VerseChooserRepo

class VerseChooserViewModelFactory(
    private val windowId: Int,
    private val productId: Long,
    private val verseChooserRepo: IVerseChooserRepo = VerseChooserRepo()
): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only VerseChooserViewModel or one of its supertypes is accepted.
        if (modelClass.isAssignableFrom(VerseChooserViewModel::class.java)){
            // The cast is unchecked, but it holds because modelClass is VerseChooserViewModel or a
            // supertype of it.
            return VerseChooserViewModel(windowId, productId, verseChooserRepo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel" + " class for factory! ${VerseChooserViewModelFactory::class.simpleName}")
    }
}
