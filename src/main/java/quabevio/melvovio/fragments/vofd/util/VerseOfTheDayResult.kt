package quabevio.melvovio.fragments.vofd.util

import java.util.Date

/**
 * The verse of the day for one date (month 1-12, day of month) in one translation: its text, its
 * reference ("verses"), the day's image, the in-app url of the verse and the time (ms) it was asked for.
 */
data class VerseOfTheDayResult(
    val month: Int,
    val day: Int,
    val productId: Long,
    val text: String?,
    val verses: String?,
    val imageUrl: String?,
    val url: String,
    val timestamp: Long
) {
    val date: Date get() = Date(timestamp)
}
