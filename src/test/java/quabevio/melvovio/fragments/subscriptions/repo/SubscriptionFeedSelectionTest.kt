/*
 * Tests SubscriptionFeedRepo's lookups on a feed parsed by SubscriptionMarketingFeedDeserializer.
 * The shared feed has two subscription sets, one of them empty, and two locations, one naming a
 * flavor with no billing entry. It also has billing entries for two flavors. Each test reads the
 * feed through the repo, following a location to a flavor, a flavor to a subscription, and a
 * subscription to its base plans. A smaller feed checks that an entry with no sections is still
 * read.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedDeserializer
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson
import quabevio.melvovio.iap.GooglePlayBillingManager

/**
 * Which subscription the marketing feed offers where: a location names a flavor, a flavor names a
 * subscription with its base plans, and without a preference the first set's first flavor wins.
 */
class SubscriptionFeedSelectionTest {

    /**
     * The deserializer is registered for the feed class, so it alone maps this JSON. Here
     * main_menu names "gone", which has no billing entry, and premium has no base plan ids.
     */
    private val feed: SubscriptionMarketingFeedGson = GsonBuilder()
        .registerTypeAdapter(SubscriptionMarketingFeedGson::class.java, SubscriptionMarketingFeedDeserializer())
        .create()
        .fromJson("""{
            "subscription_sets": {"Empty": {"order": []}, "Study": {"order": ["premium", "basic"]}},
            "locations": {"store_home": {"flavor": "basic"}, "main_menu": {"flavor": "gone"}},
            "billingIds": [
              {"flavor": "basic", "subscriptionProductId": 85712, "ids": [85710, 85711], "defaultBillingId": 85711, "sections": []},
              {"flavor": "premium", "subscriptionProductId": 85720, "ids": [], "sections": []}
            ]}""", SubscriptionMarketingFeedGson::class.java)

    private val repo = SubscriptionFeedRepo()

    @Test
    fun locationFlavorLeadsToItsSubscriptionAndPlans() {
        assertEquals("basic", repo.getFlavorForLocation(SubscriptionLocationsEnum.STORE_HOME, feed))
        val basic = repo.getSubscriptionForFlavor("basic", feed)!!
        assertEquals(85712L, basic.subscriptionId)
        // The base plans follow the order of the entry's ids.
        assertEquals(listOf(85710L, 85711L), basic.basePlans.map { it.basePlanId })
        // The prefixed id must equal what GooglePlayBillingManager's prefix helper makes from the
        // same id.
        assertEquals(GooglePlayBillingManager.addBasePlanSubscriptionPrefix(85711), basic.getBasePlanForBasePlanId(85711)!!.basePlanIdWithPrefix)
        assertTrue(repo.subscriptionHasBasePlans(SubscriptionLocationsEnum.STORE_HOME, feed))
        // a location whose flavor the feed does not sell, or no location at all, offers nothing
        assertFalse(repo.subscriptionHasBasePlans(SubscriptionLocationsEnum.MAIN_MENU, feed))
        // The feed's locations do not name URL, so it has no flavor.
        assertNull(repo.getFlavorForLocation(SubscriptionLocationsEnum.URL, feed))
        assertNull(repo.getSubscriptionForFlavor(null, feed))
    }

    @Test
    fun withoutAPreferenceTheFirstSetsFirstFlavorIsOffered() {
        // The "Empty" set lists no flavors, yet the result is premium, the first flavor of the
        // Study set.
        assertEquals("premium", repo.getFirstSubscriptionInOrder(feed)!!.flavor)
        // "STUDY" and "empty" differ from the feed's keys only in case; STUDY finds its first
        // flavor, and empty finds nothing because its order list is empty.
        assertEquals("premium", repo.getFirstSubscriptionInSubscriptionSet("STUDY", feed)!!.flavor)
        assertNull(repo.getFirstSubscriptionInSubscriptionSet("empty", feed))
        assertEquals(85712L, repo.getSubscriptionForSubscriptionId(85712L, feed)!!.subscriptionId)
        // A null feed gives null rather than failing.
        assertNull(repo.getFirstSubscriptionInOrder(null))
    }

    @Test
    fun anEntryWithoutSectionsIsStillOffered() {
        // A feed with only billingIds: no sets, no locations, and no sections key on the entry.
        val plain = GsonBuilder()
            .registerTypeAdapter(SubscriptionMarketingFeedGson::class.java, SubscriptionMarketingFeedDeserializer())
            .create()
            .fromJson("""{"billingIds": [{"flavor": "basic", "subscriptionProductId": 85712, "ids": [85711]}]}""",
                SubscriptionMarketingFeedGson::class.java)
        assertEquals(85712L, repo.getSubscriptionForFlavor("basic", plain)!!.subscriptionId)
        // sections comes out as an empty list, not null, when the JSON leaves it out.
        assertEquals(0, plain.subscriptions.single().sections!!.size)
    }
}
