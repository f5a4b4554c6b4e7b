/*
 * Builds an AnnotationCreateHighlightViewModel for ViewModelProvider from the window id and
 * selected highlight ids this factory holds, and throws IllegalArgumentException for any unrelated
 * class.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AnnotationCreateHighlightViewModelFactory(
    private val launchedFromWindowId: Int,
    private val highlightIdsForSelection: LongArray
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype, so a request for ViewModel itself gets this
        // class.
        return if (modelClass.isAssignableFrom(AnnotationCreateHighlightViewModel::class.java)) {
            AnnotationCreateHighlightViewModel(launchedFromWindowId, highlightIdsForSelection) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
