/*
 * Decides whether to show the POST_NOTIFICATIONS request by checking the OS version, then a
 * persisted "dialog already shown" flag in the preferences DataStore, then the current grant
 * state, stopping at the first one that rules a request out. The flag is read by the private
 * getter and written only through setAlreadyRequestedNotificationsPermission, so
 * shouldRequestNotificationsPermission keeps returning true until a caller writes true.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.edit
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Simple repo to help abstract some of the notifications-permission logic
 */
class RequestNotificationsPermissionRepo {

    private suspend fun getAlreadyRequestedNotificationsPermission(context: Context): Boolean {
        // first() takes one snapshot of the preferences; a missing key reads as false, so a fresh
        // install counts as never asked.
        return context.quabeVioDataStore.data
            .map { preferences ->
                preferences[QuabeVioDataStore.POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN] ?: false
            }
            .first()
    }

    suspend fun setAlreadyRequestedNotificationsPermission(context: Context, alreadyRequested: Boolean) {
        context.quabeVioDataStore.edit { preferences ->
            preferences[QuabeVioDataStore.POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN] = alreadyRequested
        }
    }

    suspend fun shouldRequestNotificationsPermission(context: Context): Boolean {
        // Below API 33 the permission isn't requested at runtime, so this returns false without
        // touching the DataStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }

        val hasAlreadyRequestedNotificationsPermission = getAlreadyRequestedNotificationsPermission(context)
        if (hasAlreadyRequestedNotificationsPermission) {
            // Already requested; don't need to request again.
            return  false
        }

        // checkSelfPermission returns only GRANTED or DENIED, so "not DENIED" here means granted.
        val hasNotificationPermission = ContextCompat.checkSelfPermission(context, POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED
        if (hasNotificationPermission) {
            // Already granted; don't need to request.
            return false
        }

        // App API >= 33 && hasn't requested in the past && Notification permission not granted
        // Request Notification Permission.
        return true
    }
}
