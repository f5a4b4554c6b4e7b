/*
 * Holds a feed's feature billing entries and purchase location, either possibly null.
 */
package quabevio.melvovio.fragments.subscriptions.repo

data class FeatureMarketingFeed(
    val billingIds: List<FeedFeatureBillingId>?,
    val purchaseLocation: FeedFeaturePurchaseLocation?
)
