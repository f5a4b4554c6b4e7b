package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * ViewModelFactory for [AnnotationEditViewModel] class
 *
 * @param[annotationId] The id of the OtAnnotation (db level) to be edited
 */
class AnnotationEditViewModelFactory(
    private val annotationId: Long
) : ViewModelProvider.Factory {
    /**
     * Factory carrying the annotation id into AnnotationEditViewModel's constructor.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AnnotationEditViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AnnotationEditViewModel(annotationId = annotationId) as T
        }
        // Requests for any other view model class fail here.
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
