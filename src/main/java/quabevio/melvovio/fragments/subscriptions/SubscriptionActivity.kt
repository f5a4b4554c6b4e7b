/*
 * Hosts the subscription flow as a Compose navigation graph and reacts to events from two event
 * buses. onCreate registers the activity on both buses, picks the start route from the launching
 * intent and builds the nav host, keeping its controller in mNavController. Purchase requests go
 * to the billing manager. Successful purchases either open the purchased dialog in this graph or
 * hand off to the library. A volume-choice request opens the library and closes this screen.
 * onDestroy unregisters from both buses.
 */
package quabevio.melvovio.fragments.subscriptions

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.libraryRepo.LibrarySubscriptionTutorial
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionChooseVolumesEvent
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionEventBus
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionPurchaseEvent
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionNavigation
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.views.tutorials.repo.TutorialRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

class SubscriptionActivity : ComponentActivity() {

    companion object {
        /**
         * Intent extra key holding a full route string; when it is absent the overview route is
         * used.
         */
        const val STARTING_ROUTE = "subscription_starting_route"
    }

    /**
     * Stays null until the first composition, so the post-purchase handler must check it before
     * navigating.
     */
    private var mNavController: NavHostController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both scrims are transparent, and whether bars use dark styling follows the app's
        // reading-mode dark setting rather than the system theme.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.auto(
            Color.Transparent.toArgb(),
            Color.Transparent.toArgb()
        ) { ReadingModeUtils.getInstance().isDarkMode() })

        // The safe call means no registration happens if this bus returns null, and then purchase
        // and volume events never reach this activity.
        SubscriptionEventBus.getDefault()?.register(this)
        EventBusIap.getDefault().register(this)

        // Without the extra, the start is the overview screen tagged with the UNKNOWN source
        // location.
        val startingRoute = intent.getStringExtra(STARTING_ROUTE)
                ?: SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                    fromLocationEnum = SubscriptionLocationsEnum.UNKNOWN,
                )

        setContent {
            QuabeVioTheme {
                Box(
                    modifier = Modifier
                        .background(QuabeVioTheme.colors.otLibraryBackground)
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Reassigned on each recomposition, so the field tracks the controller the nav
                    // host is currently using.
                    mNavController = rememberNavController()
                    SubscriptionNavigation(
                        startingRoute = startingRoute,
                        navController = mNavController!!,
                        finish = this@SubscriptionActivity::finish
                    )
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: SubscriptionPurchaseEvent) {
        // Forwards the event's base plan, with this activity as the launching context, to the
        // billing flow.
        GooglePlayBillingManager.launchSubscriptionBillingFlow(this, event.basePlan)
    }

    @Subscribe
    fun onEvent(event: EventPostPurchaseEvent) {
        if (!event.hasError()) {
            // EventBus delivers on the posting thread by default, so the work is moved to the main
            // thread before navigating or starting activities.
            lifecycleScope.launch(Dispatchers.Main) {
                val subscriptionRepo = SubscriptionFeedRepo()
                val subscriptionsFeed = SubscriptionFeedParser.subscriptionMarketingFeed.value
                val marketingItem = subscriptionRepo.getSubscriptionForSubscriptionId(
                    event.subscription.getInt64AtColumnNamed("subscription_id"),
                    subscriptionsFeed
                )

                // Only a known marketing item whose flavor contains "comsub", ignoring case, stays
                // in this graph; a missing controller or item, or a null flavor, falls through to
                // the library path.
                if (mNavController != null && marketingItem != null && marketingItem.flavor?.contains("comsub", ignoreCase = true) == true) {
                    mNavController?.navigate(
                        SubscriptionScreenRoutes.SubscriptionPurchasedDialog.withArgs(
                            basePlanId = event.subscription?.getInt64AtColumnNamed(
                                "billing_id"
                            ) ?: -1L
                        )
                    )
                } else {
                    // The tutorial is requested before the library opens, anchored at the position
                    // TutorialRepo last stored for the library.
                    LibrarySubscriptionTutorial.requestTutorialToBeShown(event)
                    val tutStartPosition = TutorialRepo.libraryPosition.value
                    LibraryLauncher.launchLibrary(
                        context = this@SubscriptionActivity,
                        targetRect = tutStartPosition,
                        allowTabletViewToggle = true
                    )
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: SubscriptionChooseVolumesEvent) {
        LibraryLauncher.launchLibrary(
            context = this@SubscriptionActivity,
            startingRoute = LibraryScreenRoutes.SubscriptionVolumeScreen.withArgs(event.basePlanId)
        )

        finish() // close this screen now that the library has been launched
    }

    /**
     * Unregistering lets the buses drop their reference to this activity, so no handler runs on a
     * destroyed screen.
     */
    override fun onDestroy() {
        SubscriptionEventBus.getDefault()?.unregister(this)
        EventBusIap.getDefault().unregister(this)
        super.onDestroy()
    }
}
