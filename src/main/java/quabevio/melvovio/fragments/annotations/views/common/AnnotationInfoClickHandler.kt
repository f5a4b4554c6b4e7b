/*
 * Handles a tap on an annotation's info control. It first records an analytics event labelled with
 * an annotation type name, then navigates to the edit screen for that annotation. The type name
 * comes from the AnnotationTypeStringConverter map. The annotation's own object id and type are
 * sent to the edit route together with the overview state's category id and tag filter.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationTypeStringConverter
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

import core.otFoundation.analytics.AnalyticsParam

/**
 * Handler for annotation info click.
 *
 * @param overviewModel The annotation overview state model
 * @param annotationNavController The navigation controller
 */
class AnnotationInfoClickHandler(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationNavController: NavHostController
) : (AnnotationItem) -> Unit {
    override fun invoke(annotation: AnnotationItem) {
        // Uses the label "unknown" when the annotation's own type, widened to Long, is not a key
        // of the map.
        val annotationType = if (AnnotationTypeStringConverter.annotationStrings.containsKey(annotation.otAnnotation.getAnnotationType().toLong())) {
            AnnotationTypeStringConverter.annotationStrings[
                overviewModel.annotationTypeEnum.coreEnumInt.toLong()
            ]
        } else {
            "unknown"
        }

        // The list_type parameter is always sent as "tag" by this handler.
        AnalyticsDelegate.logEvent(
            eventContext = "annotations_list",
            eventName = "tap_annotation_info",
            AnalyticsParam("list_type", "tag"),
            AnalyticsParam("annotation_type", annotationType)
        )

        annotationNavController.navigate(
            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                annotation.otAnnotation.GetObjectId(),
                annotation.otAnnotation.getAnnotationType(),
                overviewModel.categoryId,
                overviewModel.filterByTag
            )
        )
    }
}
