/*
 * Hosts the first-run onboarding flow as a Compose screen and closes it once the user finishes or
 * buys a subscription. onCreate registers the activity on two event buses, builds two
 * activity-scoped view models that share one FirstRunRepo, and hands them with the nav controller
 * to FirstRunNavigation. finishFirstRun is handed to the Bible chooser view model as its
 * completion callback; on a first completion it runs the chain removeNotProducts, then
 * reportFirstRunFinished, then onAction, which finishes the activity. Purchase events come back
 * through onEvent and pick the next route, and onPause and onResume log analytics for the current
 * route.
 */
package quabevio.melvovio.firstRun

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavHostController
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.repos.FirstRunRepo
import quabevio.melvovio.firstRun.viewModels.BibleChooserViewModel
import quabevio.melvovio.firstRun.viewModels.BibleChooserViewModelFactory
import quabevio.melvovio.firstRun.viewModels.GatherInterestViewModel
import quabevio.melvovio.firstRun.viewModels.GatherInterestViewModelFactory
import quabevio.melvovio.firstRun.views.FR_FURTHEST_SCREEN
import quabevio.melvovio.firstRun.views.FirstRunNavigation
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionEventBus
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionPurchaseEvent
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.updatedfirstrun.RegisterProductsTask
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.ReadingModeUtils
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager
import core.otFoundation.application.otTelemetry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import unnamed.JsonArrayList
import unnamed.JsonConvertible
import java.util.Locale

class FirstRunActivity : FragmentActivity() {

    /**
     * Set during composition and read by the purchase handler and the pause/resume logging; while
     * it is null those paths skip navigation and logging through safe calls.
     */
    var mNavHost: NavHostController? = null

    /**
     * One instance is passed to both view model factories, so the chooser and interest screens
     * work on the same repo.
     */
    private val firstRunRepo = FirstRunRepo()

    /**
     * Completion callback given to BibleChooserViewModelFactory; the branch taken depends on
     * whether FirstRunUtil already records the new first run as completed.
     */
    fun finishFirstRun(navBackStackEntry: NavBackStackEntry) {
        // First completion: the activity is not finished here but later in onAction, after
        // unwanted products are removed and installed products are registered.
        if (!FirstRunUtil.newFirstRunCompleted) {
            FirstRunUtil.setNewFirstRunCompleted()
            FirstRunUtil.setTutorialCompletedStatus(false)

            // reportFirstRunFinished runs only when removal calls back, so product registration
            // always sees the pruned list.
            FirstRunUtil.removeNotProducts {
                reportFirstRunFinished(this)
            }

            // Null when the entry has no arguments; an empty string when the bundle lacks
            // "launchedFrom".
            val screenName = navBackStackEntry.arguments?.getString("launchedFrom", "")
            val params = arrayOf(
                    AnalyticsParam("screen", screenName),
                    AnalyticsParam("show_count", FirstRunUtil.firstRunStartCount),
                    AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                    AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
                    AnalyticsParam("bible_toggle_count", FirstRunUtil.firstRunBiblesToggled),
                    AnalyticsParam("selected_bibles", JsonConvertible { JsonArrayList().apply {
                        // Builds the selected_bibles value as a JSON array holding every entry of
                        // FirstRunUtil.products, in their order.
                        FirstRunUtil.products.forEach {
                            array.put(it)
                        }
                    } }),
                    AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)),
            )
            AnalyticsDelegate.logEvent("first_run", "complete_first_run", true, *params)
        } else {
            // Already completed: the main activity is told init is done with a second flag of
            // false, unlike the true that onAction passes, and the activity finishes right away.
            val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
            mainActivity.onInitComplete(true, false)

            val flurryTelemetry = otTelemetry.Instance()
            flurryTelemetry.SetFirstRunComplete(true)

            finish()
        }
    }

    /**
     * Called through SubscriptionEventBus, which onCreate registers on.
     */
    @Subscribe
    fun onEvent(event: SubscriptionPurchaseEvent) {
        /*
         Forwards subscription purchase events to the Google Play
          billing manager. The result of the purchase is sent back
          to this activity via another event.

          See the onEvent(EventPostPurchaseEvent event) for what
          happens next.
         */
        GooglePlayBillingManager.launchSubscriptionBillingFlow(this@FirstRunActivity, event.basePlan)
    }

    /**
     * Delivered by EventBusIap once the billing flow started above returns; errored purchases are
     * ignored, so the user stays on the current screen.
     */
    @Subscribe
    fun onEvent(event: EventPostPurchaseEvent) {
        //See onEvent(SubscriptionPurchaseEvent event) for a description
        // of exactly what this does.
        if (!event.hasError()) {
            // Logging and navigation run on the main dispatcher, as NavHostController navigation
            // belongs on the main thread; lifecycleScope drops the work if the activity is
            // destroyed first.
            lifecycleScope.launch(Dispatchers.Main) {
                AnalyticsDelegate.logEvent("first_run", "purchase_subscription",
                        AnalyticsParam("product_id", event.subscription.getInt64AtColumnNamed("billing_id")),
                        AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)),
                )

                AnalyticsDelegate.logEvent("first_run", "complete_screen",
                        AnalyticsParam("prev_screen", "subscription_purchase"),
                        AnalyticsParam("next_screen", "downloads"),
                        AnalyticsParam("furthest_screen", FR_FURTHEST_SCREEN.furthestScreen.analyticsName))

                // Looks up the bought subscription in the current marketing feed by its
                // subscription_id; a missing entry yields null and falls to the finish route.
                val subscription = SubscriptionFeedRepo().getSubscriptionForSubscriptionId(event.subscription.getInt64AtColumnNamed("subscription_id"), SubscriptionFeedParser.subscriptionMarketingFeed.value)
                val flavor = subscription?.flavor
                // Case-insensitive match: a flavor of "ComSub_Annual" opens the purchased dialog,
                // while a flavor of "basic" or a null flavor goes to the finish route with
                // "subscription_purchase" as its argument.
                if (mNavHost != null && subscription != null && flavor != null && flavor.contains("comsub", ignoreCase = true))
                    // The purchased dialog gets the billing_id, or -1 when the event carries no
                    // subscription.
                    mNavHost?.navigate(SubscriptionScreenRoutes.SubscriptionPurchasedDialog.withArgs(event.subscription?.getInt64AtColumnNamed("billing_id") ?: -1))
                else
                    mNavHost?.navigate(FirstRunScreenRoutes.FinishFirstRunRoute.withArgs("subscription_purchase"))
            }
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both buses are registered before content is set so purchase events are not missed;
        // onDestroy unregisters them.
        EventBusIap.getDefault().register(this)
        SubscriptionEventBus.getDefault()?.register(this)
        // The lambda ignores the system resources and takes dark mode from ReadingModeUtils, so
        // status bar icon contrast follows the app's reading mode.
        enableEdgeToEdge(statusBarStyle = (SystemBarStyle.auto(
                Color.Transparent.toArgb(),
                Color.Transparent.toArgb()
        ) { resources -> ReadingModeUtils.getInstance().isDarkMode() })
        )

        setContent {
            // The viewModels delegates are activity-scoped, so the same instances come back after
            // recomposition and configuration changes.
            val firstRunViewModel: BibleChooserViewModel by viewModels { BibleChooserViewModelFactory(::finishFirstRun, firstRunRepo) }
            val gatherInterestViewModel: GatherInterestViewModel by viewModels { GatherInterestViewModelFactory(firstRunRepo) }

            QuabeVioTheme {
                // Keyed on Unit, so begin_first_run is logged once each time this composition is
                // created, including after the activity is recreated.
                LaunchedEffect(Unit) {
                    AnalyticsDelegate.logEvent("first_run", "begin_first_run", true)
                }

                val navController = rememberNavController()
                mNavHost = navController

                val windowSize = calculateWindowSizeClass(this)
                // Compact windows are locked to portrait and fill the screen; larger ones show the flow in a centered card
                if (windowSize.widthSizeClass == WindowWidthSizeClass.Compact || windowSize.heightSizeClass == WindowHeightSizeClass.Compact) {
                    // A phone in portrait has a compact width and one in landscape has a compact
                    // height, so both cases lock to portrait.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Box(
                            modifier = Modifier.safeDrawingPadding(),
                            contentAlignment = Alignment.TopStart
                    ) {
                        Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = QuabeVioTheme.colors.otLibraryBackground) {
                            FirstRunNavigation(firstRunViewModel, gatherInterestViewModel, mNavHost!!)
                        }
                    }
                } else {
                    // Larger windows get 30 dp of padding inside the safe drawing area, and the
                    // flow sits in a card centered in that space.
                    Box(
                            modifier = Modifier
                                    .fillMaxSize()
                                    .safeDrawingPadding()
                                    .padding(30.dp),
                            contentAlignment = Alignment.Center
                    ) {
                        // The card grows with its content up to 550 dp wide and 800 dp tall, so
                        // wide tablets show a phone-sized flow.
                        Card(
                                elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
                                modifier = Modifier
                                        .widthIn(min = 0.dp, max = 550.dp) // Limiting the width of the card to 550.dp
                                        .heightIn(min = 0.dp, max = 800.dp) // Limiting the height of the card to 800.dp
                                        .align(Alignment.Center),
                                ) {
                            Surface(
                                    modifier = Modifier.fillMaxSize(),
                                    color = QuabeVioTheme.colors.otLibraryBackground) {
                                FirstRunNavigation(firstRunViewModel, gatherInterestViewModel, mNavHost!!)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters from both buses before super so no event handler runs on a destroyed activity.
     */
    override fun onDestroy() {
        SubscriptionEventBus.getDefault()?.unregister(this)
        EventBusIap.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Maps a nav route to an analytics screen name by lowercase substring match, where the first
     * match wins. A route string containing the GatherInterest route plus appended arguments gives
     * "interests", both the create-account and login routes give "account", and an unmatched route
     * gives an empty string.
     */
    private fun getAnalyticsScreenNameFromRoute(route: String): String {
        return when {
            route.lowercase(Locale.ROOT).contains(FirstRunScreenRoutes.BibleChooserRoute.route.lowercase(Locale.ROOT)) -> "bibles"
            route.lowercase(Locale.ROOT).contains(FirstRunScreenRoutes.GatherInterestRoute.route.lowercase(Locale.ROOT)) -> "interests"
            route.lowercase(Locale.ROOT).contains(FirstRunScreenRoutes.CreateAccountRoute.route.lowercase(Locale.ROOT)) -> "account"
            route.lowercase(Locale.ROOT).contains(FirstRunScreenRoutes.LoginRoute.route.lowercase(Locale.ROOT)) -> "account"
            route.lowercase(Locale.ROOT).contains(FirstRunScreenRoutes.NecessaryDownloadRoute.route.lowercase(Locale.ROOT)) -> "downloads"
            route.lowercase(Locale.ROOT).contains(FirstRunScreenRoutes.HelpMeChooseRoute.route.lowercase(Locale.ROOT)) -> "help_me_choose"
            route.lowercase(Locale.ROOT).contains(SubscriptionScreenRoutes.SubscriptionOverviewScreen.route.lowercase(Locale.ROOT)) -> "subscription_purchase"
            else -> ""
        }
    }

    override fun onPause() {
        // Suspensions are only logged while the first run is still incomplete, and only when a
        // destination route is known.
        if (!FirstRunUtil.newFirstRunCompleted) {
            val currentRoute = mNavHost?.currentBackStackEntry?.destination?.route
            if (!currentRoute.isNullOrBlank()) {
                AnalyticsDelegate.logEvent("first_run", "suspend_app", true,
                        AnalyticsParam("screen", getAnalyticsScreenNameFromRoute(currentRoute)),
                        AnalyticsParam("show_count", FirstRunUtil.firstRunStartCount),
                        AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                        AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)),
                )
            }
        }
        // The event is logged before super.onPause.
        super.onPause()
    }

    /**
     * Unlike onPause, resume is logged whether or not the first run is complete.
     */
    override fun onResume() {
        super.onResume()

        // Before the nav controller exists or has a destination, the route is null and no resume
        // event is logged.
        val currentRoute = mNavHost?.currentBackStackEntry?.destination?.route
        if (!currentRoute.isNullOrBlank()) {
            AnalyticsDelegate.logEvent("first_run", "resume_app", true,
                    AnalyticsParam("screen", getAnalyticsScreenNameFromRoute(currentRoute)),
                    AnalyticsParam("show_count", FirstRunUtil.firstRunStartCount),
                    AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                    AnalyticsParam("suspend_duration", FirstRunUtil.suspendDuration),
                    AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)),
            )
        }
    }

    companion object {
        /**
         * Reports the finished first run, then registers the installed products.
         */
        @JvmStatic
        fun reportFirstRunFinished(activity: FirstRunActivity) {
                // Telemetry records the finished first run before product registration starts.
                otTelemetry.Instance().FinishedFirstRun()
                // onAction runs only from this callback, so the activity stays open until
                // registration reports back.
                RegisterProductsTask.registerInstalledProducts {
                    onAction(activity)
                }
        }

        /**
         * The products are registered: the main activity hears that init is complete and the first
         * run closes.
         */
        @JvmStatic
        fun onAction(activity: FirstRunActivity) {
                    // The final steps run on the main dispatcher inside the activity's
                    // lifecycleScope, so they are dropped if the activity is destroyed before
                    // registration completes.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        // Safe calls make this step do nothing when no main activity is available;
                        // the completion flags below are still set.
                        ActivityManager.Instance()?.GetAsQuabeVioMainActivity()?.onInitComplete(true, true)

                        // Marks the first run complete, so a later finishFirstRun call takes the
                        // already-completed branch and onPause stops logging suspensions.
                        FirstRunUtil.setNewFirstRunCompleted()
                        otTelemetry.Instance().SetFirstRunComplete(true)
                        activity.finish()
                    }
        }
    }
}
