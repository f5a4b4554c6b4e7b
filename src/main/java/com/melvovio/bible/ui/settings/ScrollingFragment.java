/*
 * Scrolling settings screen that keeps three preferences in step with the core settings store.
 * When a preference changes, the value is saved under the core id mapped from its key, and
 * setDefault reads core values back into the widgets. The scroll direction list is saved as a
 * number or a boolean. The two window sync switches also update WindowLinkRepo, and changes are
 * logged to analytics.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.TwoStatePreference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.split.repo.WindowLinkRepo;

import core.otFoundation.analytics.AnalyticsParam;

import unnamed.CoreSettings;
import unnamed.SettingsManager;

public class ScrollingFragment extends SettingsFragment {
    /**
     * Maps the R.string ids of preference keys to core setting ids. getCoreIdFromResourceId looks
     * keys up here, so a key missing from this map resolves to core id 0.
     */
    static final SparseIntArray RESOURCES = new SparseIntArray() {{
        put(R.string.scroll_direction, 145);
        put(R.string.window_sync, 139);
        put(R.string.window_sync_related_content, 1364);
    }};

    /**
     * Entry values forced onto the scroll direction list so its value can be set from
     * String.valueOf of the core boolean.
     */
    private final String[] SCROLL_CORE_VALUES = {
            "false",
            "true"
    };

    @Override
    public SparseIntArray getResourceMap() {
        return RESOURCES;
    }

    @Override
    public int getSettingsArrayResourceId() {
        return R.array.scroll_settings_values;
    }

    @Override
    public int getXmlResourceId() {
        return R.xml.scrolling_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsDelegate.Companion.logEvent("advanced_settings", "open_scrolling");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        CoreSettings coreSettings = SettingsManager.getInstance();
        // The key is an R.string field name, resolved by reflection in SettingsFragment.
        int resId = getIdForResource(key);
        int coreId = getCoreIdFromResourceId(resId);
        if (resId == R.string.scroll_direction) {
            String value = sharedPreferences.getString(key, null);
            if (value != null) {
                // The stored value is either numeric or a boolean string
                try {
                    // A numeric value such as "1" is saved as an integer. A value such as "true"
                    // makes parseShort throw, and the catch saves it as a boolean instead;
                    // Boolean.parseBoolean gives false for anything but "true", ignoring case.
                    short coreValue = Short.parseShort(value);
                    coreSettings.saveInt64(coreId, true, coreValue);
                    // Reloads the list from the core boolean, which also rewrites its entry values
                    // and summary.
                    setDefault(key);
                } catch (Throwable e) {
                    boolean boolValue = Boolean.parseBoolean(value);
                    coreSettings.saveBool(coreId, boolValue, true);
                    setDefault(key);
                }
            }
        } else if (resId == R.string.window_sync) {
            boolean boolValue = sharedPreferences.getBoolean(key, false);
            coreSettings.saveBool(coreId, boolValue, true);
            // Each sync switch also drives one window: this one the parallel window, the next
            // branch the resource guide.
            new WindowLinkRepo().javaCompatSetParallelVisible(boolValue);
            AnalyticsDelegate.Companion.logEvent("advanced_settings", "change_window_sync",
                    new AnalyticsParam("new_value", boolValue),
                    new AnalyticsParam("window", "parallel"));
        } else if (resId == R.string.window_sync_related_content) {
            boolean boolValue = sharedPreferences.getBoolean(key, false);
            coreSettings.saveBool(coreId, boolValue, true);
            new WindowLinkRepo().javaCompatSetResourceGuideVisible(boolValue);
            AnalyticsDelegate.Companion.logEvent("advanced_settings", "change_window_sync",
                    new AnalyticsParam("new_value", boolValue),
                    new AnalyticsParam("window", "resource_guide"));
        }
    }

    @Override
    public void setDefault(String arrayKey) {
        int resId = getIdForResource(arrayKey);
        int coreId = getCoreIdFromResourceId(resId);
        if (resId == R.string.scroll_direction) {
            CoreSettings coreSettings = SettingsManager.getInstance();
            ListPreference pref = (ListPreference) getPreferenceManager().findPreference(arrayKey);
            pref.setEntryValues(SCROLL_CORE_VALUES);
            // 145 is the core id that RESOURCES maps to scroll_direction.
            boolean value = coreSettings.readBool(145, false);
            pref.setValue(String.valueOf(value));
            pref.setSummary(pref.getEntry());
            // Runs on every setDefault call, including the one made for each key when the screen
            // is created, so opening the screen also logs the current mode; true maps to
            // horizontal.
            AnalyticsDelegate.Companion.logEvent("advanced_settings", "switch_scroll_mode",
                    new AnalyticsParam("new_mode", value ? "horizontal" : "vertical"));
            return;
        } else if (resId != R.string.window_sync && resId != R.string.window_sync_related_content) {
            return;
        }

        CoreSettings coreSettings = SettingsManager.getInstance();
        TwoStatePreference twoStatePreference = (TwoStatePreference) getPreferenceManager().findPreference(arrayKey);
        boolean value = coreSettings.readBool(coreId, false);
        twoStatePreference.setChecked(value);
    }
}
