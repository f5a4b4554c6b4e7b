/*
 * Stores one private boolean preference, false until first toggled. toggle reads the current value
 * through shouldShow, saves its inverse with apply, and posts an OTURLTestToggleEvent carrying the
 * new value.
 */
package quabevio.melvovio.fragments.urltest

import android.content.Context

object OTURLTestSetting {

    private const val FILE_SHOW_OT_URL_TESTING = "FILE_SHOW_OT_URL_TESTING"
    private const val KEY_SHOW_OT_URL_TESTING = "KEY_SHOW_OT_URL_TESTING"

    fun shouldShow(context: Context): Boolean {
        val shared = context.getSharedPreferences(FILE_SHOW_OT_URL_TESTING, Context.MODE_PRIVATE)
        return shared.getBoolean(KEY_SHOW_OT_URL_TESTING, false)
    }

    fun toggle(context: Context) : Boolean {
        val shared = context.getSharedPreferences(FILE_SHOW_OT_URL_TESTING, Context.MODE_PRIVATE)
        val nextValue = !shouldShow(context)
        shared.edit().putBoolean(KEY_SHOW_OT_URL_TESTING, nextValue).apply()
        // The ?. call skips posting when getDefault returns null, but the preference has already
        // been flipped.
        OTURLTestEventBus.getDefault()?.post(OTURLTestToggleEvent(nextValue))
        return nextValue
    }
}
