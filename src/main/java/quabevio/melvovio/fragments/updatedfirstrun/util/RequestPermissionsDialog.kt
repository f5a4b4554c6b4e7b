/*
 * Decides whether to ask the user for permission to post notifications and asks for it, keeping a
 * persistent flag that records whether that request was already made.
 * shouldRequestNotificationsPermission reads the flag through
 * mAlreadyRequestedNotificationPermission, which stores it in the default shared preferences. The
 * flag changes only through that property's setter, so a caller must set it for later checks to
 * return false.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

class RequestPermissionsDialog(private val activity: Activity) {

    companion object {
        /**
         * The activity's permission-result callback receives this code, which identifies the
         * outcome of the request made below.
         */
        const val POST_NOTIFICATIONS_REQUEST_CODE = 9586
        private const val POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN = "post_notifications_permission_dialog_already_shown"
    }

    /**
     * Has no backing field: each read or write goes to shared preferences, so the value outlives
     * this instance and app restarts.
     */
    var mAlreadyRequestedNotificationPermission: Boolean
        get() = getAlreadyRequestedNotificationsPermission(activity)
        set(alreadyRequested) {
            return setAlreadyRequestedNotificationsPermission(activity, alreadyRequested)
        }

    /**
     * Opens the system prompt only while the permission is denied; if it is already granted,
     * nothing happens.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun requestNotificationsPermission() {
        val checkSelfPermission =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
        if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                POST_NOTIFICATIONS_REQUEST_CODE
            )
        }
    }

    private fun getAlreadyRequestedNotificationsPermission(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // On first use this writes false and then reads it back, so the result is false both when
        // the key is missing and when it is stored as false.
        if (!preferences.contains(POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN)) {
            // creates the boolean preference with a default value if it is missing
            preferences.edit().putBoolean(POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN, false).apply()
        }
        return preferences.getBoolean(POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN, false)
    }

    private fun setAlreadyRequestedNotificationsPermission(
        context: Context,
        alreadyRequested: Boolean
    ) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().putBoolean(POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN, alreadyRequested).apply()
    }

    fun shouldRequestNotificationsPermission(): Boolean {
        // The SDK check comes first and short-circuits, so on versions below TIRAMISU this returns
        // false without reading the flag or checking the permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !mAlreadyRequestedNotificationPermission &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
    }

}
