/*
 * Stores the verse-of-the-day settings and builds its verse lists. The delivery hour and minute
 * live in the app's default shared preferences, while the on/off flag and the translation id are
 * kept through SettingsManager. scheduleVOTD cancels the current alarm and re-arms it from the
 * stored hour and minute, so a new time must be saved with the setters before it is called.
 * getVOTDResults steps backward from a timestamp in whole days and asks VerseOfTheDayUtil for each
 * day's verse.
 */
package quabevio.melvovio.fragments.vvotd.repo

import androidx.preference.PreferenceManager

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil
import quabevio.melvovio.util.locale.PlatformLocale

import java.util.Calendar
import java.util.Date

import unnamed.SettingsManager

object VOTDRepo {
    // Constants.
    const val DEFAULT_HOUR = 10
    const val DEFAULT_MINUTE = 0
    /**
     * 24 hours in milliseconds (86,400,000); the final 24L makes the product a Long.
     */
    private const val DAY_MILLIS = 1000 * 60 * 60 * 24L
    const val KEY_HOUR = "VOTD_SETTINGS_KEY_HOUR"
    const val KEY_MINUTE = "VOTD_SETTINGS_KEY_MINUTE"

    fun cancelVOTD() {
        VerseOfTheDayUtil.cancelAlarm(QuabeVioApplication.getInstance())
    }

    fun getHourOfDayForVOTD(): Int {
        return PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance())
            .getInt(KEY_HOUR, DEFAULT_HOUR)
    }

    fun getMinuteOfHourForVOTD(): Int {
        return PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance())
            .getInt(KEY_MINUTE, DEFAULT_MINUTE)
    }

    fun getTimestampFromXDaysAgoFromCurrentTimestamp(timestamp: Long, xDaysAgo: Int): Long {
        // Subtracts fixed 24-hour spans rather than calendar days, so daylight-saving changes are
        // not accounted for. For example, xDaysAgo 2 removes 172,800,000 ms, and a negative count
        // moves forward in time.
        return timestamp - (xDaysAgo.toLong() * DAY_MILLIS)
    }

    fun getVOTDEnabled(): Boolean {
        return SettingsManager.getInstance().readBool(1352, false)
    }

    fun getVOTDResults(startingTimestamp: Long, translationProductId: Int, totalDays: Int): List<VerseOfTheDayResult>{
        val verseOfTheDayResults = mutableListOf<VerseOfTheDayResult>()

        // Counting down puts the oldest day first. With totalDays 3, the timestamps are start
        // minus 2 days, start minus 1 day, then start itself. A totalDays of 0 or less gives an
        // empty list.
        for(i in totalDays - 1 downTo 0){
            val timestampForDay = getTimestampFromXDaysAgoFromCurrentTimestamp(startingTimestamp, i)
            // The !! throws if the util returns null for any single day, so one missing verse
            // fails the whole list.
            verseOfTheDayResults.add(
                VerseOfTheDayUtil.Instance().get(timestampForDay, translationProductId.toLong())!!
            )
        }

        return verseOfTheDayResults
    }

    fun getVOTDTranslation(): Int {
        // The default translation depends on whether the locale is Spanish.
        val mostOftenTranslationForLocale = if (PlatformLocale.getInstance().Spanish()) {
            16725
        } else {
            17562
        }

        val votdTranslation = SettingsManager.getInstance().readInt64(
            1353,
            mostOftenTranslationForLocale
        )
        // The setting is read as a 64-bit value; toInt keeps only its low 32 bits.
        return votdTranslation.toInt()
    }

    fun scheduleVOTD() {
        cancelVOTD()
        val hourOfDay = getHourOfDayForVOTD()
        val minuteOfHourToSchedule = getMinuteOfHourForVOTD()
        VerseOfTheDayUtil.scheduleAlarm(
            QuabeVioApplication.getInstance(),
            hourOfDay,
            minuteOfHourToSchedule
        )
    }

    fun setHourOfDayForVOTD(hour: Int) {
        PreferenceManager.getDefaultSharedPreferences(
            QuabeVioApplication.getInstance()
        ).edit().apply {
            putInt(KEY_HOUR, hour)
            // Inside this block, apply() resolves to the Editor's own asynchronous commit, not
            // Kotlin's scope function, because the receiver's member takes precedence.
            apply()
        }
    }

    fun setMinuteOfHourForVOTD(minute: Int) {
        PreferenceManager.getDefaultSharedPreferences(
            QuabeVioApplication.getInstance()
        ).edit().apply {
            putInt(KEY_MINUTE, minute)
            apply()
        }
    }

    fun setVOTDEnabled(enabled: Boolean) {
        SettingsManager.getInstance()
            .saveBool(1352, enabled, true)
    }

    fun setVOTDTranslation(productId: Int) {
        SettingsManager.getInstance()
            .saveInt64(
                1353,
                true,
                productId.toLong()
            )
    }

    // Returns the month (1-based) and the day of month for the given timestamp.
    private fun getMonthAndDayFromTimestamp(timestamp: Long): Pair<Int, Int> {
        val date = Date(timestamp)
        // The calendar uses the device's default time zone, so the same timestamp can fall on a
        // different month or day in another zone.
        val calendar = Calendar.getInstance()
        calendar.time = date
        return Pair((calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH))
    }
}
