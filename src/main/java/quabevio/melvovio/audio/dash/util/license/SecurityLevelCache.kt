/*
 * Stores one boolean, "requires L3", in private shared preferences; it reads as false until it is
 * written. putRequiresL3 uses apply, so the value is saved in the background while later reads in
 * the same process already see it.
 */
package quabevio.melvovio.audio.dash.util.license

import android.content.Context

private const val FILE_REQUIRES_L3: String = "FILE_REQUIRES_L3"
private const val KEY_REQUIRES_L3: String = "KEY_REQUIRES_L3"

object SecurityLevelCache {

    fun requiresL3(context: Context): Boolean {
        val sharedPrefs = context.getSharedPreferences(FILE_REQUIRES_L3, Context.MODE_PRIVATE)
        return sharedPrefs.getBoolean(KEY_REQUIRES_L3, false)
    }

    fun putRequiresL3(context: Context, requiresL3: Boolean) {
        val sharedPrefs = context.getSharedPreferences(FILE_REQUIRES_L3, Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean(KEY_REQUIRES_L3, requiresL3).apply()
    }
}
