/*
 * Builds AnnotationsOverviewViewModel instances for a ViewModelProvider, passing on the tag,
 * highlighter, annotation type and category filters given to this factory.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AnnotationsFragmentViewModelFactory constructor(val windowId: Int, val filterByTag: Long?, val filterByHighlighterId: Long?, val annotationTypeId: Long, val categoryId: Long): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself, so the
        // cast below holds for that case too.
        if (modelClass.isAssignableFrom(AnnotationsOverviewViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AnnotationsOverviewViewModel(filterByTag, filterByHighlighterId, annotationTypeId, categoryId) as T
        }

        throw IllegalArgumentException("Unknown View Model Class")
    }
}
