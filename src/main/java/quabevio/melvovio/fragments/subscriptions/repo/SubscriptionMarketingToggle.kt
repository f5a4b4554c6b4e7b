/*
 * Stores one on/off marketing flag in its own private preferences file, and reads it as true when
 * it has never been written. getMarketingActive reads the file on every call, while isActive
 * returns an in-memory copy that only setMarketingActive and updateMarketingActive refresh, so the
 * copy can lag the file until updateMarketingActive runs. subscriptionMarketingEnabled uses
 * registerListener and unregisterListener to turn changes to this same file into a stream of
 * values.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import android.content.Context
import android.content.SharedPreferences.OnSharedPreferenceChangeListener

import quabevio.melvovio.QuabeVioApplication

object SubscriptionMarketingToggle {
    const val KEY_SUBSCRIPTION_TOGGLE = "KEY_SUBSCRIPTION_TOGGLE"
    private const val FILE_SUBSCRIPTION_TOGGLE = "FILE_SUBSCRIPTION_TOGGLE"

    /**
     * Cached copy of the flag; it starts as true to match the default used when the file has no
     * value.
     */
    private var isActive = true
    fun getMarketingActive() : Boolean {
        return QuabeVioApplication.getInstance().getSharedPreferences(
            FILE_SUBSCRIPTION_TOGGLE, Context.MODE_PRIVATE).getBoolean(KEY_SUBSCRIPTION_TOGGLE, true)
    }
    fun setMarketingActive(active: Boolean) {
        // The cache is updated first. apply() updates the in-memory preferences at once and writes
        // to disk later, so registered listeners and later reads see the new value straight away.
        isActive = active

        QuabeVioApplication.getInstance().getSharedPreferences(
            FILE_SUBSCRIPTION_TOGGLE, Context.MODE_PRIVATE).edit().putBoolean(
                KEY_SUBSCRIPTION_TOGGLE, active).apply()
    }

    /**
     * Call this after something else has written the file, so that isActive agrees with
     * getMarketingActive again.
     */
    fun updateMarketingActive() {
        isActive = QuabeVioApplication.getInstance().getSharedPreferences(
            FILE_SUBSCRIPTION_TOGGLE, Context.MODE_PRIVATE).getBoolean(KEY_SUBSCRIPTION_TOGGLE, true)
    }

    fun isActive() : Boolean {
        return isActive
    }

    fun registerListener(listener: OnSharedPreferenceChangeListener) {
        QuabeVioApplication.getInstance()
            .getSharedPreferences(FILE_SUBSCRIPTION_TOGGLE, Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(listener)
    }
    fun unregisterListener(listener: OnSharedPreferenceChangeListener) {
        QuabeVioApplication.getInstance()
            .getSharedPreferences(FILE_SUBSCRIPTION_TOGGLE, Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(listener)
    }
}
