/*
 * Hosts the Compose library screen and carries out the navigation requests that the screen posts
 * on LibraryEventBus: opening the store, a product page, a fullscreen video or the system wireless
 * settings. onCreate registers the activity on the bus and onDestroy unregisters it, so the
 * @Subscribe handlers only run while the activity exists. On creation it also starts a background
 * library fetch, builds the library, subscription-ad and wish-list view models, and passes them to
 * LibraryScreen along with a starting route taken from the intent.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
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
import quabevio.melvovio.util.UidUtil
import com.melvovio.bible.BaseActivity
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

class LibraryActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the first route to show; when the extra is missing, onCreate falls
         * back to the main library route.
         */
        const val STARTING_ROUTE = "STARTING_ROUTE"
    }

    /**
     * The store opens only while the network is connected; otherwise a long toast is shown
     * instead. Each launch gets a fresh UID and window ID 1 in its bundle.
     */
    @Subscribe
    fun onEvent(event: OpenStore) {
        if (QuabeVioApplication.getInstance().networkConnected()) {
            val uid = UidUtil.createUID()
            val bundle = Bundle()
            bundle.putLong("UID", uid)
            bundle.putInt("WindowID", 1)

            OTFragmentActivity.launch(this, StoreFragment::class.java, bundle)
            otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "library")
        } else {
            Toast.makeText(this, R.string.network_access_is_unavailable, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Launches the product page without checking the network, tagging the launch source as
     * "library".
     */
    @Subscribe
    fun onEvent(event: OpenProductPage) {
        val bundle = Bundle()
        bundle.putLong("ProductID", event.productId)
        bundle.putString("launch_source", "library")
        OTFragmentActivity.launch(this, ProductFragment::class.java, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe call means handlers are never invoked if the bus is null. This registration
        // must stay paired with the unregister in onDestroy, or the bus would keep a reference to
        // a destroyed activity.
        LibraryEventBus.getDefault()?.register(this)

        // Runs on the IO dispatcher to keep the fetch off the main thread; lifecycleScope cancels
        // it when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            otLibrary.getInstance().fetchLibrary(false, "LibraryActivity-OnCreate", null)
        }

        // The close callback hides the soft keyboard for the focused window before finishing, so
        // the keyboard does not stay open after the library closes.
        val factory = LibraryViewModelFactory(
            application,
            closeLibraryCallback = {
                val inputMan = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMan.hideSoftInputFromWindow(currentFocus?.windowToken, 0)

                finish()
            }
        )

        val libraryViewModel = ViewModelProvider(this, factory).get(LibraryViewModel::class.java)

        // The delegate is lazy, so this view model is only created on first access inside the
        // composition.
        val subscriptionAdViewModel: RecommendedSubscriptionAdViewModel by viewModels {
            RecommendedSubscriptionAdViewModelFactory(SubscriptionLocationsEnum.RECOMMENDED)
        }

        val wishListViewModel = ViewModelProvider(this).get(WishListViewModel::class.java)

        // Makes libraryViewModel a lifecycle observer, so it receives this activity's lifecycle
        // events.
        lifecycle.addObserver(libraryViewModel)

        val startingRoute = intent.getStringExtra(STARTING_ROUTE) ?: LibraryScreenRoutes.MainLibraryScreen.route

        setContent {
            QuabeVioTheme {
                Box(
                    modifier = Modifier
                        .background(QuabeVioTheme.colors.otLibraryBackground)
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    LibraryScreen(startingRoute, libraryViewModel, subscriptionAdViewModel, wishListViewModel)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        LibraryEventBus.getDefault()?.unregister(this)
    }

    /**
     * Marked unused because the event bus calls it by reflection, not through any direct call in
     * code.
     */
    @Subscribe
    @Suppress("unused")
    fun openVideo(event: LibraryOpenVideo) {
        AnalyticsDelegate.logEvent(
            "video_player",
            "video_player_open_video",
            AnalyticsParam("product_id", event.videoProductId),
            AnalyticsParam("track_id", event.trackId),
            AnalyticsParam("source", "library")
        )

        // The player route carries the video's product ID and URL as arguments.
        VideoLauncher.launchVideoFullscreen(
            VideoScreenRoutes.VideoPlayerScreen.withArgs(event.videoProductId, event.url),
            this
        )
    }

    @Subscribe
    @Suppress("unused")
    fun showNetworkSettings(event: ShowNetworkSettings) {
        // Opens the system wireless settings screen as a separate activity.
        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }
}
