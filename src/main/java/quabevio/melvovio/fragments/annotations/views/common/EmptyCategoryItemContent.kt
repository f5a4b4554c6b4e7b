/*
 * Lazy-list item content that draws EmptyCategoryItem with the supplied add-category action. The
 * edit-mode flag is read from the overview model each time this item composes.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

class EmptyCategoryItemContent(
    private val addCategory: () -> Unit,
    private val overviewModel: AnnotationOverviewStateModel
) :  @Composable() ((LazyItemScope) -> Unit) {
    @Composable
    override operator fun invoke(scope: LazyItemScope) = EmptyCategoryItem(
        addCategory = addCategory,
        inEditMode = overviewModel.inEditMode
    )
}
