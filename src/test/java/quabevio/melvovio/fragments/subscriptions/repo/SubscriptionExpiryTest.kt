/*
 * Tests SubscriptionUtil's expiry warning and validity checks. The private Info class is a
 * SubscriptionInfo whose status, renewal flag and expiry, counted in days from now, are set per
 * case. The other members return fixed values. The cases check the two-week warning boundary and
 * that renewing or invalid subscriptions get no warning. They also check that null products count
 * as neither valid nor expired.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.CalendarDate
import unnamed.IndexedSequence
import unnamed.SubscriptionInfo

/**
 * Subscription expiry warnings and the validity checks.
 */
class SubscriptionExpiryTest {

    private class Info(val status: Int, val willRenew: Boolean, daysLeft: Long) : SubscriptionInfo {
        /**
         * The expiry is in seconds: now plus daysLeft days plus one hour. For 14 days that is now
         * + 1,213,200 s. The extra hour keeps the time spent during the test from pushing the case
         * below its whole day count.
         */
        val expires = CalendarDate(System.currentTimeMillis() / 1000 + daysLeft * 86400 + 3600, 0)
        override fun GetBillPeriod() = 0
        override fun GetPlatform() = 1
        override fun GetBillingId() = 0L
        override fun GetSubscriptionId() = 85712L
        override fun GetUniqueId() = 0L
        override fun GetName() = "flavor"
        override fun GetExpires() = expires
        override fun GetPurchased() = CalendarDate()
        override fun Contains(documentId: Long) = false
        override fun IsWillRenew() = willRenew
        /**
         * Only status 2 counts as invalid; every other status is valid.
         */
        override fun IsValid() = status != 2
        override fun GetDocumentProductIds(): IndexedSequence? = null
        override fun GetStatus() = status
    }

    @Test
    fun aSubscriptionEndingWithinTwoWeeksIsNearlyExpired() {
        // 14 days left is warned about and 15 is not, so the boundary falls between them.
        assertTrue(SubscriptionUtil.isNearlyExpired(Info(1, false, 14)))
        assertFalse(SubscriptionUtil.isNearlyExpired(Info(1, false, 15)))
        // already past its end: still warned about
        assertTrue(SubscriptionUtil.isNearlyExpired(Info(3, false, -3)))
    }

    @Test
    fun renewingOrEndedSubscriptionsAreNotWarnedAbout() {
        assertFalse(SubscriptionUtil.isNearlyExpired(Info(1, true, 3)))
        // Status 2 is invalid, so there is no warning even though the subscription will not renew.
        assertFalse(SubscriptionUtil.isNearlyExpired(Info(2, false, 3)))
        // The cast picks the LibraryProduct overload for the null argument.
        assertFalse(SubscriptionUtil.isSubscriptionValid(null as unnamed.LibraryProduct?))
        assertFalse(SubscriptionUtil.isSubscriptionExpired(null))
    }

}
