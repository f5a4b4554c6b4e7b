package quabevio.melvovio.store

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quabevio.melvovio.R
import quabevio.melvovio.activities.LoginActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.FileDownloadStarted
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.fragments.StoreSearchFragment
import quabevio.melvovio.store.product.BuyButtonFragment
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.testing.await
import quabevio.melvovio.testing.awaitLong
import quabevio.melvovio.testing.startReturningUser
import quabevio.melvovio.util.url.UrlUtil
import stubserver.StubServer
import unnamed.Callback
import unnamed.LibraryProduct
import unnamed.StoreManager

/**
 * The store against the stand-in server (stubs/server/data/catalogue.json): search finds the matching
 * products and nothing for no match, the wish-list toggle adds and removes a product, Buy on a paid
 * product stays unpaid (also while another product downloads), a product's page shows its subtitle
 * under its title, and a later start keeps the downloaded Bibles that the library reply lists.
 */
@RunWith(AndroidJUnit4::class)
class StoreServerTest {
    @Before
    fun server() {
        StubServer.start()
    }

    /** The main activity, made as the store's links need it (it registers itself and starts billing). */
    private fun main() = Robolectric.buildActivity(QuabeVioMainActivity::class.java).create().get()

    /** Starts the OTFragmentActivity that [from] started last and returns the fragment it shows. */
    private fun <T : Fragment> shown(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        val activity = Robolectric.buildActivity(OTFragmentActivity::class.java, intent).setup().get()
        return type.cast(activity.supportFragmentManager.findFragmentById(R.id.activity_fragment_container))!!
    }

    /** The product page of [id], opened by its link, once its details have loaded. */
    private fun productPage(main: Activity, id: Long): ProductFragment {
        UrlUtil(main).handleCustomUrl("melvovio://product/$id")
        val page = shown(main, ProductFragment::class.java)
        await { page.requireView().findViewById<View>(R.id.progress_bar).takeIf { it.visibility == View.GONE } }
        return page
    }

    @Test
    fun searchFindsTheMatchingProductsAndNothingForNoMatch() {
        val main = main()
        UrlUtil(main).handleCustomUrl("melvovio://store/recommended")
        val store = shown(main, StoreFragment::class.java)
        store.requireView().findViewById<View>(R.id.search_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val search = store.parentFragmentManager.findFragmentById(R.id.search_fragment_container) as StoreSearchFragment
        val list = search.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val query = store.requireView().findViewById<SearchView>(R.id.search_view)

        query.setQuery("Psalms", false)
        await { list.adapter!!.itemCount.takeIf { it > 0 } }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("Selected Psalms", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text.toString())

        query.setQuery("zebra", false)
        await { search.requireView().findViewById<View>(R.id.empty_indicator).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun wishListToggleAddsAndRemovesTheProduct() {
        // adding needs an account: one is made on the login screen
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.newuser_button).performClick()
        login.findViewById<EditText>(R.id.username_edittext).setText("lydia@example.com")
        login.findViewById<EditText>(R.id.password_edittext).setText("purple")
        login.findViewById<EditText>(R.id.firstname_edittext).setText("Lydia")
        login.findViewById<View>(R.id.create_button).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == login.getString(R.string.account_success) } }

        val wishList = productPage(main(), 90001L).wishListViewModel
        // as the page's wish-list button does
        wishList.addProductToWishList(90001L)
        await { wishList.isOnWishList(90001L).takeIf { it } }
        wishList.removeProductFromWishList(90001L)
        await { wishList.isOnWishList(90001L).takeIf { !it } }
    }

    @Test
    fun buyOnAPaidProductStaysUnpaid() {
        val main = main()
        await { GooglePlayBillingManager.billingClient }
        val page = productPage(main, 90002L)
        val buy = page.childFragmentManager.findFragmentById(R.id.buy_button_fragment) as BuyButtonFragment
        buy.requireView().findViewById<View>(R.id.buy_button).performClick()
        // the billing stand-in sells nothing: the purchase fails and the product stays unpaid
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == main.getString(R.string.unknown_error) } }
        assertFalse(GooglePlayBillingManager.ownsProduct("90002"))
    }

    @Test
    fun anotherProductsDownloadLeavesBuyOnThePage() {
        val main = main()
        await { GooglePlayBillingManager.billingClient }
        val page = productPage(main, 90002L)
        val buy = page.childFragmentManager.findFragmentById(R.id.buy_button_fragment) as BuyButtonFragment
        EventBusStore.getDefault().post(FileDownloadStarted(90001L))
        // the tap still buys (and the billing stand-in fails it) instead of cancelling a download
        buy.requireView().findViewById<View>(R.id.buy_button).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == main.getString(R.string.unknown_error) } }
    }

    @Test
    fun productPageShowsTheSubtitleUnderTheTitle() {
        val page = productPage(main(), 90002L).requireView()
        assertEquals("Sayings for daily life", page.findViewById<TextView>(R.id.second_title).text.toString())
    }

    @Test
    fun aLaterStartKeepsTheDownloadedBibleThatTheLibraryReplyLists() {
        startReturningUser()
        // as the first run asks for its chosen Bible
        StoreManager.getInstance().requestProductValidationForId(16703L)
        awaitLong { downloaded().contains(16703L) }

        // a later start on the same app data fetches the library, whose reply marks the products it lists as owned
        startReturningUser()
        var fetched = false
        otLibrary.getInstance().fetchLibrary(false, "otLibrary-OnResume", Callback { fetched = true })
        awaitLong { fetched }
        assertTrue(downloaded().toString(), downloaded().contains(16703L))
        assertTrue(LibraryProduct.get(16703L)!!.ownsProduct())
    }

    private fun downloaded() = (otLibrary.getInstance().downloadedProductIds as Iterable<*>).toList()
}
