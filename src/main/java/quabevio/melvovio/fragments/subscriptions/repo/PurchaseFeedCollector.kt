/*
 * Drives the purchase-allowed channel from the marketing feed, restarting purchaseGsonCollector
 * for each newer feed value.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun purchaseFeedCollector(
    scope: ProducerScope<Boolean>,
    repo: SubscriptionFeedRepo
) {
    SubscriptionFeedParser.subscriptionMarketingFeed.collectLatest { gson ->
        purchaseGsonCollector(scope, repo, gson)
    }
}
