package quabevio.melvovio.store.fragments

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.store.loaders.StoreHomeFeedParser
import quabevio.melvovio.store.viewModels.StoreHomeViewModel
import quabevio.melvovio.store.views.ProductListView
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.url.UrlUtil
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.product.*
import quabevio.melvovio.store.web.nxtStoreWebDownload
import quabevio.melvovio.subscriptions.UpgradeDowngradeDialogCompat
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import com.melvovio.bible.ui.settings.Settings
import com.sun.net.httpserver.HttpServer
import android.os.Bundle
import android.webkit.WebView
import android.widget.ListView
import androidx.fragment.app.Fragment
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The store home shows the bundled store_homepage feed's products: unpaid ones with their price
 * and a buy button that starts the billing flow (which the billing stand-in refuses: the product
 * stays unpaid), free ones with a download button. The other store screens open as the program
 * opens them: the product page with its parts, its preview and related list, the store search.
 */
@RunWith(AndroidJUnit4::class)
class StoreHomeFragmentTest {

    class PurchaseRequests {
        val ids = mutableListOf<String>()
        @Subscribe
        fun onEvent(event: ProductPurchaseEvent) { ids.add(event.productId) }
    }

    private val appProxies = ProxySelector.getDefault()

    /**
     * The store's hosts are fixed in its code and no setting points them elsewhere: every request the
     * screens make goes to a local port nothing listens on (so it fails as offline), except those to
     * the test's own server on localhost.
     */
    @Before
    fun keepOffTheStoreServers() {
        val closed = InetSocketAddress(InetAddress.getLoopbackAddress(), ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort })
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(if (uri.host == "localhost") Proxy.NO_PROXY else Proxy(Proxy.Type.HTTP, closed))
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
    }

    @After
    fun restoreProxies() = ProxySelector.setDefault(appProxies)

    /** Runs the main looper until [done] holds (background loads post their results to it). */
    private fun awaitMain(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the OTFragmentActivity that [from] started last and returns the fragment it shows. */
    private fun <T : Fragment> shown(from: android.app.Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(OTFragmentActivity::class.java.name, intent?.component?.className)
        val activity = Robolectric.buildActivity(OTFragmentActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.activity_fragment_container)
        assertTrue("$fragment", type.isInstance(fragment) && fragment!!.view != null)
        return type.cast(fragment)!!
    }

    /**
     * A product link opens the product page with its eight parts in their containers; its details
     * can't load (no store server), so it says so and closes. From such a page the preview shows the
     * product's sample (served from localhost, as a sample URL names its own host), and the related
     * audio list opens for the product's audio ids and ends empty.
     */
    @Test
    fun productPageOpensWithItsPartsAndItsPreviewAndRelatedProducts() {
        val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java).get()
        ActivityManager(main)
        UrlUtil(main).handleCustomUrl("melvovio://product/16583")
        val page = shown(main, ProductFragment::class.java)
        val root = page.requireView()
        mapOf(R.id.cover_image_fragment to CoverImageFragment::class.java, R.id.metadata_fragment to MetadataFragment::class.java,
            R.id.book_set_parent_fragment to BookSetParentFragment::class.java, R.id.related_products_fragment to RelatedProductsFragment::class.java,
            R.id.whats_included_fragment to WhatsIncludedFragment::class.java, R.id.features_fragment to FeaturesFragment::class.java,
            R.id.recommended_fragment to RecommendedFooterFragment::class.java, R.id.buy_button_fragment to BuyButtonFragment::class.java
        ).forEach { (id, type) ->
            val part = page.childFragmentManager.findFragmentById(id)
            assertTrue("${root.resources.getResourceEntryName(id)}: $part", type.isInstance(part) && part!!.view?.parent === root.findViewById(id))
        }
        awaitMain("product page closes") { page.requireActivity().isFinishing }
        assertEquals("Error loading product info", ShadowToast.getTextOfLatestToast())

        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("index.xhtml")); it.write("<html><body><p>In the beginning</p></body></html>".toByteArray()) }
        }.toByteArray()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/samples/16583.zip") { exchange -> exchange.sendResponseHeaders(200, zip.size.toLong()); exchange.responseBody.use { it.write(zip) } }
        server.start()
        try {
            val detail = ProductDetail().apply {
                setProductId(16583); setTitle("English Standard Version"); audioProductIds = listOf(16584L)
                sampleUrl = "http://localhost:${server.address.port}/samples/16583.zip"
            }
            page.viewModel.openPreview(page.requireActivity(), detail)
            val preview = shown(page.requireActivity(), PreviewFragment::class.java)
            assertEquals("English Standard Version", preview.requireView().findViewById<TextView>(R.id.title).text.toString())
            val web = preview.requireView().findViewById<WebView>(R.id.web_view)
            awaitMain("sample loads") { shadowOf(web).lastLoadDataWithBaseURL != null }
            assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("In the beginning"))

            page.viewModel.showEquivalentProducts(detail, page, true)
            val related = shown(page.requireActivity(), EquivalentProductsFragment::class.java)
            assertEquals("English Standard Version", related.requireView().findViewById<TextView>(R.id.title_view).text.toString())
            awaitMain("related list loads") { related.requireView().findViewById<View>(R.id.progress_bar).visibility == View.GONE }
            assertEquals(0, related.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        } finally {
            server.stop(0)
        }
    }

    /**
     * The store opens with a screen in each tab; its search button opens its search screen over the
     * tabs, and a query ends empty without a store answer. Nothing in the tree opens the
     * volume list without a loaded book set, the downloads list at all, or the upgrade dialog with the
     * unpaid billing stand-in: they open in the hosts their callers use.
     */
    @Test
    fun storeTabsSearchAndTheHostedStoreScreensOpen() {
        val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java).get()
        ActivityManager(main)
        UrlUtil(main).handleCustomUrl("melvovio://store/recommended")
        val store = shown(main, StoreFragment::class.java)
        // each tab's holder keeps its first screen (the account tab: the purchased list with its banner)
        val tabs = store.parentFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filter { it.view != null }.map { it.javaClass }
        for (screen in listOf(StoreHolderFragment::class.java, StoreHomeFragment::class.java, StoreCategoriesFragment::class.java,
                StoreRecommendedFragment::class.java, RecommendedMarketingFragmentA::class.java, StoreWishListFragment::class.java,
                StoreListFragment::class.java, StoreBannerFragment::class.java))
            assertTrue("${screen.simpleName} in $tabs", screen in tabs)
        store.requireView().findViewById<View>(R.id.search_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val search = store.parentFragmentManager.findFragmentById(R.id.search_fragment_container)
        assertTrue("$search", search is StoreSearchFragment && search.view?.parent === store.requireView().findViewById(R.id.search_fragment_container))
        assertEquals(View.VISIBLE, store.requireView().findViewById<View>(R.id.search_toolbar).visibility)
        // a query searches the store; with no answer the search ends empty
        store.requireView().findViewById<android.widget.SearchView>(R.id.search_view).setQuery("grace", false)
        awaitMain("search ends") { search!!.requireView().findViewById<View>(R.id.empty_indicator).visibility == View.VISIBLE }
        assertEquals(View.GONE, search!!.requireView().findViewById<View>(R.id.progress_bar).visibility)
        // a category link opens its product list
        UrlUtil(main).handleCustomUrl("melvovio://store/cat/5")
        shown(main, StoreListFragment::class.java)

        // as WhatsIncludedFragment pushes it for a book set
        OTFragmentActivity.launch(main, VolumeListFragment::class.java, Bundle().apply {
            putLong("ProductID", 16583L); putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container) })
        val volumes = shown(main, VolumeListFragment::class.java)
        assertTrue(volumes.requireView().findViewById<View>(R.id.volume_list_recycler_view) is RecyclerView)

        OTFragmentActivity.launch(main, nxtStoreWebDownload::class.java, Bundle().apply { putInt("WindowID", 1) })
        val downloads = shown(main, nxtStoreWebDownload::class.java)
        val list = downloads.requireView().findViewById<ListView>(android.R.id.list)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(main.getString(R.string.there_are_no_active_downloads), (0 until list.childCount).map { list.getChildAt(it) }
            .firstNotNullOf { it.findViewById<TextView?>(R.id.firstLine) }.text.toString())

        // as SubscriptionPreferenceFragment shows it for a subscription row
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        UpgradeDowngradeDialogCompat().apply {
            arguments = Bundle().apply { putLong("KEY_SUBSCRIPTION_ID", 85712L); putLong("KEY_BILLING_ID", 85710L) }
            show(settings.fragmentManager, "UpgradeDowngradeDialog")
        }
        settings.fragmentManager.executePendingTransactions()
        val dialog = settings.fragmentManager.findFragmentByTag("UpgradeDowngradeDialog") as UpgradeDowngradeDialogCompat
        assertTrue(dialog.dialog?.isShowing == true && dialog.view?.findViewById<View>(R.id.ok_button) != null)
    }

    /** The recommended tab's marketing cell is made again when its activity is recreated (a rotation). */
    @Test
    fun recommendedMarketingIsRestoredWithItsActivity() {
        val controller = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, RecommendedMarketingFragmentA({}, {})).commitNow()
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is RecommendedMarketingFragmentA })
    }

    @Test
    fun feedProductsAreListedUnpaidWithTheirPrice() {
        // the store runs beside the main activity, which registers itself in ActivityManager
        Robolectric.buildActivity(QuabeVioMainActivity::class.java).create()
        val intent = Intent(ApplicationProvider.getApplicationContext(), OTFragmentActivity::class.java)
            .putExtra("fragmentClassName", StoreHomeFragment::class.java.name)
        val controller = Robolectric.buildActivity(OTFragmentActivity::class.java, intent)
        val viewModel = ViewModelProvider(controller.get())[StoreHomeViewModel::class.java]
        viewModel.liveData.value = StoreHomeFeedParser().parseFeed(JSONObject(viewModel.requestFakeFeed()))
        val activity = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val container = activity.findViewById<ViewGroup>(R.id.vertical_container)
        val row = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<ProductListView>().single()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.error_container).visibility)
        assertEquals("New in the store", row.findViewById<TextView>(R.id.category_title).text.toString())
        val list = row.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val paid = list.findViewHolderForAdapterPosition(0)!!.itemView
        val free = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("English Standard Version", paid.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("19.99", paid.findViewById<TextView>(R.id.price_text).text.toString())
        assertEquals("Daily Devotions", free.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(activity.getString(R.string.download), free.findViewById<TextView>(R.id.price_text).text.toString())

        // the main activity starts billing in the background; the buy tap goes to it
        for (i in 0 until 100) {
            if (GooglePlayBillingManager.billingClient != null) break
            Thread.sleep(20)
        }
        val requests = PurchaseRequests()
        EventBus.getDefault().register(requests)
        paid.findViewById<View>(R.id.buy_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().unregister(requests)
        assertEquals(listOf("16583"), requests.ids)
        // the billing stand-in sells nothing: the purchase fails and the product stays unpaid
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast())
        assertFalse(GooglePlayBillingManager.ownsProduct("16583"))
        list.adapter!!.notifyItemChanged(0)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("19.99", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.price_text).text.toString())
    }

    @Test
    fun offlineStoreAsksForANetworkConnection() {
        ActivityManager(Robolectric.buildActivity(QuabeVioMainActivity::class.java).get())
        val context = ApplicationProvider.getApplicationContext<Context>()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val intent = Intent(context, OTFragmentActivity::class.java)
            .putExtra("fragmentClassName", StoreHomeFragment::class.java.name)
        val activity = Robolectric.buildActivity(OTFragmentActivity::class.java, intent).setup().get()

        val error = activity.findViewById<View>(R.id.error_container)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (error.visibility == View.VISIBLE) break
            Thread.sleep(20)
        }
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.turn_on_network_connection).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
    }
}
