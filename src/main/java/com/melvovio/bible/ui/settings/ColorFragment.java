/*
 * Runs the color settings screen. Each color preference key is mapped from its string resource id
 * to a numeric core setting id. When a color preference changes, the chosen name is found in
 * color_array and turned into a HighlightColor from a ColorPalette. That color is stored as JSON
 * under "color" for its core id, or the reading mode's default color is stored if "Default" was
 * chosen. The core is then notified and setDefault rewrites the preference with the resolved hex
 * color. Black and night reading modes disable every color setting; other modes remove the warning
 * preference instead. A sticky ResetPrefsEvent, received directly or found in onResume, is
 * consumed and triggers setDefaults.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.events.ResetPrefsEvent;
import quabevio.melvovio.util.ColorUtils;
import quabevio.melvovio.util.ReadingModeThemeEnum;
import quabevio.melvovio.util.ReadingModeUtils;

import core.otFoundation.analytics.AnalyticsParam;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ColorPalette;
import unnamed.CoreSettings;
import unnamed.HighlightColor;
import unnamed.SettingsManager;

public class ColorFragment extends SettingsFragment {

    /**
     * Maps each color preference's R.string id to its core setting id, grouped by the main, split
     * and popup keys; ColorListPreference.RESOURCES holds the same pairs, and the two tables must
     * be kept in step.
     */
    static final SparseIntArray RESOURCES = new SparseIntArray() {
        {
            put(R.string.text_color_main, 401);
            put(R.string.text_color_background_main, 402);
            put(R.string.text_color_jesus_main, 409);
            put(R.string.text_color_strongs_main, 408);
            put(R.string.text_color_verse_main, 403);
            put(R.string.text_color_footnote_main, 404);
            put(R.string.text_color_hyperlink_main, 421);

            put(R.string.text_color_split, 411);
            put(R.string.text_color_background_split, 410);
            put(R.string.text_color_jesus_split, 412);
            put(R.string.text_color_strongs_split, 413);
            put(R.string.text_color_verse_split, 414);
            put(R.string.text_color_footnote_split, 415);
            put(R.string.text_color_hyperlink_split, 422);

            put(R.string.text_color_popup, 407);
            put(R.string.text_color_jesus_popup, 416);
            put(R.string.text_color_strongs_popup, 417);
            put(R.string.text_color_verse_popup, 418);
            put(R.string.text_color_footnote_popup, 419);
            put(R.string.text_color_hyperlink_popup, 423);
        }
    };
    static final ColorPalette COLOR_VALUES = new ColorPalette();
    private String[] mColors;

    /**
     * Every key in color_settings_array must name a preference on this screen, since each
     * findPreference result is used directly.
     */
    private void disableColorSettings() {
        String[] settingsArray = getResources().getStringArray(getSettingsArrayResourceId());
        for (String setting : settingsArray) {
            getPreferenceManager().findPreference(setting).setEnabled(false);
        }
    }

    /**
     * Linear search by string equality over color_array; returns -1 when the value is not a color
     * name, such as a hex string.
     */
    private int findColorInArray(String colorKey) {
        for (int i = 0; i < mColors.length; ++i) {
            if (mColors[i].equals(colorKey)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Takes the default color from the current reading mode's map; SparseArray.get returns null
     * for an unmapped setting, and callers then store a null JSON.
     */
    private HighlightColor getDefaultColorForSetting(int setting) {

        final ReadingModeThemeEnum readingModeEnum = ReadingModeUtils.Companion.getInstance().getReadingMode().getValue();
        final android.util.SparseArray<HighlightColor> defaultMap = ReadingModeUtils.Companion
                .getInstance()
                .getMapForReadingMode(readingModeEnum);
        return defaultMap.get(setting);
    }

    @Override
    public SparseIntArray getResourceMap() {
        return RESOURCES;
    }

    @Override
    public int getSettingsArrayResourceId() {
        return R.array.color_settings_array;
    }

    @Override
    public int getXmlResourceId() {
        return R.xml.color_settings;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AnalyticsDelegate.Companion.logEvent("advanced_settings", "open_colors");

        EventBus.getDefault().register(this);
        // Loaded here because findColorInArray reads it whenever a color preference changes.
        mColors = getResources().getStringArray(R.array.color_array);

        ReadingModeThemeEnum mode = ReadingModeUtils.Companion.getInstance().getReadingMode().getValue();
        switch (mode) {
            case BLACK_THEME:
            case NIGHT_THEME:
                // The black and night themes fall through to the same case, so in either one every
                // color setting is greyed out.
                disableColorSettings();
                break;
            default:
                // In any other mode the warning preference, whose key is the
                // pref_color_settings_warning string, is removed from the screen.
                final String preferenceText = getResources().getString(R.string.pref_color_settings_warning);
                final Preference prefs = getPreferenceManager().findPreference(preferenceText);
                getPreferenceScreen().removePreference(prefs);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ResetPrefsEvent resetPrefsEvent) {
        // Clears the sticky event before resetting, so the reset runs once even though onResume
        // also checks for it.
        EventBus.getDefault().removeStickyEvent(resetPrefsEvent);
        setDefaults();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        AnalyticsDelegate.Companion.logEvent("advanced_settings", "open_color_picker");
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getStickyEvent only peeks; the event is cleared inside onEvent.
        ResetPrefsEvent resetPrefsEvent = EventBus.getDefault().getStickyEvent(ResetPrefsEvent.class);
        if (resetPrefsEvent != null) {
            onEvent(resetPrefsEvent);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        final CoreSettings coreSettings = SettingsManager.getInstance();
        // i is an R.string id, which is why the case labels below are string resources rather than
        // core ids.
        final int i = getIdForResource(s);

        switch (i) {
            case R.string.text_color_main:
            case R.string.text_color_background_main:
            case R.string.text_color_jesus_main:
            case R.string.text_color_strongs_main:
            case R.string.text_color_verse_main:
            case R.string.text_color_footnote_main:
            case R.string.text_color_split:
            case R.string.text_color_background_split:
            case R.string.text_color_jesus_split:
            case R.string.text_color_strongs_split:
            case R.string.text_color_verse_split:
            case R.string.text_color_footnote_split:
            case R.string.text_color_popup:
            case R.string.text_color_jesus_popup:
            case R.string.text_color_strongs_popup:
            case R.string.text_color_verse_popup:
            case R.string.text_color_footnote_popup:
            case R.string.text_color_hyperlink_main:
            case R.string.text_color_hyperlink_split:
            case R.string.text_color_hyperlink_popup: {
                // A missing value is treated the same as choosing "Default".
                final String color = sharedPreferences.getString(s, "Default");
                final boolean defaultValue = color.equals("Default");

                if (!defaultValue) {
                    int index = findColorInArray(color);
                    if (index != -1) {
                        // The palette is offset by one from color_array: a match at position 3
                        // selects palette[2].
                        final HighlightColor selectedColor = new ColorPalette().palette[index - 1];
                        final int id = getCoreIdFromResourceId(i);

                        // A null palette slot stores a null JSON for the setting.
                        String colorJson = null;
                        if (selectedColor != null) {
                            colorJson = selectedColor.toJson().value;
                        }

                        coreSettings.upsertString(id, "color", colorJson);
                        // Notifies only after the upsert, so listeners read the new value.
                        coreSettings.notifyChange(id, true);

                        // Replaces the chosen name with the resolved hex color for both the value
                        // and the summary.
                        setDefault(s);
                    }
                } else {
                    // The "Default" choice stores the reading mode's default color for this core
                    // id.
                    final int id = getCoreIdFromResourceId(i);
                    final HighlightColor defaultColor = getDefaultColorForSetting(id);

                    String colorJson = null;
                    if (defaultColor != null) {
                        colorJson = defaultColor.toJson().value;
                    }
                    coreSettings.upsertString(id, "color", colorJson);
                    coreSettings.notifyChange(id, true);
                    setDefault(s);
                }
                // Values starting with "#ff" are not logged. setDefault writes hex strings back
                // into the preference, and such a write can bring control back into this method.
                if (!color.startsWith("#ff")) {
                    AnalyticsDelegate.Companion.logEvent("advanced_settings",
                            "change_color_setting",
                            new AnalyticsParam("setting", i));
                }
            }
            break;
        }
    }

    @Override
    public void setDefault(String prefName) {
        // Assumes the key belongs to a ColorListPreference on this screen, since the found
        // preference is cast without a check.
        int i = getIdForResource(prefName);
        ColorListPreference pref = (ColorListPreference) getPreferenceManager().findPreference(prefName);
        SettingsManager coreSettings = SettingsManager.getInstance();
        final int sid = getCoreIdFromResourceId(i);

        final HighlightColor defaultColor = getDefaultColorForSetting(sid);
        // resolveColor combines the reading mode's default with the core setting id, and the
        // result is shown as a hex string.
        String color = ColorUtils.rgbToHex(coreSettings.resolveColor(defaultColor, sid));

        pref.setValue(color);
        pref.setSummary(color);
    }
}
