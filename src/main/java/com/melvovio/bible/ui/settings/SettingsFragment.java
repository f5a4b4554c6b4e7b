/*
 * Base for settings screens. onCreate adds the preferences from getXmlResourceId, then calls
 * setDefault for each key in the getSettingsArrayResourceId string array, so widgets start from
 * stored values. The fragment listens for shared preference changes only between onResume and
 * onPause, so edits made by setDefault during onCreate do not come back through
 * onSharedPreferenceChanged.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

import com.google.common.collect.Maps;

import core.otFoundation.application.android.ConsoleLogger;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "SettingsFragment";

    /**
     * Cache from key name to R.string id, shared by all subclasses; only successful lookups are
     * stored.
     */
    private static final HashMap<String, Integer> RES_ARRAY = Maps.newHashMap();


    public static int getIdForResource(String resourceName) {
        int identifier = -1;
        try {
            Integer res = RES_ARRAY.get(resourceName);
            if (res == null) {
                Class<?> cls = R.string.class;
                // The key must match a field name in R.string. A missing name throws, is logged,
                // and -1 is returned, and the lookup is tried again on the next call.
                Field fld = cls.getField(resourceName);
                identifier = fld.getInt(null);
                RES_ARRAY.put(resourceName, identifier);
            } else {
                identifier = res.intValue();
            }
        } catch (Exception e) {
            ConsoleLogger.loge(TAG, "Failure to get drawable id.", e);
        }

        return identifier;
    }

    public int getCoreIdFromResourceId(int resId) {
        // SparseIntArray.get returns 0 for an id absent from the subclass map.
        return getResourceMap().get(resId);
    }

    public abstract SparseIntArray getResourceMap();

    public abstract int getSettingsArrayResourceId();

    public abstract int getXmlResourceId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(getXmlResourceId());
        setDefaults();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public abstract void setDefault(String arrayKey);

    public void setDefaults() {
        String[] keys = getResources().getStringArray(getSettingsArrayResourceId());

        for (String arrayKey : keys) {
            setDefault(arrayKey);
        }

    }
}
