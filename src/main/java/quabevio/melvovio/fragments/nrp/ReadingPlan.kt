/*
 * Mutable holder that pairs a plan record with display values: text fields for dates and days,
 * progress percentages, the selected and next incomplete day with indices, a featured image and
 * the day list. Every field starts as null, zero, false or an empty list.
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Bitmap
import quabevio.melvovio.fragments.nrp.data.ReadingPlanDay
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanDayRecord

class ReadingPlan {
    var readingPlan: ReadingPlanRecord? = null
    var planName: String? = null
    var projectedEnd: String? =  null
    var dateStarted: String? =  null
    var percentComplete = 0
    var percentEstimated = 0
    var daysCompleted: String? =  null
    var selectedDayIndex = 0
    var nextIncompleteDay: ReadingPlanDayRecord? = null
    var nextIncompleteDayIndex = 0
    var lastRead: String? =  null
    var isCompleted = false
    var featuredImage: Bitmap? = null
    var days: List<ReadingPlanDay> = ArrayList()
}
