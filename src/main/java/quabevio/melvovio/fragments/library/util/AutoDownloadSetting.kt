/*
 * Keeps one flag in private shared preferences that says whether the auto-download dialog should
 * be shown; writes go through apply, so they are saved asynchronously.
 */
package quabevio.melvovio.fragments.library.util

import android.content.Context

object AutoDownloadSetting {

    fun setShouldShowAutoDownloadDialog(context: Context, shouldShow: Boolean) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_SHOULD_SHOW, shouldShow)
            .apply()
    }

    fun shouldShowAutoDownloadDialog(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // If the flag has never been stored, this returns true, so the dialog shows until the
        // setter turns it off.
        return sharedPreferences.getBoolean(KEY_SHOULD_SHOW, true)
    }
}

private const val FILE_NAME = "should_show_auto_download_dialog"

private const val KEY_SHOULD_SHOW = "should_show_auto_download_dialog"
