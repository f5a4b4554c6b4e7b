/*
 * Keeps one token in memory, mirrored to private shared preferences: init opens the file and loads
 * the stored value, and each assignment to token writes it back at once with a synchronous commit.
 */
package quabevio.melvovio.consent.firebase

import android.content.Context
import android.content.SharedPreferences

class FirebaseTokenPersister private constructor() {
    companion object {
        // loaded value is kept here without being written back
        private var storedToken: String = ""

        var token: String
            get() = storedToken
            set(new) {
                storedToken = new
                // Before init, pref is null, so nothing is written.
                save()
            }

        private var pref: SharedPreferences? = null

        fun init(context: Context) {
            pref = context.getSharedPreferences(file, Context.MODE_PRIVATE)
            load()
        }

        private fun load() {
            // A missing key loads as an empty string.
            storedToken = pref?.getString(TokenKey, "") ?: ""
        }

        private fun save() {
            pref?.edit()?.putString(TokenKey, token)?.commit()
        }
    }
}
