package quabevio.melvovio.util

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Day labels for lists grouped by day.
 */
object DateUtils {

    /**
     * "Today" or "Yesterday" for a time (in milliseconds) on those days in the default time zone,
     * else the date in the locale's medium format.
     */
    @JvmStatic
    fun formatToYesterdayOrToday(timestamp: Long): String {
        val context = QuabeVioApplication.getInstance()
        val day = Calendar.getInstance().apply { timeInMillis = timestamp }
        val reference = Calendar.getInstance()
        if (isSameDay(day, reference)) {
            return context.getString(R.string.today)
        }
        reference.add(Calendar.DAY_OF_YEAR, -1)
        if (isSameDay(day, reference)) {
            return context.getString(R.string.main_yesterday)
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(timestamp))
    }

    private fun isSameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
