/*
 * Tap handler for an annotation row's info action. It logs an analytics event naming the tapped
 * annotation's type and the type of the list it is shown in, then opens the annotation edit
 * screen. Both names come from the same converter map. The edit route also carries the overview
 * model's category id and tag filter.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.navigation.NavHostController
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationTypeStringConverter
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import core.otFoundation.analytics.AnalyticsParam

class AnnotationInfoTap(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationNavController: NavHostController,
) : ((AnnotationItem) -> Unit) {
    override fun invoke(
        annotation: AnnotationItem
    ) {
        val objectId = annotation.otAnnotation.GetObjectId()
        // Widened to Long so it can key the converter map, then narrowed back with toInt for the
        // route argument.
        val annotationType = annotation.otAnnotation.getAnnotationType().toLong()
        // Any type code missing from the map is logged as "unknown" rather than as a null string.
        val annotationTypeString = if (AnnotationTypeStringConverter.annotationStrings.containsKey(annotationType)) {
            AnnotationTypeStringConverter.annotationStrings[annotationType].toString()
        } else { "unknown" }
        // This name describes the list, taken from the overview model's enum code, not the tapped
        // item, so it can differ from annotationTypeString.
        val listTypeString = if (AnnotationTypeStringConverter.annotationStrings.containsKey(overviewModel.annotationTypeEnum.coreEnumInt)) {
            AnnotationTypeStringConverter.annotationStrings[overviewModel.annotationTypeEnum.coreEnumInt].toString()
        } else { "unknown" }

        // The event is logged before navigate is called.
        AnalyticsDelegate.logEvent(
            "annotations_list", "tap_annotation_info",
            *arrayOf(
                AnalyticsParam("list_type", listTypeString),
                AnalyticsParam("annotation_type", annotationTypeString)
            )
        )

        annotationNavController.navigate(
            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                objectId,
                annotationType.toInt(),
                overviewModel.categoryId,
                overviewModel.filterByTag
            )
        )
    }
}
