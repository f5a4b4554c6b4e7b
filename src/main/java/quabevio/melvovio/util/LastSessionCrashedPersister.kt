/*
 * Keeps one boolean in private shared preferences saying whether the previous session ended in a
 * crash. The crash handler sets it, and reads return false if it was never written.
 */
package quabevio.melvovio.util

import android.content.Context

private const val LAST_SESSION_CRASHED_FILE_NAME = "LAST_SESSION_CRASHED_FILE_NAME"
private const val LAST_SESSION_CRASHED_KEY = "LAST_SESSION_CRASHED_KEY"

object LastSessionCrashedPersister {

    fun sessionDidEndInCrash(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(LAST_SESSION_CRASHED_FILE_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(LAST_SESSION_CRASHED_KEY, false)
    }

    fun setSessionEndedInCrash(context: Context, sessionEndedInCrash: Boolean) {
        val sharedPreferences = context.getSharedPreferences(LAST_SESSION_CRASHED_FILE_NAME, Context.MODE_PRIVATE)
        // apply updates the in-memory value at once and writes to disk asynchronously.
        sharedPreferences.edit().putBoolean(LAST_SESSION_CRASHED_KEY, sessionEndedInCrash).apply()
    }
}
