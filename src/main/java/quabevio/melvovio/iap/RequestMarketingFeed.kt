/*
 * Wrapper that asks ServerMarketingFeed to request the feature feed.
 */
package quabevio.melvovio.iap

import quabevio.melvovio.fragments.subscriptions.repo.ServerMarketingFeed

private suspend fun requestMarketingFeed() {
      ServerMarketingFeed.requestFeatureFeed()
}
