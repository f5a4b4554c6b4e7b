/*
 * Storage settings screen that reacts to the Enable Cache switch by turning the shared block cache
 * on or off. It supplies the storage XML and value array to the base settings fragment and
 * provides no resource map.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

import unnamed.BlockCache;

public class StorageOptionsFragment extends SettingsFragment {

    public StorageOptionsFragment() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Matches any key that contains Enable Cache, and a missing value counts as enabled. The
        // enabled flag is only written while holding cache.lock.
        if (key.contains("Enable Cache")) {
            boolean enable = sharedPreferences.getBoolean(key, true); //Default setting
            if (!enable) {
                BlockCache cache = BlockCache.getInstance();
                synchronized (cache.lock) {
                    cache.enabled = false;
                }
            } else {
                BlockCache cache = BlockCache.getInstance();
                cache.IsEnabled();
                synchronized (cache.lock) {
                    cache.enabled = true;
                }
            }
        }
        setDefault(key);
    }

    @Override
    public void setDefault(String key) {
        key.contains("Enable Cache");
    }

    @Override
    public int getSettingsArrayResourceId() {
        return R.array.storage_values;
    }

    @Override
    public int getXmlResourceId() {
        return R.xml.storage_options_settings;
    }

    @Override
    public SparseIntArray getResourceMap() {
        // Returns null because this screen pairs no preference strings with integer ids.
        return null;
    }
}
