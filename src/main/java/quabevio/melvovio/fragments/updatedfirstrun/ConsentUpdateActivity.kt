/*
 * Runs either a consent update or the first-run flow inside a navigation host, picking the
 * navigation graph from the launch intent, the network state and the locale. Fragments end the
 * flow by posting FinishFirstRun on the first-run bus, and a purchase on the in-app purchase bus
 * ends it the same way. Both handlers switch to the main thread and call finishFirstRun. That call
 * either routes to a download screen, or it logs completion, removes products, reports telemetry
 * and registers installed products, then tells the main activity that init is complete and closes.
 * onCreate registers the activity on both buses, and onDestroy unregisters it.
 */
package quabevio.melvovio.fragments.updatedfirstrun

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.updatedfirstrun.events.FinishFirstRun
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPurchase
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.locale.PlatformLocale
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager
import core.otFoundation.application.otTelemetry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.ConsentSettings
import unnamed.SettingsManager
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Intent extra read by selectNavigation; when it is true the consent graph loads and the first-run
 * start count, start time and begin event are skipped.
 */
const val IS_CONSENT_UPDATE = "IS_CONSENT_UPDATE"

class ConsentUpdateActivity : FragmentActivity() {

    /**
     * Root view inflated in onCreate from the phone or tablet layout; it is lateinit, so touching
     * it before onCreate throws.
     */
    private lateinit var mFrameLayout: ViewGroup
    /**
     * Captured from the resource configuration in onCreate before forceOrientation runs, so
     * tablets are locked to the orientation they were opened in.
     */
    private var mInitialOrientation = Configuration.ORIENTATION_PORTRAIT

    /**
     * First-run event bus, assigned in onCreate and used again in onDestroy to unregister.
     */
    private lateinit var bus: EventBus

    /**
     * Subscribe has no thread mode here, so EventBus delivers on the posting thread; the launch
     * moves the work to the main thread, and the lifecycleScope drops it if the activity is
     * already destroyed.
     */
    @Subscribe
    fun onEvent(event: FinishFirstRun) {
        lifecycleScope.launch(Dispatchers.Main) {
            finishFirstRun(event.fragmentName, event.checkForDownloads)
        }
    }

    /**
     * A purchase shows the toolbar again and finishes with checkForDownloads false, so the
     * download screen is never offered after buying, and "subscription_purchase" is logged as the
     * screen.
     */
    @Subscribe
    fun onEvent(event: EventPurchase) {
        lifecycleScope.launch(Dispatchers.Main) {
            val repo = MainToolbarRepo()
            repo.setToolbarVisibility(true)
            finishFirstRun("subscription_purchase", false)
        }
    }

    companion object {
        val KEY_DOWNLOAD_LATER = "KEY_DOWNLOAD_LATER"

        val KEY_DOWNLOAD_LATER_IDS = "KEY_DOWNLOAD_LATER_IDS"

        /**
         * The fetched consent settings are applied on the UI thread.
         */
        @JvmStatic
        fun postToUiThread(activity: ConsentUpdateActivity, settings: Any?) {
            activity.runOnUiThread { TrustRegionHolder.invoke(settings) }
        }

        /**
         * Reports the finished first run, then registers the installed products.
         */
        @JvmStatic
        fun finishAndRegisterProducts(activity: ConsentUpdateActivity) {
                // Telemetry hears of the finish before registration starts; the registration
                // callback may come on any thread, which is why launchFinishCoroutine switches to
                // the main dispatcher.
                otTelemetry.Instance().FinishedFirstRun()

                RegisterProductsTask.registerInstalledProducts {
                    launchFinishCoroutine(activity)
                }
        }

        /**
         * The products are registered: the main activity hears that init is complete and the
         * activity closes.
         */
        @JvmStatic
        fun launchFinishCoroutine(activity: ConsentUpdateActivity) {
                    // The safe calls mean that with no main activity the onInitComplete call is
                    // skipped, but the run is still marked complete and the activity still
                    // finishes.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        ActivityManager.Instance()
                            ?.GetAsQuabeVioMainActivity()
                            ?.onInitComplete(true, true)
                        FirstRunUtil.setNewFirstRunCompleted()
                        otTelemetry.Instance().SetFirstRunComplete(true)
                        activity.finish()
                    }
        }
    }

    /**
     * Branches are tried in order and the first true one wins, so a consent update while offline
     * still gets the consent graph, and an offline Spanish user gets the no-network graph with no
     * download check.
     */
    private fun selectNavigation() {
        //A consent update starts from the consent navigation graph
        val b = intent?.extras?.getBoolean(IS_CONSENT_UPDATE, false) ?: false

        // The cast throws if the layout holds no NavHostFragment with this id.
        val host: NavHostFragment =
        supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment

        val graph: NavGraph = when {

            b -> {
                //Back sends the task to the background instead of leaving the flow
                onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(enabled = true) {
                        override fun handleOnBackPressed() {
                            moveTaskToBack(true)
                        }
                    })
                host.navController.navInflater.inflate(R.navigation.consent_navigation)
            }

            //Check if we have network
            !QuabeVioApplication.getInstance().networkConnected() -> {
                onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(enabled = true) {
                    override fun handleOnBackPressed() {
                        moveTaskToBack(true)
                    }
                })
                host.navController.navInflater.inflate(R.navigation.first_run_no_network_navigation)
            }

            //Spanish and Portuguese get their downloads checked up front
            PlatformLocale.getInstance().SpanishOrPortuguese() -> {
                // The weak reference lets the pending download check run without keeping this
                // activity alive.
                FirstRunUtil.checkDownloads(FirstRunEntityDbCallback(WeakReference(this)))
                host.navController.navInflater.inflate(R.navigation.first_run_navigation)
            }
            else -> {
                host.navController.navInflater.inflate(R.navigation.first_run_navigation)
            }
        }

        // Passing null start arguments replaces any graph already on the host with the one chosen
        // above.
        host.navController.setGraph(graph, null)

        // onSaveInstanceState sets firstRunSuspended, so a recreated activity keeps the first
        // start count and start time instead of counting the same run twice.
        if(!b && !FirstRunUtil.firstRunSuspended){
            FirstRunUtil.incrementFirstRunStartCount()
            FirstRunUtil.firstRunStartTime = Date()
            AnalyticsDelegate.logEvent("first_run", "begin_first_run")
        }

    }

    fun adjustContainerHeight() {
        // Only an explicit pixel height can pass the check; for example, with a 2000px screen, a
        // 2400px height and 3x density, 60dp is 180px and the height becomes 1820px.
        val desiredHeight: Int = mFrameLayout.layoutParams.height
        val metrics: DisplayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenHeight: Int = metrics.heightPixels
        if (desiredHeight > screenHeight) {
            // Leave 60dp of room when the layout is taller than the screen
            val correctedHeight: Int = screenHeight - UIUtils.convertDpToPixels(60f).toInt()
            val layoutParams: ViewGroup.LayoutParams = mFrameLayout.layoutParams
            layoutParams.height = correctedHeight
            mFrameLayout.layoutParams = layoutParams
        }
    }

    /**
     * When the new first run is already marked complete, analytics, product removal and
     * registration are skipped; the main activity gets onInitComplete(true, false) and the
     * activity finishes.
     */
    fun finishFirstRun(classDismissedFrom: String, checkForDownloads: Boolean) {
        if(!FirstRunUtil.newFirstRunCompleted) {
            FirstRunUtil.setTutorialCompletedStatus(false)

            //only go to next fragment if no product is installed
            if (!FirstRunUtil.isChosenProductInstalled() && checkForDownloads) {
                // The download step runs only if the current graph contains the download screen;
                // without it the flow falls through to logging and finishing.
                val navController: NavController = findNavController(R.id.my_nav_host_fragment)
                val destinationExists: Boolean =
                    navController.graph.findNode(R.id.necessaryDownloadFragment) != null
                if (destinationExists) {
                    //make fragment contain current installed products
                    FirstRunUtil.checkDownloads(FirstRunEntityDbCallback(WeakReference(this)))
                    // Returning here keeps the activity open, and that screen is expected to post
                    // FinishFirstRun again later.
                    navController.navigate(R.id.necessaryDownloadFragment)
                    return
                }
            }

            // Counts, duration, suspension and toggle figures come from FirstRunUtil state
            // gathered during the run, along with a cached experiment variant.
            AnalyticsDelegate.logEvent("first_run", "complete_first_run",
                *arrayOf(
                    AnalyticsParam("screen", classDismissedFrom),
                    AnalyticsParam("show_count", FirstRunUtil.firstRunStartCount),
                    AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                    AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
                    AnalyticsParam("bible_toggle_count", FirstRunUtil.firstRunBiblesToggled),
                    AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309))
                )
            )

            // The activity stays open through product removal and registration, and it finishes
            // only in launchFinishCoroutine.
            FirstRunUtil.removeNotProducts {
                finishAndRegisterProducts(this)
            }
        }
        else{
            val mainActivity =
                ActivityManager.Instance().GetAsQuabeVioMainActivity()
            mainActivity.onInitComplete(true, false)
            FirstRunUtil.setNewFirstRunCompleted()
            otTelemetry.Instance().SetFirstRunComplete(true)
            finish()
        }
    }

    fun forceOrientation() {
        // Phones are always portrait; tablets lock to their initial orientation, and any other
        // value, such as undefined, leaves the request unchanged.
        if (UIUtils.isPhone()) {
            //Force phones to portrait
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            //Force tablets to their proper mOrientation
            if (mInitialOrientation == Configuration.ORIENTATION_PORTRAIT) {
                //Lock it in to portrait for tablets
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            if (mInitialOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                //Lock it in to landscape for tablets
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    /**
     * @param force go full screen regardless of the setting
     */
    fun fullScreen(force: Boolean) {
        // The stored setting defaults to false and force overrides it; each branch clears the
        // opposite flag before adding its own, so only one of the pair is set.
        if (SettingsManager.getInstance().readBool(191, false) || force) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Save our initial orientation
        mInitialOrientation = resources.configuration.orientation

        //Force our desired mOrientation
        forceOrientation()


        //Apply our theme
        try {
            // If the theme lookup fails, the error is logged and the manifest theme stays in
            // place.
            setTheme(ReadingModeUtils.getInstance().getThemeResId())
        } catch (th: Throwable) {
            CrashlyticsDelegate.logException(th)
        }

        //No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        //Inflate our content view
        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        //if phone
        if (UIUtils.isPhone()) {
            mFrameLayout = inflater.inflate(R.layout.activity_first_run, null) as ViewGroup
        } else {
            mFrameLayout = inflater.inflate(R.layout.activity_first_run_tablet, null) as ViewGroup
        }

        //Set our content view
        setContentView(mFrameLayout)

        // The splash background is set in code after setContentView, so it replaces any background
        // the layout defines.
        mFrameLayout.background = getDrawable(R.drawable.splash_screen_background)

        setTitle("title")
        window.statusBarColor = getColor(R.color.black)

        bus = FirstRunEventBus.getDefault()
        // Registering the same subscriber twice makes EventBus throw, so this pairs with the
        // single unregister in onDestroy.
        this.bus.register(this)
        EventBusIap.getDefault().register(this)

        selectNavigation()
        // The fetch callback may not run on the main thread, so postToUiThread carries the
        // settings there.
        ConsentSettings.fetchConsentSettings { settings ->
            postToUiThread(this, settings)
        }

        /**
         * Once laid out, shrink the container if it is taller than the screen.
         */
        mFrameLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing the listener on its first call means the height check runs only once,
                // after the first layout pass.
                v?.removeOnLayoutChangeListener(this)

                // Layout is done, so the container's size is known.
                adjustContainerHeight()
            }
        })
    }

    override fun onDestroy() {
        EventBusIap.getDefault().unregister(this)
        super.onDestroy()
        fullScreen(false)
        // The bus is lateinit and set in onCreate, so this relies on onCreate having run.
        this.bus.unregister(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Set before saving state, so a recreated activity skips the start count and the
        // completion event reports suspended as true.
        FirstRunUtil.firstRunSuspended = true
        super.onSaveInstanceState(outState)
    }
}
