/*
 * Shows a master notifications switch and a badge switch; the master switch enables or greys out
 * the badge switch. Keys come from string resources when the class loads. The fragment listens to
 * its preference storage from onCreate to onDestroy. When the badge switch differs from the
 * badging state VerseImageManager reports, it saves the new value and posts a change notification.
 * Static helpers let other code set or query the master switch without the fragment.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;

import core.otFoundation.application.otNotificationCenter;

import unnamed.MetaDataRecord;
import unnamed.MultiTableRecord;
import unnamed.VerseImageManager;

public class NotificationSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public static final String TOGGLE_ALL_NOTIFICATIONS;
    public static final String TOGGLE_NOTIF_SHOW_BADGE;

    /**
     * Resolved through the application instance when the class first loads, so that instance must
     * exist before either key is used.
     */
    static
    {
        TOGGLE_ALL_NOTIFICATIONS = QuabeVioApplication.getInstance().getResources()
                .getString(R.string.toggle_all_notifications_key);
        TOGGLE_NOTIF_SHOW_BADGE = QuabeVioApplication.getInstance().getResources()
                .getString(R.string.toggle_notif_show_badge_key);
    }
    private SharedPreferences sharedPrefs;

    /**
     * The badge switch is the only preference this toggles.
     */
    private void enableAllNotificationSettings(boolean enable)
    {
        findPreference(TOGGLE_NOTIF_SHOW_BADGE).setEnabled(enable);
    }

    public static void enableAllNotifications(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(TOGGLE_ALL_NOTIFICATIONS, true);
        edit.apply();
    }

    public static boolean isAllNotificationsEnabled(Context context)
    {
        // A null context, or a master switch that was never stored, counts as enabled.
        if (context == null)
        {
            return true;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(TOGGLE_ALL_NOTIFICATIONS, true);
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        addPreferencesFromResource(R.xml.notification_settings_no_subscriptions);

        sharedPrefs = getPreferenceManager().getSharedPreferences();
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        // Here an unset master switch reads as false, so the badge switch stays disabled until the
        // master switch is stored as true.
        enableAllNotificationSettings(sharedPrefs.getBoolean(TOGGLE_ALL_NOTIFICATIONS, false));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        if (key.equals(TOGGLE_ALL_NOTIFICATIONS))
        {
            enableAllNotificationSettings(sharedPrefs.getBoolean(TOGGLE_ALL_NOTIFICATIONS, false));
        }
        else if (key.equals(TOGGLE_NOTIF_SHOW_BADGE))
        {
            boolean value = sharedPrefs.getBoolean(TOGGLE_NOTIF_SHOW_BADGE, false);
            VerseImageManager.getInstance();
            // Saves and notifies only when the switch disagrees with the current badging state;
            // the manager is passed along with the notification name.
            if (VerseImageManager.isBadgingEnabled() != value)
            {
                VerseImageManager manager = VerseImageManager.getInstance();
                MultiTableRecord.saveSetting("enableBadging", value);
                otNotificationCenter.Instance().PostNotification(manager, "MessagingPreferenceChanged");
            }
        }
    }
}
