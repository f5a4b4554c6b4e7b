/*
 * Navigates the annotation overview into a child category when one is chosen. The route is built
 * from the selected category's object id together with the whole overview state model, so the
 * destination depends on both the tapped category and the current overview state. No analytics
 * event is logged on this path, unlike the info and sort handlers.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

/**
 * Sub-category navigation callback.
 *
 * @param annotationNavController The navigation controller
 * @param overviewModel The annotation overview state model
 */
class SubCategoryNavigation(
    private val annotationNavController: NavHostController,
    private val overviewModel: AnnotationOverviewStateModel
) : (Category2) -> Unit {
    override fun invoke(category: Category2) {
        annotationNavController.navigate(
            AnnotationScreenRoutes.AnnotationOverviewScreen.navToSubCategory(
                category.otCategory.GetObjectId(),
                overviewModel
            )
        )
    }
}
