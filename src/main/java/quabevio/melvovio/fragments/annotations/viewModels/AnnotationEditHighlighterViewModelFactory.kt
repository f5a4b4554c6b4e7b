/*
 * Passes the stored annotation id into a new AnnotationEditHighlighterViewModel when
 * ViewModelProvider asks for one. An unrelated class causes IllegalArgumentException.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AnnotationEditHighlighterViewModelFactory(
    private val annotationId: Long
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(AnnotationEditHighlighterViewModel::class.java)) {
            AnnotationEditHighlighterViewModel(annotationId) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
