/*
 * Bridges SharedPreferences change notifications to a coroutine ProducerScope for one subscription
 * location and marketing feed. All three are fixed at construction. Every change, whatever its
 * key, is handed with the preferences to
 * SubscriptionFeedRepo$shouldShowAtLocation$1.onPreferenceChanged, and no key is filtered out
 * here.
 */
package quabevio.melvovio.fragments.subscriptions.repo;

import android.content.SharedPreferences;

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum;
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson;

import kotlinx.coroutines.channels.ProducerScope;

public final class SubscriptionPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SubscriptionLocationsEnum location;
    public final SubscriptionMarketingFeedGson marketingFeed;
    public final ProducerScope producerScope;

    public SubscriptionPreferenceListener(
        ProducerScope producerScope,
        SubscriptionLocationsEnum location,
        SubscriptionMarketingFeedGson marketingFeed
    ) {
        this.producerScope = producerScope;
        this.location = location;
        this.marketingFeed = marketingFeed;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Arguments go in the order location, feed, scope, preferences, key, which differs from
        // the constructor's order.
        SubscriptionFeedRepo$shouldShowAtLocation$1.onPreferenceChanged(
            location, marketingFeed, producerScope, preferences, key
        );
    }
}
