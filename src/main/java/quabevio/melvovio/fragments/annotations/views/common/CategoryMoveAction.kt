/*
 * Pairs a move callback with one fixed category, so invoking the action calls moveCategory with
 * that category.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2

internal class CategoryMoveAction(
    private val moveCategory: (Category2) -> Unit,
    private val category: Category2
) : () -> Unit {
    override fun invoke() {
        return moveCategory(category)
    }
}
