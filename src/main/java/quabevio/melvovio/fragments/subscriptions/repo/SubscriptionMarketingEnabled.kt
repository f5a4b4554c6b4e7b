package quabevio.melvovio.fragments.subscriptions.repo

import android.content.SharedPreferences

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Emits updates to the enabled state as the user toggles the preference and as long as we're listening from a ProducerScope.
 */
suspend fun ProducerScope<Boolean>.subscriptionMarketingEnabled() {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        when (key) {
            SubscriptionMarketingToggle.KEY_SUBSCRIPTION_TOGGLE -> {
                this.trySend(SubscriptionMarketingToggle.getMarketingActive())
            }
        }
    }
    // The listener is registered before the first value is sent, so a toggle that lands in between
    // still produces an emission.
    SubscriptionMarketingToggle.registerListener(listener)
    this.trySend(SubscriptionMarketingToggle.getMarketingActive())

    // Unregistering on close keeps the preferences from holding the listener after the collector
    // cancels.
    this.awaitClose {
        SubscriptionMarketingToggle.unregisterListener(listener)
    }
}
