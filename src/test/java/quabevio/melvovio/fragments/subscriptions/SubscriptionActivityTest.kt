package quabevio.melvovio.fragments.subscriptions

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes

/**
 * The subscription overview offers only the plans of the marketing feed: without a feed there is
 * nothing to buy and the screen closes.
 */
@RunWith(AndroidJUnit4::class)
class SubscriptionActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun overviewWithoutAMarketingFeedCloses() {
        assertNull(SubscriptionFeedParser.subscriptionMarketingFeed.value)
        val route = SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
            prefSubscriptionId = 85712L, fromLocationEnum = SubscriptionLocationsEnum.URL)
        val intent = Intent(ApplicationProvider.getApplicationContext(), SubscriptionActivity::class.java)
            .putExtra(SubscriptionActivity.STARTING_ROUTE, route)
        val scenario = ActivityScenario.launch<SubscriptionActivity>(intent)
        compose.waitForIdle()
        var finishing = scenario.state == Lifecycle.State.DESTROYED
        if (!finishing) scenario.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
    }
}
