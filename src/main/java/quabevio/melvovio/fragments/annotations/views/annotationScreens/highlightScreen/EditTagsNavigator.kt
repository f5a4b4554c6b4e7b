/*
 * Click handler that acts only when the state model holds an annotation. It logs a tap-tags
 * analytics event and navigates to the tag editing screen for that one annotation, identified by
 * its object id.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

private class EditTagsNavigator(
    private val highlightStateModel: AnnotationCreateHighlightStateModel,
    private val annotationNavController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // If annotation is null the tap is ignored, and no event is logged.
        highlightStateModel.annotation?.let { annotation ->
            AnalyticsDelegate.logEvent(
                eventContext = "highlight_creation",
                eventName = "tap_tags"
            )
            annotationNavController.navigate(
                AnnotationScreenRoutes.AnnotationEditTagsScreen.withArgs(
                    editTagsEnum = AnnotationEditTagsEnum.SINGLE_ANNOTATION,
                    annotationId = annotation.GetObjectId()
                )
            )
        }
    }

}
