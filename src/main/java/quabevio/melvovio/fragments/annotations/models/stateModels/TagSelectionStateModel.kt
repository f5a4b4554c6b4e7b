/*
 * Bundles a list of tags and a search text with their callbacks.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import unnamed.UserTagsTable

/**
 * Unlike onDeleteTag in the edit model, deleteTag receives the tag to remove.
 */
data class TagSelectionStateModel(
    val tags: List<UserTagsTable>,
    val searchText: String,
    val updateSearchText: (String) -> Unit,
    val deleteTag: (UserTagsTable) -> Unit,
)
