/*
 * Starts moving a category by navigating to the parent-category selection screen, with that
 * category's object id marked as in transit. It mirrors MoveAnnotationToCategoryHandler and
 * differs only in the route builder and the kind of id it carries.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

/**
 * Handler for moving a category.
 *
 * @param annotationNavController The navigation controller
 */
class MoveCategoryHandler(
    private val annotationNavController: NavHostController
) : (Category2) -> Unit {
    override fun invoke(category: Category2) {
        annotationNavController.navigate(
            AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withCategoryInTransit(
                category.otCategory.GetObjectId()
            )
        )
    }
}
