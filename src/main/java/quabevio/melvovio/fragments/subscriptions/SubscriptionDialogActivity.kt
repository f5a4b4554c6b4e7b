/*
 * Hosts the subscription flow as a dimmed, size-capped dialog window. Its Compose navigation
 * starts at the route in the STARTING_ROUTE extra, or at the overview screen when none is given.
 * From onCreate to onDestroy the activity is registered on both the subscription and billing event
 * buses, and its three onEvent handlers drive the flow. A purchase request starts the Play billing
 * flow. A successful purchase either shows the purchased dialog in this window or hands off to the
 * library with a tutorial. A volume choice opens the library and closes this window.
 */
package quabevio.melvovio.fragments.subscriptions

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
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

class SubscriptionDialogActivity : ComponentActivity() {

    /**
     * Assigned during composition and read by the post-purchase handler. It stays null until
     * setContent first composes, and the handler treats null as having no in-window navigation, so
     * it falls back to the library.
     */
    private var mNavController: NavHostController? = null

    companion object {
        /**
         * Intent extra key holding the first navigation route; SubscriptionLauncher writes the
         * same key.
         */
        const val STARTING_ROUTE = "subscription_starting_route"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dims the content behind this window to 0.6 so the activity appears as a modal over the
        // previous screen.
        window.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val params: WindowManager.LayoutParams = it.attributes
            params.dimAmount = 0.6f
            it.attributes = params
        }


        // Draws transparent system bars edge to edge; the lambda picks light or dark bar icons
        // from the app's reading mode instead of the system theme.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(
                Color.Transparent.toArgb(),
                Color.Transparent.toArgb()
            ) { ReadingModeUtils.getInstance().isDarkMode() },
        )

        // Registration here pairs with the unregister calls in onDestroy, so the handlers below
        // only receive events while the activity exists; the subscription bus is reached through a
        // null-safe call, the billing bus is not.
        SubscriptionEventBus.getDefault()?.register(this)
        EventBusIap.getDefault().register(this)

        val startingRoute: String? = intent.getStringExtra(STARTING_ROUTE)
        // Without the extra, the flow starts at the overview screen with four null arguments and
        // an UNKNOWN location.
        val newStartingRoute =
            startingRoute ?: SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                null,
                null,
                null,
                null,
                SubscriptionLocationsEnum.UNKNOWN
            )

        setContent {
            QuabeVioTheme {
                // The outer box applies safe-drawing padding, because edge-to-edge drawing would
                // otherwise put content under the bars and cutouts.
                Box(
                    modifier = Modifier
                        .background(QuabeVioTheme.colors.otLibraryBackground)
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Caps the content at 500 by 800 dp so it stays dialog-sized;
                    // SubscriptionLauncher uses this activity only on tablets.
                    Box(
                        modifier = Modifier.sizeIn(
                            maxWidth = 500.dp,
                            maxHeight = 800.dp
                        ),
                        contentAlignment = Alignment.Center
                    ) {

                        mNavController = rememberNavController()

                        // Passing finish lets screens inside the navigation graph close this
                        // activity.
                        SubscriptionNavigation(newStartingRoute, mNavController!!, ::finish)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        SubscriptionEventBus.getDefault()?.unregister(this)
        EventBusIap.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: SubscriptionPurchaseEvent) {
        // Starts Play billing for the base plan carried by the event, using this activity as the
        // host.
        GooglePlayBillingManager.launchSubscriptionBillingFlow(this, event.basePlan)
    }

    @Subscribe
    fun onEvent(event: EventPostPurchaseEvent) {
        // A purchase result with an error is ignored, and the screen stays as it is.
        if (!event.hasError()) {
            lifecycleScope.launch(Dispatchers.Main) {

                // Looks up the purchased subscription in the current marketing feed by its
                // subscription_id column.
                val subscription = SubscriptionFeedRepo().getSubscriptionForSubscriptionId(
                    event.subscription.getInt64AtColumnNamed("subscription_id"),
                    SubscriptionFeedParser.subscriptionMarketingFeed.value
                )


                // Only a flavor containing comsub, matched case-insensitively, stays in this
                // window. A null lookup result, a null flavor or a missing nav controller takes
                // the library path, which queues the tutorial first and then opens the library at
                // the tutorial's stored position.
                if (mNavController == null || subscription?.flavor?.contains(
                        "comsub", true
                    ) != true
                ) {
                    LibrarySubscriptionTutorial.requestTutorialToBeShown(event)
                    LibraryLauncher.launchLibrary(
                        this@SubscriptionDialogActivity,
                        TutorialRepo.libraryPosition.value,
                        true
                    )
                } else {
                    // Shows the purchased dialog for the billing id; -1 is passed when the
                    // subscription or that column value is null.
                    mNavController?.navigate(
                        SubscriptionScreenRoutes.SubscriptionPurchasedDialog.withArgs(
                            event.subscription?.getInt64AtColumnNamed("billing_id")
                                ?: -1L
                        )
                    )
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: SubscriptionChooseVolumesEvent) {
        LibraryLauncher.launchLibrary(
            this,
            LibraryScreenRoutes.SubscriptionVolumeScreen
                .withArgs(event.basePlanId)
        )
        // Closes this window after the library opens on the volume screen for the chosen base
        // plan.
        finish()
    }
}
