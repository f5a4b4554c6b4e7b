/*
 * Supplies a ViewModelProvider with CategoryEditParentCategoryViewModel instances built from a
 * category id and annotation ids.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CategoryEditParentCategoryViewModelFactory(private val categoryId: Long, private val annotationIds: Array<Long>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that this view model cannot be assigned to is rejected with an
        // exception.
        if (!modelClass.isAssignableFrom(CategoryEditParentCategoryViewModel::class.java)) {
            throw IllegalArgumentException("Unknown View Model Class")
        }
        return CategoryEditParentCategoryViewModel(categoryId, annotationIds) as T
    }
}
