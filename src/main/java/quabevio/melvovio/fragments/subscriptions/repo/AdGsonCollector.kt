/*
 * Turns one feed value into a stream of show or hide decisions for a location, sending false when
 * the feed is null.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun adGsonCollector(
    scope: ProducerScope<Boolean>,
    repo: SubscriptionFeedRepo,
    location: SubscriptionLocationsEnum,
    gson: SubscriptionMarketingFeedGson?
) {
    // A null feed sends false once and returns without collecting any repo flows.
    if (gson == null) {
        scope.trySend(false)
    } else {
        // These two are computed once per feed value, so they change only when the feed emits
        // again.
        val allowPurchase = repo.allowSubscriptionPurchase(gson)
        val hasBasePlans = repo.subscriptionHasBasePlans(location, gson)
        // combine first emits after all three flows have emitted, then again whenever any one of
        // them emits.
        combine(
            repo.shouldShowAtLocation(location, gson),
            repo.isBillingAvailable(),
            repo.subscriptionMarketingEnabled()
        ) { a, b, c -> Triple(a, b, c) }
            .collectLatest { (showLocation, billingAvailable, marketingEnabled) ->
                adTripleCollector(scope, allowPurchase, hasBasePlans, Triple(showLocation, billingAvailable, marketingEnabled))
            }
    }
}
