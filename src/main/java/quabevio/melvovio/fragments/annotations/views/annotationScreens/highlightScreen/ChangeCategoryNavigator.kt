/*
 * Click handler that acts only when the highlight state model holds an annotation. It logs a
 * change-category analytics event, then navigates to the parent-category edit screen with that
 * annotation's object id as the annotation in transit.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

private class ChangeCategoryNavigator(
    private val highlightStateModel: AnnotationCreateHighlightStateModel,
    private val annotationNavController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // With a null annotation the tap does nothing: no event is logged and no navigation
        // happens.
        highlightStateModel.annotation?.let { annotation ->
            AnalyticsDelegate.logEvent(
                eventContext = "highlight_creation",
                eventName = "tap_change_category"
            )
            annotationNavController.navigate(
                AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationInTransit(
                    annotationId = annotation.GetObjectId()
                )
            )
        }
    }

}
