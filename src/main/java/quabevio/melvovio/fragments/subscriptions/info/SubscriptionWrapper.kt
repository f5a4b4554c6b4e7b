/*
 * Lets a SubscriptionInfo carry a display price that can be set after construction, while still
 * being usable anywhere a SubscriptionInfo is expected.
 */
package quabevio.melvovio.fragments.subscriptions.info

import unnamed.CalendarDate
import unnamed.IndexedSequence
import unnamed.SubscriptionInfo

// Delegates to the wrapped subscription and adds a display price.
class SubscriptionWrapper(var price: String, val subscription: SubscriptionInfo) : SubscriptionInfo {
    /**
     * Each getter forwards to the wrapped object at call time and caches nothing, so values follow
     * that object; only price is stored here.
     */
    override fun Contains(productId: Long) = subscription.Contains(productId)
    override fun GetBillPeriod() = subscription.GetBillPeriod()
    override fun GetBillingId() = subscription.GetBillingId()
    override fun GetDocumentProductIds(): IndexedSequence = subscription.GetDocumentProductIds()
    override fun GetExpires(): CalendarDate = subscription.GetExpires()
    override fun GetName(): String = subscription.GetName()
    override fun GetPlatform() = subscription.GetPlatform()
    override fun GetPurchased(): CalendarDate = subscription.GetPurchased()
    override fun GetStatus() = subscription.GetStatus()
    override fun GetSubscriptionId() = subscription.GetSubscriptionId()
    override fun GetUniqueId() = subscription.GetUniqueId()
    override fun IsValid() = subscription.IsValid()
    override fun IsWillRenew() = subscription.IsWillRenew()
}
