/*
 * Hosts the library screen as Compose content inside an inflated layout, and turns navigation
 * requests posted on LibraryEventBus into launches of the store, a product page, the system
 * wireless settings or a fullscreen video. onCreate reads the start route and subscribes to the
 * bus, onCreateView builds the view models and the Compose tree, and onDestroy unsubscribes and
 * dismisses the soft keyboard. The Compose nav controller is captured into a field during
 * composition so that onBackPressed can rewind inner screens before closing the fragment.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.navigate.LibraryOpenVideo
import quabevio.melvovio.fragments.library.events.navigate.OpenProductPage
import quabevio.melvovio.fragments.library.events.navigate.OpenStore
import quabevio.melvovio.fragments.library.events.navigate.ShowNetworkSettings
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModelFactory
import quabevio.melvovio.fragments.library.views.LibraryScreen
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.video.VideoLauncher
import quabevio.melvovio.fragments.video.views.navigation.VideoScreenRoutes
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModelFactory
import quabevio.melvovio.store.viewModels.WishListViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UidUtil
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus

import org.greenrobot.eventbus.Subscribe

class LibraryFragment2 : OTFragment() {

    /**
     * Filled in only when the Compose content first composes, so it stays null between
     * onCreateView and the first composition.
     */
    private var navHostController: NavHostController? = null

    // The start route provided via bundle args ("STARTING_ROUTE"); defaults to the main
    // library screen when absent. Passed into LibraryScreen as the initial nav route.
    private var mStartingRoute: String = LibraryScreenRoutes.MainLibraryScreen.route

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The getString default covers a missing or null key; the elvis fallback covers fragments
        // created with no arguments bundle at all, where the safe call yields null.
        mStartingRoute = arguments?.getString(
            "STARTING_ROUTE",
            LibraryScreenRoutes.MainLibraryScreen.route
        ) ?: LibraryScreenRoutes.MainLibraryScreen.route

        // Registers for the library's navigation events; the matching unregister is in onDestroy,
        // so the registration spans the fragment's whole life rather than each view.
        LibraryEventBus.getDefault()?.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The factory is handed a callback that pops this fragment from its container, giving the
        // view model a way to close the library.
        val libraryViewModelFactory = LibraryViewModelFactory(
            QuabeVioApplication.getInstance()
        ) { this@LibraryFragment2.container.pop(this@LibraryFragment2) }
        // Scoped to this fragment, so the same LibraryViewModel instance is returned when the view
        // is recreated.
        val libraryViewModel: LibraryViewModel = ViewModelProvider(this, libraryViewModelFactory)[LibraryViewModel::class.java]
        // The viewModels delegate is lazy, so this view model is first created when the
        // composition reads it to pass it into LibraryScreen.
        val recommendedViewModel: RecommendedSubscriptionAdViewModel by viewModels {
            RecommendedSubscriptionAdViewModelFactory(SubscriptionLocationsEnum.RECOMMENDED)
        }
        val wishListViewModel = ViewModelProvider(this)[WishListViewModel::class.java]
        // Registers the view model for this fragment's lifecycle callbacks, not the view's.
        lifecycle.addObserver(libraryViewModel)

        val view = inflater.inflate(R.layout.nux_fragment_library_2, container, false)
        view.findViewById<ComposeView>(R.id.compose_world).setContent {
            QuabeVioTheme {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // rememberNavController keeps one controller across recompositions; the also
                    // block copies it into the field read by onBackPressed.
                    val navController = rememberNavController().also {
                        navHostController = it
                    }
                    LibraryScreen(
                        mStartingRoute,
                        libraryViewModel,
                        recommendedViewModel,
                        wishListViewModel,
                        navController
                    )
                }
            }
        }
        handleToolbar()

        // The caller receives the wrapper view with the inflated layout added as its child, not
        // the layout itself.
        return otFragmentViewWrapper(context, this).also { it.addView(view) }
    }

    private fun handleToolbar() {
        val activity = activity
        // Hide toolbar and shadow when hosted in a popup activity.
        if (activity is OTFragmentPopup) {
            activity.hideToolbar()
            activity.hideToolbarShadow()
        }
    }

    /**
     * Supplies no replacement toolbar layout to the host.
     */
    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        LibraryEventBus.getDefault()?.unregister(this)
        val activity = activity
        if (activity != null) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden only when a focused view with a window token exists, since
            // hideSoftInputFromWindow needs that token.
            if (activity.currentFocus?.windowToken != null) {
                val currentFocus = activity.currentFocus
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }
        }
    }

    /**
     * Catch a request for the store.
     */
    @Subscribe
    fun onEvent(event: OpenStore) {
        val activity = ActivityManager.Instance()?.GetAsQuabeVioMainActivity()
        // The store opens only when the network is connected and a main activity is available; if
        // either check fails, the user sees a toast instead.
        if (QuabeVioApplication.getInstance().networkConnected() && activity != null) {
            val bundle = Bundle()
            // A fresh UID is generated on every store launch.
            bundle.putLong("UID", UidUtil.createUID())
            bundle.putInt("WindowID", 1)
            OTFragmentActivity.launch(activity, StoreFragment::class.java, bundle)
            // Records that this store visit came from the library.
            otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "library")
        } else {
            // The toast is skipped silently when there is no parent context to show it in.
            val parent = ActivityManager.Instance().GetParent()
            if (parent != null) {
                Toast.makeText(
                    parent,
                    R.string.network_access_is_unavailable,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    @Subscribe
    fun onEvent(event: OpenProductPage) {
        // The product id comes from the event, and the launch source marks the library as the
        // origin.
        val bundle = Bundle()
        bundle.putLong("ProductID", event.productId)
        bundle.putString("launch_source", "library")
        val activity = ActivityManager.Instance()?.GetAsQuabeVioMainActivity()
        // Without a main activity, the request is dropped with no feedback.
        if (activity != null) {
            OTFragmentActivity.launch(activity, ProductFragment::class.java, bundle)
        }
    }

    @Subscribe
    fun onEvent(event: ShowNetworkSettings) {
        // Starts the system wireless settings screen through this fragment's startActivity.
        val wifiSettingsIntent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        startActivity(wifiSettingsIntent)
    }

    @Subscribe
    fun openVideo(event: LibraryOpenVideo) {
        // The analytics event is logged before the activity check, so it is recorded even when no
        // video is launched.
        AnalyticsDelegate.logEvent("video_player", "video_player_open_video",
            AnalyticsParam("product_id", event.videoProductId),
            AnalyticsParam("track_id", event.trackId),
            AnalyticsParam("source", "library"))
        activity?.let {
            // The player route is built from the event's product id and URL.
            VideoLauncher.launchVideoFullscreen(VideoScreenRoutes.VideoPlayerScreen.withArgs(event.videoProductId, event.url), it)
        }
    }

    /**
     * Nothing to reset for this fragment.
     */
    override fun reset() {

    }

    /**
     * Pops the Compose nav stack first; only when there is no earlier destination to return to
     * is the whole fragment popped from its container. A null controller, before the
     * Compose content has run, gives null rather than false, so back does nothing then.
     */
    override fun onBackPressed() {
        // Example: with the main library and one detail screen on the stack,
        // previousBackStackEntry is non-null and popBackStack returns true, so rewound is true and
        // the fragment stays. On the start screen alone, previousBackStackEntry is null, the &&
        // short-circuits to false, and the fragment is popped.
        val rewound = navHostController?.let { it.previousBackStackEntry != null && it.popBackStack() }
        if (rewound == false) {
            container.pop(this)
        }
    }
}
