/*
 * Lists ParentCategory options with the current parent's id and a selection callback; matching
 * that id to an entry is left to consumers.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.ParentCategory

data class CategoryEditParentCategoryStateModel(
    val parentCategories: List<ParentCategory>,
    val currentParentCategoryId: Long,
    val onParentCategorySelected: (ParentCategory) -> Unit
)
