/*
 * Creates an AnnotationsOverviewViewModel for ViewModelProvider, passing on the two optional
 * filters, the annotation type id and the category id held by this factory.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * ViewModelFactory for [AnnotationsOverviewViewModel]
 */
class AnnotationsOverviewViewModelFactory(
    val filterByTag: Long?,
    val filterByHighlighterId: Long?,
    val annotationTypeId: Long,
    val categoryId: Long
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that is not assignable from AnnotationsOverviewViewModel falls through to the
        // IllegalArgumentException; the filters, null included, are passed on unchanged.
        if (modelClass.isAssignableFrom(AnnotationsOverviewViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AnnotationsOverviewViewModel(
                filterByTag = filterByTag,
                filterByHighlighterId = filterByHighlighterId,
                annotationTypeId = annotationTypeId,
                categoryId = categoryId
            ) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
