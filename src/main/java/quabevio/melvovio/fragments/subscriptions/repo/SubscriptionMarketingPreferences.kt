package quabevio.melvovio.fragments.subscriptions.repo

import android.content.Context
import android.content.SharedPreferences.OnSharedPreferenceChangeListener

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

import org.joda.time.DateTime
import org.joda.time.Days

object SubscriptionMarketingPreferences {

    /**
     * All marketing visibility flags and first-shown timestamps share this one preferences file.
     */
    private const val FILE_NAME = "subscription_marketing_preferences"
    private const val FIRST_SHOWN_TIMESTAMP_DRAWER = "FIRST_SHOWN_TIMESTAMP_DRAWER"
    private const val FIRST_SHOWN_TIMESTAMP_LIBRARY = "FIRST_SHOWN_TIMESTAMP_LIBRARY"

    /**
     * Keys take the form "<location>.<id>", so per-item flags sit apart from the plain
     * per-location flag.
     */
    fun createKey(location : SubscriptionLocationsEnum, id : Long) : String {
        return "${location.location}.$id"
    }

    fun setShouldShow(location : SubscriptionLocationsEnum, shouldShow : Boolean){
        val app = QuabeVioApplication.getInstance()
        val editor =
            app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        editor.putBoolean(location.location, shouldShow)
        editor.apply()
    }
    fun setShouldShowWithId(location : SubscriptionLocationsEnum, id: Long, shouldShow : Boolean){
        val app = QuabeVioApplication.getInstance()
        val editor =
            app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        editor.putBoolean(createKey(location, id), shouldShow)
        editor.apply()
    }

    /**
     * Checks if we should show our subscription marketing for a specific location
     */
    fun shouldShow(location : SubscriptionLocationsEnum) : Boolean {
        // An unset flag defaults to true, so marketing shows until something explicitly turns it
        // off.
        return QuabeVioApplication.getInstance()
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(location.location, true)
    }
    fun shouldShowWithId(location : SubscriptionLocationsEnum, id : Long) : Boolean {
        return QuabeVioApplication.getInstance()
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(createKey(location, id), true)
    }

    fun registerListener(listener: OnSharedPreferenceChangeListener) {
        QuabeVioApplication.getInstance()
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(listener)
    }
    fun unregisterListener(listener: OnSharedPreferenceChangeListener) {
        QuabeVioApplication.getInstance()
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * If first time, sets the timestamp to the current time, otherwise does not
     */
    private fun setTimestampForDrawerIfFirstTimeViewing() {
        val app = QuabeVioApplication.getInstance()
        val sharedPrefs =
            app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        val timestamp = sharedPrefs
            .getLong(FIRST_SHOWN_TIMESTAMP_DRAWER, -1)

        // -1 marks "never shown"; only that value is overwritten, so the first timestamp is kept
        // for good.
        if(timestamp == -1L) {
            //Was set to -1, so this is the first time, so we should set it
            sharedPrefs.edit()
                .putLong(FIRST_SHOWN_TIMESTAMP_DRAWER, System.currentTimeMillis())
                .apply()
        }
    }

    /**
     * Determines whether the current day is within 4 weeks since the first time this
     * drawer advertisement has been viewed
     * @return true if it should still be shown, otherwise false
     */
    fun isDrawerAdStillWithinTimeRangeToShow(): Boolean {
        // The timestamp is set before it is read, so the first call counts as day 0 and returns
        // true.
        setTimestampForDrawerIfFirstTimeViewing()
        val app = QuabeVioApplication.getInstance()
        // The write above uses apply(), but reads on the same preferences instance already see the
        // value, so the -1 fallback is not expected here.
        val firstStartupMS = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .getLong(FIRST_SHOWN_TIMESTAMP_DRAWER, -1)
        val firstStartupDateTime =
            DateTime(firstStartupMS)
        val currentDateTime = DateTime()
        //return true if the number of days between now and first startup is less than 4 weeks (28 days)
        return Days.daysBetween(firstStartupDateTime, currentDateTime).days < 28
    }

    /**
     * If first time, sets the timestamp to the current time, otherwise does not
     */
    private fun setTimestampForLibraryBannerIfFirstTimeViewing() {
        val app = QuabeVioApplication.getInstance()
        val sharedPrefs =
            app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        val timestamp = sharedPrefs
            .getLong(FIRST_SHOWN_TIMESTAMP_LIBRARY, -1)

        if(timestamp == -1L) {
            //Was set to -1, so this is the first time, so we should set it
            sharedPrefs.edit()
                .putLong(FIRST_SHOWN_TIMESTAMP_LIBRARY, System.currentTimeMillis())
                .apply()
        }
    }

    /**
     * Determines whether the current day is within 4 weeks since the first time this
     * library banner advertisement has been viewed
     * @return true if it should still be shown, otherwise false
     */
    fun isLibraryBannerStillWithinTimeRangeToShow(): Boolean {
        // Same order as the drawer check: the first call records now and so falls inside the
        // 28-day window.
        setTimestampForLibraryBannerIfFirstTimeViewing()
        val app = QuabeVioApplication.getInstance()
        val firstStartupMS = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .getLong(FIRST_SHOWN_TIMESTAMP_LIBRARY, -1)
        val firstStartupDateTime =
            DateTime(firstStartupMS)
        val currentDateTime = DateTime()
        //return true if the number of days between now and first startup is less than 4 weeks (28 days)
        return Days.daysBetween(firstStartupDateTime, currentDateTime).days < 28
    }
}
