/*
 * Turns each marketing feed emission into the subscription for one location and sends it, possibly
 * null, into the producer channel.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest

private class SubscriptionForLocationScope(
    private val repo: SubscriptionFeedRepo,
    private val location: SubscriptionLocationsEnum,
    private val producer: ProducerScope<Subscription?>
) {
    suspend fun run() {
        // run returns only when the feed flow completes; a newer feed cancels the work for an
        // older one that is still in progress.
        SubscriptionFeedParser.subscriptionMarketingFeed.collectLatest { marketingFeed ->
            val flavor = repo.getFlavorForLocation(location, marketingFeed)
            val subscription = repo.getSubscriptionForFlavor(flavor, marketingFeed)
            producer.trySend(subscription)
        }
    }
}
