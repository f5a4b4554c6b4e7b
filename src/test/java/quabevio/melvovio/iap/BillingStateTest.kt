/*
 * Checks the static billing manager's state with no Play billing connection: it owns nothing, and
 * it refuses subscription purchases. It also checks how subscription ids are built with their
 * prefixes and read back. Finally it checks that the expiry check answers false when billing
 * fails, and gives no answer when billing succeeds but lists no purchases.
 */
package quabevio.melvovio.iap

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The Play purchase state: without a billing connection nothing is owned, and the purchase and
 * subscription-expiry checks refuse.
 */
class BillingStateTest {

    @Test
    fun nothingIsOwnedWithoutABillingConnection() {
        // No connection is ever made here, so the availability flag stays false.
        assertFalse(GooglePlayBillingManager.billingAvailable.value)
        assertFalse(GooglePlayBillingManager.isGooglePlayBillingAvailable())
        assertTrue(GooglePlayBillingManager.ownedProducts().isEmpty())
        assertFalse(GooglePlayBillingManager.ownsProduct("16583"))
    }

    @Test
    fun subscriptionPurchaseIsRefusedUntilTheFeedAllowsIt() {
        // A null id is refused as well.
        assertFalse(GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(null as String?))
        // Both prefix forms mark an id as a subscription, and neither is allowed.
        assertFalse(GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(GooglePlayBillingManager.addSubscriptionPrefix(85712)))
        assertFalse(GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(GooglePlayBillingManager.addBasePlanSubscriptionPrefix(85710)))
        // a store book is an in-app product: the billing flow itself decides
        assertTrue(GooglePlayBillingManager.shouldAllowPurchaseGooglePlay("16583"))
    }

    @Test
    fun subscriptionIdsAreTheFirstRunOfFiveDigits() {
        // Both prefix forms read back to the five-digit number they were built from.
        assertEquals(85710L, GooglePlayBillingManager.removeSubscriptionPrefix(GooglePlayBillingManager.addBasePlanSubscriptionPrefix(85710)))
        assertEquals(85712L, GooglePlayBillingManager.removeSubscriptionPrefix(GooglePlayBillingManager.addSubscriptionPrefix(85712)))
        // "1234" has only four digits, so no id is found and -1 is returned; null also gives -1.
        assertEquals(-1L, GooglePlayBillingManager.removeSubscriptionPrefix("subscriptionv2.1234"))
        assertEquals(-1L, GooglePlayBillingManager.removeSubscriptionPrefix(null))
    }

    @Test
    fun expiryCheckAnswersNotValidWhenBillingFails() {
        val answers = mutableListOf<Boolean>()
        // SERVICE_UNAVAILABLE must be answered with false.
        val error = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE).build()
        GooglePlayBillingManager.onSubscriptionExpiryResult({ answers.add(it) }, 85712L, error, emptyList())
        assertEquals(listOf(false), answers)

        // billing answers, but holds no purchase of this subscription: nothing is confirmed
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // answers is not cleared, so it still holds only the earlier false: this OK call with no
        // purchases must not invoke the callback at all.
        GooglePlayBillingManager.onSubscriptionExpiryResult({ answers.add(it) }, 85712L, ok, emptyList())
        assertEquals(listOf(false), answers)
    }
}
