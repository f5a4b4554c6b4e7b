/*
 * Lets ViewModelProvider create CopyVerseViewModel with the window id, the copy or share mode and
 * the verse range, which the default factory cannot supply.
 */
package quabevio.melvovio.fragments.copy.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import core.otBook.location.otVerseLocation

class CopyVerseViewModelFactory constructor(
    private val launchedFromWindowId: Int,
    private val isSharingVerse: Boolean,
    private val startVerseLocation: otVerseLocation?,
    private val endVerseLocation: otVerseLocation?,
): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return when {
            // Matches a request for CopyVerseViewModel or any supertype of it. Any other class
            // falls through to IllegalArgumentException.
            modelClass.isAssignableFrom(CopyVerseViewModel::class.java) -> CopyVerseViewModel(
                launchedFromWindowId, isSharingVerse, startVerseLocation, endVerseLocation
            ) as T
            else -> {
                throw IllegalArgumentException("Unknown View Model Class")
            }
        }
    }
}
