package quabevio.melvovio.fragments.drawer.views.navigation

import android.app.Activity
import androidx.navigation.NavHostController
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.drawer.models.DrawerSubItem
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.fragments.sync.navigation.SyncScreenRoutes
import quabevio.melvovio.fragments.vvotd.navigation.VOTDScreenRoutes
import quabevio.melvovio.messaging.views.navigation.MessagesScreenRoutes
import com.sbstrm.appirater.AppiraterDialog
import unnamed.AnnotationCategory
import unnamed.Annotation
import unnamed.HistoryEvent
import unnamed.MarkerInterface
import unnamed.ReadableMessage

/**
 * Navigation class that can send the Tablet drawer wherever it needs to go.
 */
class TabletDrawerNavTo(private val activity: Activity, private val navController: NavHostController): IDrawerNavTo(activity) {

    /**
     * Navigates to Highlight Screen
     */
    override fun navToHighlights() {
        // On tablet every target is a route in the shared NavHostController, so screens open
        // inside the existing host instead of a new activity.
        navController.navigate(AnnotationScreenRoutes.HighlightColorSelectionScreen.route)
    }

    /**
     * Routes to either message list or message detail screen, depending on if there is a message object send.
     */
    override fun navToMessages(message: MarkerInterface?) {
        // As on phone, a non-null message that is not a ReadableMessage throws ClassCastException
        // here.
        if (message != null) {
            navController.navigate(
                MessagesScreenRoutes.MessageDetailScreen.withArgs(
                    (message as ReadableMessage).id
                )
            )
        } else {
            // A null message navigates to the list route.
            navController.navigate(MessagesScreenRoutes.MessageListScreen.route)
        }
    }

    /**
     * Navigates to the Help screen
     */
    override fun navToHelp() {
        navController.navigate(HelpScreenRoutes.HelpMenuScreen.route)
    }

    /**
     *  Navigates to History overview screen
     */
    override fun navToHistory() {
        navController.navigate(AnnotationScreenRoutes.ReadingHistoryScreen.route)
    }

    /**
     * Navigates to the Tag selection screen
     */
    override fun navToTags() {
        navController.navigate(
            AnnotationScreenRoutes.TagSelectionScreen.route
        )
    }

    /**
     * Navigates to VOTD screen
     */
    override fun navToVOTD() {
        // Unlike the phone version, this route is navigated without a source argument.
        navController.navigate(VOTDScreenRoutes.VOTDMainScreen.route)
    }

    /**
     * Navigates to Annotation Overview with filters set to only 'My Notes' (takes it right past the Annotation select screen)
     */
    override fun navToNotes() {
        // The type id 1 matches the note check in navToSubItem.
        navController.navigate(AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(annotationTypeId = 1L))
    }

    /**
     * Navigates to Annotation Overview with filters set to only 'My Ribbons' (takes it right past the Annotation select screen)
     */
    override fun navToRibbons() {
        // This type id must match the overview screen's ribbon filter.
        navController.navigate(AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(annotationTypeId = 4096L))
    }

    /**
     * Navigates to Annotation Overview with filters set to only 'My Saved Passages' (takes it right past the Annotation select screen)
     */
    override fun navToSavePassages() {
        // This type id must match the overview screen's saved passage filter.
        navController.navigate(AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(annotationTypeId = 256L))
    }

    /**
     * Navigates to apppropriate screen, according to data contained in sub item
     */
    override fun navToSubItem(subItem: DrawerSubItem, type: DrawerItemsEnum) {
        // Data of any other type falls through every branch and nothing happens.
        if (subItem.data is Annotation) {
            //User tapped on a preview (highlight, note, ribbon, saved passage)
            AnalyticsDelegate.logEvent("main_menu", "tap_preview_annotation")
            // Notes skip straight to the edit screen; every other annotation type is resolved by
            // navToAnnotationItem.
            if (subItem.data.annotationType == 1) {
                //If tapped on a note, go right to the edit screen
                navController.navigate(
                    AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                        annotationId = subItem.data.GetObjectId(),
                        annotationTypeId = 1
                    )
                )
            } else {
                //Create/edit screen will figure out where to go since this is a highlight, ribbon or saved ref
                navToAnnotationItem(subItem.data)
            }
        } else if (subItem.data is AnnotationCategory) {
            //Annotation Category (ie: Note, Ribbon) tapped
            AnalyticsDelegate.logEvent("main_menu", "tap_preview_annotation_category")
            // The type id comes from the drawer section, so one category id can lead to different
            // overview filters.
            navController.navigate(AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(categoryId = subItem.data.GetObjectId(), annotationTypeId = DrawerItemsEnum.getAnnotationTypeFromDrawerItem(type).toLong()))
        } else if (subItem.data is HistoryEvent) {
            //A History item was tapped
            navToHistoryItem(subItem.data)
        }
    }

    /**
     * Navigates to Sync Log screen
     */
    override fun navToSyncLog() {
        // The sync log is a route here, while the phone version launches a separate activity.
        navController.navigate(SyncScreenRoutes.SyncLogMenuScreen.route)
    }

    /**
     * Action for dispaying 'Rate App' dialog
     */
    override fun rateUsDialog() {
        // The rate dialog is the one action that still uses the Activity instead of the nav
        // controller.
        AppiraterDialog.rateAppAction(activity)
    }
}
