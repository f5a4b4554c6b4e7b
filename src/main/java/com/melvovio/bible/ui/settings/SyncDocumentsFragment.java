/*
 * Settings screen for two book-sync switches, syncing books and syncing over cellular, kept in
 * step with the core settings store. A change in shared preferences is copied into CoreSettings
 * through saveBool. setDefault then reads the stored value back and sets the switch from it, so
 * the switch shows what the core store holds. RESOURCES pairs each preference string resource with
 * the integer that the base class turns into a core setting id.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

import unnamed.CoreSettings;
import unnamed.SettingsManager;

public class SyncDocumentsFragment extends SettingsFragment {

    /**
     * Double-brace initialiser: an anonymous SparseIntArray subclass that is filled once when the
     * class loads.
     */
    static final SparseIntArray RESOURCES = new SparseIntArray() {{
        put(R.string.sync_books, 1279);
        put(R.string.sync_books_over_cell, 1286);
    }};

    @Override
    public SparseIntArray getResourceMap() {
        return RESOURCES;
    }

    @Override
    public int getSettingsArrayResourceId() {
        return R.array.sync_book_settings_values;
    }

    @Override
    public int getXmlResourceId() {
        return R.xml.book_sync_settings;
    }

    @Override
    public void setDefault(String key) {

        // Keys matching neither string leave the switch unchanged; both known cases read with
        // false as the default.
        int resourceId = getIdForResource(key);
        int id = getCoreIdFromResourceId(resourceId);

        CoreSettings coreSettings = SettingsManager.getInstance();
        Preference preference = getPreferenceManager().findPreference(key);
        TwoStatePreference twoStatePreference = (TwoStatePreference) preference;

        if (resourceId == R.string.sync_books) {
            twoStatePreference.setChecked(coreSettings.readBool(id, false));
        } else if (resourceId == R.string.sync_books_over_cell) {
            twoStatePreference.setChecked(coreSettings.readBool(id, false));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        boolean value;
        CoreSettings coreSettings = SettingsManager.getInstance();

        int resourceId = getIdForResource(key);

        // Only the two known keys are saved, but any key is still passed on to setDefault.
        if (resourceId == R.string.sync_books) {
            value = sharedPreferences.getBoolean(key, false);
            coreSettings.saveBool(getCoreIdFromResourceId(resourceId), value, true);
        } else if (resourceId == R.string.sync_books_over_cell) {
            value = sharedPreferences.getBoolean(key, false);
            coreSettings.saveBool(getCoreIdFromResourceId(resourceId), value, true);
        }

        setDefault(key);
    }

}
