/*
 * Draws one category row of the mixed lazy list at a given index. The entry is cast to Category2,
 * and CategoryItem is drawn only when the backing row's "name" column is non-null; otherwise the
 * slot emits nothing. The navigate, edit and move actions wrap the constructor callbacks together
 * with the category. The delete action and the edit-mode flag come from the overview model.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

class NotesHighlightsCategoryItem(
    private val items: List<Any?>,
    private val overviewModel: AnnotationOverviewStateModel,
    private val containingWindowEnum: ContainingWindowEnum,
    private val currentLevel: Int,
    private val navigateToCategory: (Category2) -> Unit,
    private val editCategory: (Category2) -> Unit,
    private val moveCategory: (Category2) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the entry at this index is not a Category2.
        val category = items[index] as Category2

        // Categories without a name are not shown
        if (category.otCategory.getStringAtColumnNamed("name") != null)
            CategoryItem(
                annotationTypeEnum = overviewModel.annotationTypeEnum,
                category = category,
                containingWindowEnum = containingWindowEnum,
                currentLevel = currentLevel,
                navigateToCategory = CategoryNavigateAction(navigateToCategory, category),
                editCategory = CategoryEditAction(editCategory, category),
                moveCategory = CategoryMoveAction(moveCategory, category),
                deleteCategory = CategoryDeleteAction(overviewModel, category),
                inEditMode = overviewModel.inEditMode,
            )
    }
}
