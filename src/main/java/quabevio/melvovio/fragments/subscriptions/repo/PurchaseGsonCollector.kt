/*
 * For one feed value, sends false if it is null, otherwise combines a fixed purchase permission
 * with each billing-availability update.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun purchaseGsonCollector(
    scope: ProducerScope<Boolean>,
    repo: SubscriptionFeedRepo,
    gson: SubscriptionMarketingFeedGson?
) {
    if (gson == null) {
        scope.trySend(false)
    } else {
        // Read once per feed value, so only billing availability can change without a new feed.
        val allowPurchase = repo.allowSubscriptionPurchase(gson)
        repo.isBillingAvailable().collectLatest { available ->
            purchaseAllowedCollector(scope, allowPurchase, available)
        }
    }
}
