/*
 * Compares subscription behavior against the first entry of subscriptions.json in the stub
 * server's catalogue. The entry is loaded before each test, so the expected values come from the
 * data file rather than from constants. One test checks the purchase permission for the entry's
 * base plan. The other polls the volume browse view model until it has products, then compares
 * their ids and titles with the catalogue.
 */
package quabevio.melvovio.fragments.subscriptions

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumeSimpleBrowseViewModel
import quabevio.melvovio.iap.data.AllowSubscriptionPurchaseGSON
import stubserver.StubServer

/**
 * Subscriptions against the stand-in server (stubs/server, subscriptions.json): its purchase is
 * allowed as the data file says, and the volume browse lists the subscription's volumes.
 */
@RunWith(AndroidJUnit4::class)
class SubscriptionServerTest {
    private lateinit var subscription: org.json.JSONObject

    @Before
    fun server() {
        subscription = StubServer.start().catalogue.json("subscriptions.json").getJSONArray("subscriptions").getJSONObject(0)
    }

    @Test
    fun purchaseIsAllowedAsTheDataFileSays() {
        // The permission for the entry's basePlanId must match the file's allow_subscription flag,
        // whichever value it holds.
        assertEquals(subscription.getBoolean("allow_subscription"), AllowSubscriptionPurchaseGSON.requestPermission(subscription.getLong("basePlanId")))
    }

    @Test
    fun volumeBrowseListsTheSubscriptionsVolumes() {
        val browse = SubscriptionVolumeSimpleBrowseViewModel(subscription.getLong("subscriptionProductId")).browseStateModel
        val deadline = System.currentTimeMillis() + 20_000
        // Polls until volumeProducts is non-null and non-empty, or for at most 20 seconds; if it
        // is still null after that, the !! below fails the test.
        while (browse.value.volumeProducts.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val ids = StubServer.longs(subscription.getJSONArray("ids"))
        // List equality, so the volumes must come in the same order as the file's ids.
        assertEquals(ids, browse.value.volumeProducts!!.map { it.productId })
        // StubServer.start() is called again here only to reach its catalogue; every product's
        // title must equal that product's catalogue title.
        assertTrue(browse.value.volumeProducts!!.all { it.title == StubServer.start().catalogue.product(it.productId).getString("title") })
    }
}
