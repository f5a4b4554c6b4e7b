/*
 * Gives ViewModelProvider a CategoryCreationOrEditViewModel built from the parent id and category
 * id held by this factory.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CategoryCreationOrEditViewModelFactory(
    private val parentCategoryId: Long,
    private val categoryId: Long
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class fails this check and ends in the IllegalArgumentException
        // below.
        if (modelClass.isAssignableFrom(CategoryCreationOrEditViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CategoryCreationOrEditViewModel(
                parentCategoryId = parentCategoryId,
                categoryId = categoryId
            ) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
