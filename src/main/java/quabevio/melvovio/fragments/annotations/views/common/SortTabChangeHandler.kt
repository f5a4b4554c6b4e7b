/*
 * Reacts to the user picking a different sort tab in the annotation overview. It logs a
 * change_sort_order analytics event tagged with the current annotation type's name, then tells the
 * state model to switch to the new tab.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationTypeStringConverter
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

import core.otFoundation.analytics.AnalyticsParam

/**
 * Handler for sort tab changes.
 *
 * @param overviewModel The annotation overview state model
 */
class SortTabChangeHandler(
    private val overviewModel: AnnotationOverviewStateModel
) : (AnnotationOverviewTabsEnum) -> Unit {
    override fun invoke(newTab: AnnotationOverviewTabsEnum) {
        val annotationType = AnnotationTypeStringConverter.annotationStrings[
            overviewModel.annotationTypeEnum.coreEnumInt.toLong()
        ]
        AnalyticsDelegate.logEvent(
            eventContext = "annotations_list",
            eventName = "change_sort_order",
            AnalyticsParam("list_type", annotationType)
        )
        // The event is logged before the tab changes. Its list_type value reflects the annotation
        // type, not the chosen tab.
        overviewModel.updateCurrentSortTab(newTab)
    }
}
