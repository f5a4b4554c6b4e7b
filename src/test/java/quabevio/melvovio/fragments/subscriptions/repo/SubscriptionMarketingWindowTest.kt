package quabevio.melvovio.fragments.subscriptions.repo

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson

/**
 * When a location's subscription marketing is shown: the main menu (the drawer) and the library bar
 * each for four weeks from the first time it was shown.
 */
@RunWith(AndroidJUnit4::class)
class SubscriptionMarketingWindowTest {

    /** The first value that the location's producer sends. */
    private fun shown(location: SubscriptionLocationsEnum): Boolean {
        val producer = Class.forName("quabevio.melvovio.fragments.subscriptions.repo.ShouldShowAtLocationProducer")
        val companion = producer.getDeclaredField("Companion").apply { isAccessible = true }.get(null)
        val send = companion.javaClass.getDeclaredMethod("sendShouldShow", ProducerScope::class.java,
            SubscriptionLocationsEnum::class.java, SubscriptionMarketingFeedGson::class.java).apply { isAccessible = true }
        val feed = SubscriptionMarketingFeedGson(true, null, null, null, null, null, emptyList())
        return runBlocking { channelFlow<Boolean> { send.invoke(companion, this, location, feed) }.first() }
    }

    @Test
    fun eachLocationFollowsItsOwnTimeWindow() {
        // the drawer's ad was first shown 40 days ago; the library bar's never was
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("subscription_marketing_preferences", Context.MODE_PRIVATE).edit()
            .putLong("FIRST_SHOWN_TIMESTAMP_DRAWER", System.currentTimeMillis() - 40L * 86_400_000).commit()
        assertFalse(shown(SubscriptionLocationsEnum.MAIN_MENU))
        assertTrue(shown(SubscriptionLocationsEnum.LIBRARY_BAR))
    }
}
