package quabevio.melvovio.fragments.drawer.views.navigation

import android.app.Activity
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationsLauncher
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.drawer.models.DrawerSubItem
import quabevio.melvovio.fragments.help.HelpLauncher
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.fragments.sync.SyncLogLauncher
import quabevio.melvovio.fragments.vvotd.VOTDLauncher
import quabevio.melvovio.fragments.vvotd.navigation.VOTDScreenRoutes
import quabevio.melvovio.messaging.MessageLauncher
import quabevio.melvovio.messaging.views.navigation.MessagesScreenRoutes
import com.sbstrm.appirater.AppiraterDialog
import unnamed.AnnotationCategory
import unnamed.Annotation
import unnamed.HistoryEvent
import unnamed.MarkerInterface
import unnamed.ReadableMessage

/**
 * Navigation class that can send the Phone drawer wherever it needs to go.
 */
class PhoneDrawerNavTo(private val activity: Activity): IDrawerNavTo(activity) {

    /**
     * Navigates to Highlight Screen
     */
    override fun navToHighlights() {
        // The phone drawer cannot host screens itself, so each target opens as its own fullscreen
        // annotations screen.
        AnnotationsLauncher.launchAnnotationsScreenFullscreen(
            AnnotationScreenRoutes.HighlightColorSelectionScreen.route,
            activity
        )
    }

    /**
     * Routes to either message list or message detail screen, depending on if there is a message object send.
     */
    override fun navToMessages(message: MarkerInterface?) {
        if (message != null) {
            // The cast assumes every non-null message is a ReadableMessage; any other
            // MarkerInterface here throws ClassCastException rather than falling back to the list
            // screen.
            MessageLauncher.launchMessageActivity(
                activity,
                MessagesScreenRoutes.MessageDetailScreen.withArgs(
                    (message as ReadableMessage).id
                )
            )
        } else {
            // A null message opens the list, so callers with no specific message pass null.
            MessageLauncher.launchMessageActivity(
                activity,
                MessagesScreenRoutes.MessageListScreen.route
            )
        }
    }

    /**
     * Navigates to the Help screen
     */
    override fun navToHelp() {
        HelpLauncher.launchHelpActivity(HelpScreenRoutes.HelpMenuScreen.route, activity)
    }

    /**
     *  Navigates to History overview screen
     */
    override fun navToHistory() {
        // Opens the history overview; single history items go through navToHistoryItem instead.
        AnnotationsLauncher.launchAnnotationsScreenFullscreen(AnnotationScreenRoutes.ReadingHistoryScreen.route, activity)
    }

    /**
     * Navigates to the Tag selection screen
     */
    override fun navToTags() {
        AnnotationsLauncher.launchAnnotationsScreenFullscreen(
            AnnotationScreenRoutes.TagSelectionScreen.route,
            activity
        )
    }

    /**
     * Navigates to VOTD screen
     */
    override fun navToVOTD() {
        // The source argument tags this launch as coming from the menu.
        VOTDLauncher.launchVOTDActivity(activity, VOTDScreenRoutes.VOTDMainScreen.withArgs(source = "menu"))
    }

    /**
     * Navigates to Annotation Overview with filters set to only 'My Notes' (takes it right past the Annotation select screen)
     */
    override fun navToNotes() {
        // The type id 1 here matches the note check in navToSubItem, so both paths filter to the
        // same annotation type.
        AnnotationsLauncher.launchAnnotationsScreenFullscreen(AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(annotationTypeId = 1L), activity)
    }

    /**
     * Navigates to Annotation Overview with filters set to only 'My Ribbons' (takes it right past the Annotation select screen)
     */
    override fun navToRibbons() {
        // This type id must match the one the overview screen uses for ribbons; it is passed
        // through unchanged.
        AnnotationsLauncher.launchAnnotationsScreenFullscreen(AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(annotationTypeId = 4096L), activity)
    }

    /**
     * Navigates to Annotation Overview with filters set to only 'My Saved Passages' (takes it right past the Annotation select screen)
     */
    override fun navToSavePassages() {
        // This type id must match the one the overview screen uses for saved passages.
        AnnotationsLauncher.launchAnnotationsScreenFullscreen(AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(annotationTypeId = 256L), activity)
    }

    /**
     * Navigates to apppropriate screen, according to data contained in sub item
     */
    override fun navToSubItem(subItem: DrawerSubItem, type: DrawerItemsEnum) {
        // Sub items whose data is none of the three handled types are ignored without logging or
        // navigation.
        if (subItem.data is Annotation) {
            //User tapped on a preview (highlight, note, ribbon, saved passage)
            AnalyticsDelegate.logEvent("main_menu", "tap_preview_annotation")
            // The smart casts on subItem.data rely on data being a stable val; the value 1 is the
            // same type id navToNotes filters on.
            if (subItem.data.annotationType == 1) {
                //If tapped on a note, go right to the edit screen
                AnnotationsLauncher.launchAnnotationsScreenFromDrawerPhone(AnnotationScreenRoutes.AnnotationEditScreen.withArgs(annotationId = subItem.data.GetObjectId(), annotationTypeId = 1), activity)
            } else {
                //Create/edit screen will figure out where to go since this is a highlight, ribbon or saved ref
                navToAnnotationItem(subItem.data)
            }
        } else if (subItem.data is AnnotationCategory) {
            //Annotation Category (ie: Note, Ribbon) tapped
            AnalyticsDelegate.logEvent("main_menu", "tap_preview_annotation_category")
            // The type id comes from the drawer section the category sits under, so the same
            // category id can open different filtered overviews depending on type.
            AnnotationsLauncher.launchAnnotationsScreenFromDrawerPhone(AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(categoryId = subItem.data.GetObjectId(), annotationTypeId = DrawerItemsEnum.getAnnotationTypeFromDrawerItem(type).toLong()), activity)
        } else if (subItem.data is HistoryEvent) {
            //A History item was tapped
            navToHistoryItem(subItem.data)
        }
    }

    /**
     * Navigates to Sync Log screen
     */
    override fun navToSyncLog() {
        // The sync log opens as a separate activity and takes no route.
        SyncLogLauncher.launchSyncLogActivity(activity)
    }

    /**
     * Action for dispaying 'Rate App' dialog
     */
    override fun rateUsDialog() {
        // The dialog needs the Activity, not the drawer, as its host.
        AppiraterDialog.rateAppAction(activity)
    }
}
