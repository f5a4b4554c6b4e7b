/*
 * Runs a screen that either creates a new category or edits an existing one, and exposes a
 * StateFlow whose model holds the category, its name, the delete-dialog flag and the UI callbacks.
 * Name edits are written to the repo at once, so cancel has to undo them: a new category is
 * deleted, and an existing one gets back its original name and the parent id. When this is
 * registered as a lifecycle observer, each resume reloads the category from the repo.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.stateModels.CategoryCreationOrEditStateModel
import quabevio.melvovio.fragments.annotations.repo.CategoryRepo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CategoryCreationOrEditViewModel(
    val parentCategoryId: Long,
    val categoryId: Long
) : ViewModel(), DefaultLifecycleObserver {
    private val isCreation: Boolean
    private val category: Category2
    private val oldCategoryName: String
    private val _categoryStateModel: MutableStateFlow<CategoryCreationOrEditStateModel>
    val categoryStateModel: StateFlow<CategoryCreationOrEditStateModel>

    init {
        // The pair's first value tells whether the category was just created, and that decides
        // what cancel does.
        val creationWithCategory = CategoryRepo.getOrCreateCategory(categoryId)
        isCreation = creationWithCategory.first
        category = creationWithCategory.second
        // The name is saved before any edit so that cancel can restore it; a missing name becomes
        // an empty string.
        oldCategoryName = category.otCategory.getStringAtColumnNamed("name")?.value ?: ""

        val onNameChanged = { newName: String ->
            CategoryRepo.changeCategoryName(category.otCategory, newName)
            updateStateModel(categoryName = newName)
        }

        val onCancel: () -> Unit = {
            if (isCreation) {
                CategoryRepo.deleteCategory(category.otCategory)
            } else {
                CategoryRepo.apply {
                    changeCategoryName(category.otCategory, oldCategoryName)
                    changeCategoryParent(category.otCategory, parentCategoryId)
                }
            }
        }

        val onShowDeleteConfirmChanged = { show: Boolean ->
            updateStateModel(showDeleteConfirmDialog = show)
        }

        val onDeleteCategory = { CategoryRepo.deleteCategory(category.otCategory) }

        // Confirm has nothing to do because onNameChanged has already saved every name change.
        val onEmpty = {}

        _categoryStateModel = MutableStateFlow(
            CategoryCreationOrEditStateModel(
                category = category,
                isCreation = isCreation,
                categoryName = category.otCategory.getStringAtColumnNamed("name")?.value
                    ?: "",
                showDeleteConfirmDialog = false,
                updateCategoryName = onNameChanged,
                onCancelChanges = onCancel,
                onConfirmChanges = onEmpty,
                updateShowDeleteConfirmDialog = onShowDeleteConfirmChanged,
                onDeleteCategory = onDeleteCategory
            )
        )
        categoryStateModel = _categoryStateModel.asStateFlow()
    }
    private fun reloadCategory() {
        // If the repo finds no category for the id, the state stays as it was.
        CategoryRepo.getCategory(categoryId = categoryId)?.let { category ->
            updateStateModel(category = category)
        }
    }

    /**
     * A null argument keeps the current value; for example,
     * updateStateModel(showDeleteConfirmDialog = true) changes only the flag and leaves the
     * category and name as they are.
     */
    private fun updateStateModel(
        category: Category2? = null,
        categoryName: String? = null,
        showDeleteConfirmDialog: Boolean? = null
    ) {
        _categoryStateModel.update {
            it.copy(
                category = category ?: it.category,
                categoryName = categoryName ?: it.categoryName,
                showDeleteConfirmDialog = showDeleteConfirmDialog ?: it.showDeleteConfirmDialog
            )
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        reloadCategory()
    }
}
