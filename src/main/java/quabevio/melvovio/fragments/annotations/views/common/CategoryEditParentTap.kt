/*
 * Tap handler that opens the parent-category picker for one annotation. Only the item's object id
 * travels, through the route built by withAnnotationInTransit.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

class CategoryEditParentTap(
    private val annotationNavController: NavHostController
) : ((AnnotationItem) -> Unit) {
    override fun invoke(annotation: AnnotationItem) {
        var annotationId = annotation.otAnnotation.GetObjectId()
        annotationNavController.navigate(
            AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationInTransit(
                annotationId
            )
        )
    }
}
