/*
 * Keeps lookup settings as booleans in the app's default shared preferences, keyed by the text of
 * a string resource. SHOW_TUTORIAL_TOAST wraps the private read and write helpers into a
 * LookupBooleanSetting, and a read stores the default on first access.
 */
package quabevio.melvovio.fragments.lookup

import android.content.Context

import androidx.preference.PreferenceManager

import quabevio.melvovio.R
import quabevio.melvovio.util.ActivityManager

class LookUpPreferences {

    /**
     * Its default is whatever ActivityManager.isPackageManagerFirstInstall returns for the given
     * context.
     */
    val SHOW_TUTORIAL_TOAST = LookupBooleanSetting(
        getBoolean = { context ->
            getBooleanFor(
                R.string.lookup_show_tutorial_toast,
                ActivityManager.isPackageManagerFirstInstall(context),
                context
            )
        },
        setBoolean = { context, show ->
            setBooleanFor(R.string.lookup_show_tutorial_toast, show, context)
        }
    )

    private fun getBooleanFor(setting: Int, defaultBoolean: Boolean, context: Context): Boolean {
        val settingAsString = context.getString(setting)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Persist the default the first time the setting is read
        if (!prefs.contains(settingAsString)) {
            setBooleanFor(setting, defaultBoolean, context)
        }
        // apply() updates the in-memory preferences at once, so this read already sees a default
        // stored just above.
        return prefs.getBoolean(settingAsString, defaultBoolean)
    }

    private fun setBooleanFor(setting: Int, value: Boolean, context: Context) {
        val settingAsString = context.getString(setting)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(settingAsString, value)
            .apply()
    }

}
