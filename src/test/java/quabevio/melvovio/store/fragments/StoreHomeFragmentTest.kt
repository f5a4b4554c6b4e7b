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

/**
 * The store home shows the bundled store_homepage feed's products: unpaid ones with their price
 * and a buy button that starts the billing flow (which the billing stand-in refuses: the product
 * stays unpaid), free ones with a download button.
 */
@RunWith(AndroidJUnit4::class)
class StoreHomeFragmentTest {

    class PurchaseRequests {
        val ids = mutableListOf<String>()
        @Subscribe
        fun onEvent(event: ProductPurchaseEvent) { ids.add(event.productId) }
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
