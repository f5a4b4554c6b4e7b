/*
 * Callback that receives the marketing feed when loading finishes; the feed may be null.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson

interface IFeedCallback {
    fun onFinished(feed: SubscriptionMarketingFeedGson?)
}
