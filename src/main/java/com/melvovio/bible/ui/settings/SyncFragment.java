/*
 * Settings screen for Wi-Fi-only sync and automatic sync that mirrors two switches into
 * CoreSettings and logs each toggle, and the screen opening, to analytics.
 * onSharedPreferenceChanged saves the new value and logs it, then setDefault reloads it into the
 * switch. The Wi-Fi switch is stored inverted: the core store holds the opposite of what the
 * switch shows. Both the save and the read negate it, so the two stay consistent.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;

import core.otFoundation.analytics.AnalyticsParam;

import unnamed.CoreSettings;
import unnamed.SettingsManager;

public class SyncFragment extends SettingsFragment {

    static final SparseIntArray RESOURCES = new SparseIntArray() {{
        put(R.string.sync_wifi, 1299);
        put(R.string.sync_auto, 1301);
    }};

    @Override
    public SparseIntArray getResourceMap() {
        return RESOURCES;
    }

    @Override
    public int getSettingsArrayResourceId() {
        return R.array.sync_settings_values;
    }

    @Override
    public int getXmlResourceId() {
        return R.xml.sync_settings;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        boolean value;

        CoreSettings coreSettings = SettingsManager.getInstance();
        int resourceId = getIdForResource(key);

        // Inverted save: checking the Wi-Fi-only switch (true) stores false. The logged enabled
        // flag is that stored value, so cellular auto-sync is reported as off.
        if (resourceId == R.string.sync_wifi) {
            value = !sharedPreferences.getBoolean(key, false);
            coreSettings.saveBool(getCoreIdFromResourceId(resourceId), value, true);

            AnalyticsDelegate.Companion.logEvent("advanced_settings", "toggle_cellular_auto-sync", new AnalyticsParam("enabled", value));
        } else if (resourceId == R.string.sync_auto) {
            value = sharedPreferences.getBoolean(key, false);
            coreSettings.saveBool(getCoreIdFromResourceId(resourceId), value, true);

            AnalyticsDelegate.Companion.logEvent("advanced_settings", "toggle_auto-sync", new AnalyticsParam("enabled", value));
        }

        setDefault(key);
    }

    @Override
    public void setDefault(String key) {

        int resourceId = getIdForResource(key);
        int id = getCoreIdFromResourceId(resourceId);

        CoreSettings coreSettings = SettingsManager.getInstance();
        Preference preference = getPreferenceManager().findPreference(key);
        TwoStatePreference twoStatePreference = (TwoStatePreference) preference;

        // Negates again on read, so a stored false shows the switch checked, undoing the inversion
        // made when saving.
        if (resourceId == R.string.sync_wifi) {
            twoStatePreference.setChecked(!coreSettings.readBool(id, false));
        } else if (resourceId == R.string.sync_auto) {
            // Auto sync is stored and shown without inversion, with false as the read default.
            twoStatePreference.setChecked(coreSettings.readBool(id, false));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs an open_sync event each time the fragment is created, including when it is
        // re-created.
        AnalyticsDelegate.Companion.logEvent("advanced_settings", "open_sync");
    }

}
