/*
 * Wraps a preference listener so that invoking this object unregisters it from
 * SubscriptionMarketingToggle.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import android.content.SharedPreferences

internal class MarketingListenerRemover(
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : () -> Unit {
    override fun invoke() {
        SubscriptionMarketingToggle.unregisterListener(listener)
    }
}
