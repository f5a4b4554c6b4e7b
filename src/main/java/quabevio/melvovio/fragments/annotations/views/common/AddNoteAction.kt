/*
 * Opens the annotation edit screen for a new note after logging an add-note analytics event. The
 * event depends on where the list is shown. In a split window it is logged under the study_center
 * context with a notes tab parameter; otherwise it goes under annotations_list with no parameters.
 * The overview state's current category id and tag filter are forwarded, so the editor receives
 * the same context as the list.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

import core.otFoundation.analytics.AnalyticsParam

/**
 * Action handler for adding a new note.
 *
 * @param containingWindowEnum The containing window enum
 * @param annotationNavController The navigation controller
 * @param overviewModel The annotation overview state model
 */
class AddNoteAction(
    private val containingWindowEnum: ContainingWindowEnum,
    private val annotationNavController: NavHostController,
    private val overviewModel: AnnotationOverviewStateModel
) : () -> Unit {
    override fun invoke() {
        if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            AnalyticsDelegate.logEvent(
                eventContext = "study_center",
                eventName = "add_note",
                AnalyticsParam("tab", "notes")
            )
        } else {
            AnalyticsDelegate.logEvent(
                eventContext = "annotations_list",
                eventName = "add_note"
            )
        }
        // Passes the fixed values -1L and 1 in the slots where AnnotationInfoClickHandler passes
        // an existing annotation's object id and type.
        annotationNavController.navigate(
            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                -1L,
                1,
                overviewModel.categoryId,
                overviewModel.filterByTag
            )
        )
    }
}
