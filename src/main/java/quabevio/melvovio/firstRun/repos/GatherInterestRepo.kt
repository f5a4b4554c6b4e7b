/*
 * Decides whether to prompt the user for their interests, using timestamps and flags kept in the
 * app's preferences DataStore plus a server check. Both shouldGatherInterest variants run the same
 * checks in the same order: a cooldown based on days since first and last shown, then the gathered
 * flag (local, then server), then the Maybe Later flag. A server answer is cached by writing the
 * gathered flag and restarting the first-shown time. Callers record a display with setShownToday
 * and a dismissal with maybeLaterSelected, which later checks read.
 */
package quabevio.melvovio.firstRun.repos

import android.content.Context

import androidx.datastore.preferences.core.edit

import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import core.otFoundation.device.otDevice

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import unnamed.ApiClient
import unnamed.MelvoVioAuthHeaders
import unnamed.CancelToken
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.UrlBuilder2

class GatherInterestRepo {

    companion object {

        //Reports on the callback whether the interests should be asked for now
        fun shouldGatherInterest(context: Context, callback: (Boolean) -> Unit) {
            // The IO dispatcher replaces MainScope's main dispatcher, so the callback runs on a
            // background thread, and callers that touch views must switch threads themselves.
            MainScope().launch(Dispatchers.IO) {
                //check for days since first shown. If 14, only 1 day needs to have lapsed before asking again
                //otherwise 2 days need to have elapsed before asking again
                val numDays = if (daysSinceFirstShown(context) >= 14) 1 else 2
                // Example: never shown gives a first-shown value of 3, so numDays is 2. A missing
                // last-shown time counts from epoch zero, giving a huge day count, so this check
                // passes on the first run.
                if (daysSinceLastShown(context) < numDays) {
                    callback(false)
                    return@launch
                }

                // The network request inside happens only when the local gathered flag is still
                // false.
                if (getHasGatheredInterests(context)) {
                    callback(false)
                    return@launch
                }

                //if never been shown before, show. Otherwise only show if user previously
                //selected _not_ Maybe Later
                val showIfNotPrevSelected = !hasMaybeLaterBeenPrevSelected(context)
                callback(showIfNotPrevSelected)
            }
        }
        /**
         * Same checks as the callback version, but the result is returned instead of posted to a
         * callback.
         */
        suspend fun shouldGatherInterest(context: Context): Boolean {
            //check for days since first shown. If 14, only 1 day needs to have lapsed before asking again
            //otherwise 2 days need to have elapsed before asking again
            val numDays = if (daysSinceFirstShown(context) >= 14) 1 else 2
            if (daysSinceLastShown(context) < numDays) return false

            if (getHasGatheredInterests(context)) return false

            //if never been shown before, show. Otherwise only show if user previously
            //selected _not_ Maybe Later
            val showIfNotPrevSelected = !hasMaybeLaterBeenPrevSelected(context)
            return showIfNotPrevSelected
        }

        /**
         * TimeUnit.convert truncates, so 47 hours counts as 1 day. A missing timestamp returns 3,
         * which is below 14 and keeps the two-day gap.
         */
        private suspend fun daysSinceFirstShown(context: Context): Int {
            return context.quabeVioDataStore.data.map { pref ->
                val millis = pref[QuabeVioDataStore.INTERESTS_DAY_FIRST_SHOWN] ?: 0L
                val diff = Date().time - millis
                if (millis != 0L)
                    TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
                else
                    3 //hasn't been shown before
            }.first()
        }

        /**
         * The stored value is a full millisecond timestamp, so the day count is measured in whole
         * 24-hour periods since that moment, not calendar days.
         */
        private suspend fun daysSinceLastShown(context: Context): Int {
            val millis = context.quabeVioDataStore.data.map { pref ->
                val lastShownMillis = pref[QuabeVioDataStore.INTERESTS_LAST_SHOWN_DAY] ?: 0L
                val diff = Date().time - lastShownMillis
                diff
            }.first()
            return TimeUnit.DAYS.convert(millis, TimeUnit.MILLISECONDS).toInt()
        }

        /**
         * A failed request, an empty body or a missing field all return true, which stops the
         * prompt for this check.
         */
        private suspend fun getHasGatheredInterests(context: Context) = withContext(Dispatchers.IO) {
            if (hasGatheredInterest(context)) return@withContext true
            val needInterestsJson = getShouldGatherJson()
            if (needInterestsJson.isEmpty()) return@withContext true

            val needInterestsResp = Gson().fromJson(needInterestsJson,
                ShouldShowInterestJson::class.java)

            if (needInterestsResp.needInterest == null) return@withContext true

            // Writing the server answer here means later checks can return early from the local
            // flag. The first-shown clock also restarts, so the 14-day threshold counts from the
            // latest server answer.
            context.quabeVioDataStore.edit { pref ->
                pref[QuabeVioDataStore.HAS_GATHERED_INTERESTS] = !needInterestsResp.needInterest
                pref[QuabeVioDataStore.INTERESTS_DAY_FIRST_SHOWN] = Date().time
            }

            return@withContext !needInterestsResp.needInterest
        }

        private suspend fun getShouldGatherJson(): String = withContext(Dispatchers.IO) {
            val url = UrlBuilder2.buildUrl(
                "www.",
                "bible-store.example",
                "/store/br5/app/json/store/",
                "need_interests",
            )
            val client = ApiClient()
            val req = FormBodyBuilder(true).apply {
                // installId is the only form parameter, filled from the device's displayName.
                addStringParam(otDevice.getInstance().displayName, "installId")
            }
            val response = client.sendSync(
                MelvoVioAuthHeaders(HttpMethod.POST, url, 1).apply { applyRequest(req) },
                CancelToken.INSTANCE
            )
            // A non-success response gives an empty string, which getHasGatheredInterests treats
            // as already gathered.
            if (response.isSuccess) response.readString()
            else ""
        }

        private suspend fun hasGatheredInterest(context: Context): Boolean {
            return context.quabeVioDataStore.data.map { pref ->
                pref[QuabeVioDataStore.HAS_GATHERED_INTERESTS] ?: false
            }.first()
        }

        private suspend fun hasMaybeLaterBeenPrevSelected(context: Context): Boolean {
            return context.quabeVioDataStore.data.map { pref ->
                pref[QuabeVioDataStore.INTERESTS_MAYBE_LATER_SELECTED] ?: false
            }.first()
        }

        //When Maybe Later is selected, store this in datastore
        suspend fun maybeLaterSelected(context: Context) {
            context.quabeVioDataStore.edit { prefs ->
                prefs[QuabeVioDataStore.INTERESTS_MAYBE_LATER_SELECTED] = true
            }
        }

        //Sets hasGathered to false and firstShownDay to today
        suspend fun resetHasGatheredInterests(context: Context) {
            // With the flag false again, the next check asks the server. The restarted first-shown
            // time brings back the two-day gap for the next 14 days.
            context.quabeVioDataStore.edit { pref ->
                pref[QuabeVioDataStore.HAS_GATHERED_INTERESTS] = false
                pref[QuabeVioDataStore.INTERESTS_DAY_FIRST_SHOWN] = Date().time
            }
        }

        suspend fun setShownToday(context: Context) {
            context.quabeVioDataStore.edit { prefs ->
                prefs[QuabeVioDataStore.INTERESTS_LAST_SHOWN_DAY] = Date().time
            }
        }

        /**
         * The field is nullable so that Gson can leave it null when the key is absent, letting the
         * caller tell a missing answer apart from false.
         */
        data class ShouldShowInterestJson(
            @SerializedName("need_interests")
            val needInterest: Boolean?
        )
    }
}
