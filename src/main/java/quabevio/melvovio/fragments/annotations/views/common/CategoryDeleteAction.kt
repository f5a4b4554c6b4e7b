/*
 * Binds one category to the overview model's deleteCategory, giving a no-argument callback that a
 * button or menu entry can invoke later.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

internal class CategoryDeleteAction(
    private val overviewModel: AnnotationOverviewStateModel,
    private val category: Category2
) : () -> Unit {
    override fun invoke() {
        overviewModel.deleteCategory(category)
    }
}
