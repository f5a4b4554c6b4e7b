/*
 * Stores and reads a boolean in the app's default shared preferences that decides whether the
 * drawer shows its marketing banner.
 */
package quabevio.melvovio.UXControl.util

import android.content.Context
import androidx.preference.PreferenceManager

object DrawerStoreSetting {

    fun setDrawerMarketing(context: Context, show: Boolean) {
        val defaultSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        val editor = defaultSharedPreferences.edit()
        editor.putBoolean("show_banner_marketing", show)
        // apply() updates the in-memory value at once and writes to disk in the background.
        editor.apply()
    }

    fun shouldShowDrawerMarketing(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("show_banner_marketing", true)
    }
}
