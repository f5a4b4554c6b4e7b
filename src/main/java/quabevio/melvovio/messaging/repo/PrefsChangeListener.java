package quabevio.melvovio.messaging.repo;

import android.content.SharedPreferences;

import kotlinx.coroutines.channels.ProducerScope;

/**
 * Listener to check for the correct key and respond the correct value for the setting
 */
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The {@link kotlinx.coroutines.channels.ProducerScope} linked to the active subscription
     */
    public final ProducerScope<Boolean> producerScope;

    public final SharedPreferences prefs;

    public PrefsChangeListener(ProducerScope<Boolean> producerScope,
            SharedPreferences prefs) {
        this.producerScope = producerScope;
        this.prefs = prefs;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        MessagesRepo$getMessagesEnabled$1.onPreferenceChanged(prefs, producerScope,
                sharedPreferences, key);
    }
}
