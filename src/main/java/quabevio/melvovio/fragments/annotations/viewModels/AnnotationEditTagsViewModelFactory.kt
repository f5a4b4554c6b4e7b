/*
 * Builds an AnnotationEditTagsViewModel for ViewModelProvider, passing on the annotation ids and
 * the tag-edit mode given to this factory.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum

class AnnotationEditTagsViewModelFactory(
    private val annotationIds: LongArray,
    private val editTagsEnum: AnnotationEditTagsEnum
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only AnnotationEditTagsViewModel or one of its supertypes passes this check; any other
        // requested class reaches the exception below.
        if (modelClass.isAssignableFrom(AnnotationEditTagsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AnnotationEditTagsViewModel(annotationIds = annotationIds, editTagsEnum = editTagsEnum) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
