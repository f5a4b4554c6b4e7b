/*
 * Handles the remaining display, copy and reading-progress options, each mirrored into a core
 * setting through the ids in RESOURCES. onSharedPreferenceChanged saves the changed value, applies
 * display side effects through DisplayMapping, records analytics for some options, and then calls
 * setDefault. setDefault updates only the preferences whose shown state is read from core
 * settings: the copy switches, the reading-progress list and the multi-column switch. The boolean
 * display options it skips keep the state the preference itself stored.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.TwoStatePreference;
import android.util.SparseIntArray;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.util.DisplayMapping;

import core.otFoundation.analytics.AnalyticsParam;

import unnamed.CoreSettings;
import unnamed.SettingsManager;

public class OtherFragment extends SettingsFragment
{
    @Override
    public int getXmlResourceId()
    {
        return R.xml.other_settings;
    }

    @Override
    public int getSettingsArrayResourceId()
    {
        return R.array.advanced_values;
    }

    @Override
    public SparseIntArray getResourceMap()
    {
        return RESOURCES;
    }

    static final SparseIntArray RESOURCES;

    /**
     * Entry values for the reading-progress list, using the numbering that getIdForSettingValue
     * reads.
     */
    private final String[] CORE_VALUES = {
            String.valueOf(0),
            String.valueOf(1),
            String.valueOf(2),
    };

    /**
     * 0 maps to none, 1 to chapter, and 2 or any other value to book.
     */
    private int getIdForSettingValue(int newValue)
    {
        int value;
        switch (newValue)
        {
            case 0:
                value = com.melvovio.core.R.string.setting_none;
                break;
            case 1:
                value = com.melvovio.core.R.string.setting_read_prog_disp_chap;
                break;
            case 2:
            default:
                value = com.melvovio.core.R.string.setting_read_prog_disp_book;
                break;
        }

        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        CoreSettings coreSettings = SettingsManager.getInstance();
        int keyId = getIdForResource(key);
        int coreKeyId = getCoreIdFromResourceId(keyId);

        switch (keyId)
        {
            case R.string.display_fullscreen:
                coreSettings.saveBool(coreKeyId, sharedPreferences.getBoolean(key, false), true);
                DisplayMapping.Instance().handleFullscreenSetting(getActivity());
            case R.string.display_keep_screen_on:
                coreSettings.saveBool(coreKeyId, sharedPreferences.getBoolean(key, false), true);
                DisplayMapping.Instance().handleKeepScreenOn(getActivity());
                break;

            case R.string.reading_progress_setting:
                // A missing value defaults to 2; 1351 is the same core id that RESOURCES gives
                // this key.
                int value = Integer.parseInt(sharedPreferences.getString(key, String.valueOf(2)));
                coreSettings.saveInt64(1351, true, value);
                break;

            case R.string.display_multi_column:
                // The multi-column switch is stored inverted: a checked box saves false to core
                // settings, and setDefault inverts it back when showing it. The analytics event
                // receives the inverted value.
                boolean newValue = !sharedPreferences.getBoolean(key, false);
                coreSettings.saveBool(coreKeyId, newValue, true);
                AnalyticsDelegate.Companion.logEvent("advanced_settings", "multicolumn_text", new AnalyticsParam("new_value", newValue));
                break;
            case R.string.display_new_line:
                boolean newLineSetting = sharedPreferences.getBoolean(key, false);
                AnalyticsDelegate.Companion.logEvent("advanced_settings", "verses_start_on_new_line", new AnalyticsParam("new_value", newLineSetting));
                // no break intentionally
            case R.string.display_strongs:
            case R.string.display_hide_annotations:
            case R.string.display_hide_ann_in_popup:
            case R.string.display_words_of_jesus:
            case R.string.copy_settings_include_translation:
            case R.string.copy_settings_include_verse_numbers:
                // newValue is reused from the multi-column case; here it holds the switch as
                // stored, with no inversion.
                newValue = sharedPreferences.getBoolean(key, false);
                coreSettings.saveBool(coreKeyId, newValue, true);

                // keep the stored sort index in step with the changed option
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Enabling shifts a stored index of 2 or more up by one; disabling shifts 3 or
                // more down by one. For example, enabling with sort 2 stores 3, disabling with
                // sort 3 stores 2, and sort 0 or 1 is unchanged either way. getActivity must be
                // attached for both reads and the write.
                int sortValue = prefs.getInt("sort", 0);
                if (newValue)
                {
                    if (sortValue >= 2)
                    {
                        sortValue++;
                    }
                }
                else
                {
                    if (sortValue >= 3)
                    {
                        sortValue--;
                    }
                }
                SharedPreferences.Editor ed2 = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                ed2.putInt("sort", sortValue);
                ed2.apply();
                break;

            default:
                break;
        }
        // Runs for every key, including keys the switch above does not handle.
        setDefault(key);
    }

    @Override
    public void setDefault(String key)
    {
        int keyId = getIdForResource(key);
        CoreSettings coreSettings = SettingsManager.getInstance();
        int coreKeyId = getCoreIdFromResourceId(keyId);

        if (keyId == R.string.copy_settings_include_translation ||
                keyId == R.string.copy_settings_include_verse_numbers)
        {
            coreSettings = SettingsManager.getInstance();
            TwoStatePreference pref = (TwoStatePreference) getPreferenceManager().findPreference(key);
            // An unset copy setting shows as unchecked.
            pref.setChecked(coreSettings.readBool(coreKeyId, false));
        }
        else if (keyId == R.string.reading_progress_setting)
        {
            // An unset reading-progress setting reads as 2, which shows the book summary.
            long value = coreSettings.readInt64(coreKeyId, 2);
            String summaryText = String.valueOf(value);
            ListPreference pref = (ListPreference) getPreferenceManager().findPreference(key);
            pref.setEntryValues(CORE_VALUES);
            pref.setValue(summaryText);
            pref.setSummary(getIdForSettingValue((int) value));
        }
        else
        {
            switch (keyId)
            {
                case R.string.display_strongs:
                case R.string.display_hide_annotations:
                case R.string.display_hide_ann_in_popup:
                case R.string.display_words_of_jesus:
                case R.string.display_fullscreen:
                case R.string.display_keep_screen_on:
                case R.string.display_new_line:
                    // do nothing
                    break;
                case R.string.display_multi_column:
                    TwoStatePreference columnPref = (TwoStatePreference) getPreferenceManager().findPreference(key);
                    // Shown inverted to match how onSharedPreferenceChanged stores it.
                    columnPref.setChecked(!coreSettings.readBool(coreKeyId, false));
                    // greyed out while core setting 145 is off
                    if (!SettingsManager.getInstance().readBool(145, false))
                    {
                        columnPref.setShouldDisableView(true);
                        columnPref.setEnabled(false);
                    }
                    break;
            }
        }

    }

    static
    {
        // Maps each preference key to its core setting id; reading_progress_setting maps to 1351,
        // the id that onSharedPreferenceChanged also writes directly.
        RESOURCES = new SparseIntArray()
        {{
            put(R.string.display_new_line, 172);
            put(R.string.display_multi_column, 192);
            put(R.string.display_strongs, 130);
            put(R.string.display_hide_annotations, 1233);
            put(R.string.display_hide_ann_in_popup, 1319);
            put(R.string.display_words_of_jesus, 1332);
            put(R.string.display_keep_screen_on, 1277);
            put(R.string.display_fullscreen, 191);

            // add copy settings
            put(R.string.copy_settings_include_verse_numbers, 1292);
            put(R.string.copy_settings_include_translation, 1293);
            put(R.string.reading_progress_setting, 1351);
        }};
    }

}
