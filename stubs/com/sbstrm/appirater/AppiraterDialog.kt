// Stand-in for Appirater (com.sbstrm.appirater), which no registry serves: counts the app's launches
// and, from the tenth on, asks once in a plain dialog whether the user wants to rate the app; rating
// opens the app's store page.
package com.sbstrm.appirater

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object AppiraterDialog {
    private const val PREFS = "appirater"
    private const val LAUNCHES = "launch_count"
    private const val DONE = "rate_clicked_or_declined"
    private const val LAUNCHES_UNTIL_PROMPT = 10

    @JvmStatic
    fun appLaunched(activity: Activity, source: String) {
        val prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE)
        if (prefs.getBoolean(DONE, false)) return
        val launches = prefs.getInt(LAUNCHES, 0) + 1
        prefs.edit().putInt(LAUNCHES, launches).apply()
        if (launches < LAUNCHES_UNTIL_PROMPT) return
        AlertDialog.Builder(activity)
            .setTitle("Rate this app")
            .setMessage("If you enjoy using this app, would you take a moment to rate it?")
            .setPositiveButton("Rate") { _, _ ->
                prefs.edit().putBoolean(DONE, true).apply()
                rateAppAction(activity)
            }
            .setNeutralButton("Later") { _, _ -> prefs.edit().putInt(LAUNCHES, 0).apply() }
            .setNegativeButton("No, thanks") { _, _ -> prefs.edit().putBoolean(DONE, true).apply() }
            .show()
    }

    @JvmStatic
    fun rateAppAction(activity: Activity) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        try {
            activity.startActivity(market)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }
}
