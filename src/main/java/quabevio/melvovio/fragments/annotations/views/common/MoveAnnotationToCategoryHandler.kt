/*
 * Starts moving an annotation by navigating to the screen for choosing a parent category. The
 * annotation's object id is carried as the item in transit. MoveCategoryHandler uses the same
 * screen for a category.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

/**
 * Handler for moving an annotation to a different category.
 *
 * @param annotationNavController The navigation controller
 */
class MoveAnnotationToCategoryHandler(
    private val annotationNavController: NavHostController
) : (AnnotationItem) -> Unit {
    override fun invoke(annotation: AnnotationItem) {
        annotationNavController.navigate(
            AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationInTransit(
                annotation.otAnnotation.GetObjectId()
            )
        )
    }
}
