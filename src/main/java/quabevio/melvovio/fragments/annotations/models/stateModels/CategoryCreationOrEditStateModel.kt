/*
 * Pairs the values shown while creating or editing a Category2 with callbacks that report name
 * edits, cancel, confirm and delete actions.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2

data class CategoryCreationOrEditStateModel(
    val category: Category2,
    val isCreation: Boolean,
    val categoryName: String,
    val showDeleteConfirmDialog: Boolean,
    val updateCategoryName: (String) -> Unit,
    val onCancelChanges: () -> Unit,
    val onConfirmChanges: () -> Unit,
    val updateShowDeleteConfirmDialog: (Boolean) -> Unit,
    val onDeleteCategory: () -> Unit
)
