/*
 * Drives the ad-visibility channel from the marketing feed by passing each feed value to
 * adGsonCollector.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun adFeedCollector(
    scope: ProducerScope<Boolean>,
    repo: SubscriptionFeedRepo,
    location: SubscriptionLocationsEnum
) {
    // collectLatest cancels the work for an older feed value as soon as a newer one arrives.
    SubscriptionFeedParser.subscriptionMarketingFeed.collectLatest { gson ->
        adGsonCollector(scope, repo, location, gson)
    }
}
