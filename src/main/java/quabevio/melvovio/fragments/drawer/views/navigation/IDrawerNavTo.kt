/*
 * Base class for drawer navigation actions, holding the Activity used as the context for launching
 * other screens. Subclasses supply the destinations that vary, such as the sync log, notes and
 * help, while the shared methods start activities through launchers or open a document in the main
 * web view. After a document opens, the shared methods post CloseDrawerEvent on the UX event bus
 * so the drawer closes. Where the document cannot be resolved, nothing opens and the drawer stays
 * open.
 */
package quabevio.melvovio.fragments.drawer.views.navigation

import android.app.Activity
import android.os.Bundle

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.LoginOTContainerFragment
import quabevio.melvovio.fragments.accountStatus.AccountStatusLauncher
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.drawer.models.DrawerSubItem
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.product.ProductFragment

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.logging.otSessionStatus

import unnamed.Annotation
import unnamed.LibraryProduct
import unnamed.HistoryEvent
import unnamed.MarkerInterface

/**
 * The activity is used only as the launch context passed to the launchers and OTFragmentActivity.
 */
abstract class IDrawerNavTo(private val activity: Activity) {

    abstract fun navToSubItem(subItem: DrawerSubItem, type: DrawerItemsEnum)

    fun navToSubscription(subscription: Subscription?) {
        // Opens the subscription overview tagged with MAIN_MENU as its origin. A null subscription
        // gives a null preferred flavor.
        SubscriptionLauncher.launchSubscriptionActivity(
                activity, SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
            fromLocationEnum = SubscriptionLocationsEnum.MAIN_MENU, prefFlavor = subscription?.flavor
        )
        )
    }

    fun navToCreateAccountOrLogin() {
        val args = Bundle()
        // TargetKey tells the launched fragment activity which container the login fragment goes
        // into.
        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
        args.putString("launchsource", "DrawerFragment")
        OTFragmentActivity.launch(
                activity,
                LoginOTContainerFragment::class.java, args
        )
    }
    fun navToAccountStatus() {
        AccountStatusLauncher.launchAccountStatus(
                activity )
    }

    abstract fun navToSyncLog()

    abstract fun navToSavePassages()

    abstract fun navToNotes()

    abstract fun navToTags()

    abstract fun navToRibbons()

    abstract fun navToHighlights()

    abstract fun navToHistory()

    abstract fun navToMessages(message: MarkerInterface? = null)

    abstract fun navToVOTD()

    fun navToHistoryItem(otHistoryEvent: HistoryEvent) {
        AnalyticsDelegate.logEvent("main_menu", "tap_preview_history_item")
        // An event without a location does nothing: no document opens and the drawer stays open.
        otHistoryEvent.GetLocation()?.let { readingLocation ->
            val document = readingLocation.let {
                otLibrary.getInstance().getDocument(it.productId)
            }
            // If the library cannot resolve the product id, no document is opened and no close
            // event is posted.
            if (document != null) {

                BibleWebViewRepo.openDocumentInMainWebView(document, readingLocation)
                // The main toolbar is hidden before the drawer is closed.
                MainToolbarRepo().setToolbarVisibilityJavaCompat(false)
                UXEventBus.getDefault().post(CloseDrawerEvent())
            }
        }
    }

    fun navToStore(productId: Long? = null) {
        // A non-null productId is logged as a "banner" source and opens the product page for that
        // id. A null productId is logged as "burgerMenu" and opens the full store with empty
        // arguments.
        if (productId != null) {
            otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "banner")
            val launchArgs = Bundle()
            launchArgs.putLong("ProductID", productId)
            // The page title comes from the featured_resource string, or is empty if none is
            // returned.
            launchArgs.putString("Title", activity?.getString(R.string.featured_resource) ?: "")
            launchArgs.putInt(
                    FragmentTargetContainers.TargetKey, R.id.activity_fragment_container
            )
            launchArgs.putString("launch_source", "store_item")
            OTFragmentActivity.launch(activity, ProductFragment::class.java, launchArgs)
        } else {
            otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "burgerMenu")
            val launchArgs = Bundle()
            OTFragmentActivity.launch(activity, StoreFragment::class.java, launchArgs)
        }
    }

    abstract fun navToHelp()

    fun navToAnnotationItem(otAnnotation: Annotation) {
        var document: LibraryProduct? =
            otLibrary.getInstance().getDocument(otAnnotation.GetProductId())
        val location: otVerseLocation? = otAnnotation.verseLocation
        // Fallback: if an annotation has a verse location but its product is not in the library,
        // the currently open document is used. An unresolved product with no verse location opens
        // nothing.
        if (document == null && location != null) {
            document = otLibrary.getInstance().currentDocument
        }
        // An unavailable document is skipped entirely, so the drawer stays open.
        if (document != null && document.isAvailable) {
            // Opening happens at the annotation's firstLocation, not at the verseLocation checked
            // above.
            BibleWebViewRepo.openDocumentInMainWebView(document, otAnnotation.firstLocation)
            UXEventBus.getDefault().post(CloseDrawerEvent())
        }
    }

    abstract fun rateUsDialog()
}
