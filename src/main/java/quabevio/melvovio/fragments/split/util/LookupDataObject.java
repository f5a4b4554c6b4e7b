/*
 * Stores one string under a fixed key in the default shared preferences and reads it back, using
 * the activity that ActivityManager reports as parent when the singleton is first created.
 */
package quabevio.melvovio.fragments.split.util;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.util.ActivityManager;

public class LookupDataObject {
    private final Activity activity;
    private static LookupDataObject instance;
    private final String key;

    private LookupDataObject() {
        // Captured once, so later reads and writes keep using this activity.
        activity = ActivityManager.Instance().GetParent();
        key = "LOOKUP_DATA_KEY";
    }

    public static LookupDataObject getInstance() {
        if (instance == null) {
            instance = new LookupDataObject();
        }
        return instance;
    }

    public String getData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Null when nothing has been stored yet.
        return sharedPreferences.getString(key, null);
    }

    public void setData(final String searchURl) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // apply writes to disk in the background, but the in-memory preferences hold the value at
        // once, so an immediate getData returns it.
        sharedPreferences.edit().putString(key, searchURl).apply();
    }
}
