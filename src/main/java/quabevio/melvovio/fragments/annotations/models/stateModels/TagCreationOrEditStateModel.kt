/*
 * Bundles the values and callbacks for creating or editing one tag, with a flag for showing a
 * delete confirmation.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import unnamed.UserTagsTable

/**
 * tag is nullable, and isCreation selects between the create and edit cases.
 */
data class TagCreationOrEditStateModel(
    val tag: UserTagsTable?,
    val isCreation: Boolean,
    val tagName: String,
    val showDeleteConfirmDialog: Boolean,
    val updateTagName: (String) -> Unit,
    val onCancelChanges: () -> Unit,
    val onConfirmChanges: () -> Unit,
    val updateShowDeleteConfirmDialog: (Boolean) -> Unit,
    val onDeleteTag: () -> Unit,
)
