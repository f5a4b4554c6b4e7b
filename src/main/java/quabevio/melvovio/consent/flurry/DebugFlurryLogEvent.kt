/*
 * Echoes analytics calls to Logcat: each overload formats its arguments into one string for log,
 * which prints it between two divider lines under FLURRYTAG, but only while debug is true.
 */
package quabevio.melvovio.consent.flurry

import android.app.Activity
import android.content.Intent
import android.util.Log
import quabevio.melvovio.util.ActivityManager

object DebugFlurryLogEvent {
    /**
     * Reads the main activity's preference on every access.
     */
    val debugState: Boolean
        get() {
            val preferences = ActivityManager
                    .Instance()
                    .GetAsQuabeVioMainActivity()
                    .getPreferences(Activity.MODE_PRIVATE)
            return preferences.getBoolean("LOGFLURRYEVENTS", false)
        }

    const val FLURRYTAG = "FLURRYTAG"
    /**
     * Set once when the object is first used; later preference changes apply only if debug is
     * assigned directly.
     */
    var debug = debugState;
    fun logEvent(eventName: String) {
        if (debug) log(eventName)
    }

    fun logEvent(eventName: String, value: Boolean) {
        if (debug) log("$eventName $value")
    }

    fun logEvent(eventName: String, attributes: MutableMap<String, String>) {
        if (debug) {
            val str = convertMapToString(attributes)
            log("$eventName $str")
        }
    }

    fun logEvent(eventName: String, attributes: MutableMap<String, String>, value: Boolean) {
        if (debug) {
            val str = convertMapToString(attributes)
            log("$eventName $str $value")
        }
    }

    /**
     * Example: keys a→1 and b→2 give {{a,1}{b,2}}; an empty map gives {}. Order follows the map's
     * key iteration.
     */
    fun convertMapToString(map: MutableMap<String, String>): String {
        var str = "{"
        for (key in map.keys) {
            str += "{" + key + "," + map[key] + "}"
        }
        str += "}"
        return str
    }

    fun endTimedEvent(eventName: String) {
        if (debug) log(eventName)
    }

    /**
     * No debug check here; callers do it.
     */
    fun log(data: String) {
        Log.i(FLURRYTAG, "--------------------------------------------------------------------------------- ")
        Log.i(FLURRYTAG, data)
        Log.i(FLURRYTAG, "--------------------------------------------------------------------------------- ")
    }

    fun logPayment(requestCode: Int, intent: Intent, attributes: MutableMap<String, String>) {
        if (debug) {
            val str = convertMapToString(attributes)
            log("$requestCode $intent $str")
        }
    }
}
