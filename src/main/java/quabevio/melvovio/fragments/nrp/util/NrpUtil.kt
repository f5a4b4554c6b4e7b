/*
 * Gathers the reading-plan helpers: navigation that opens a popup on tablets and an activity on
 * phones, progress figures read from a ReadingPlanRecord, weekly reminder alarms, the
 * featured-list layout preference, and installing and rescanning template files. scheduleAlarm and
 * cancelAlarm derive the same request code from plan, day and reminder, so an alarm and its
 * AlarmNotifications entry can be found again later. rescanReadingTemplates copies bundled
 * templates into the user-data folder before DailyReadingManager scans it, and requestMyPlans
 * reads plans and templates back from that manager.
 */
package quabevio.melvovio.fragments.nrp.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.annotation.WorkerThread
import androidx.preference.PreferenceManager

import quabevio.melvovio.activities.NavActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.nrp.ReadingPlanNavFragment
import quabevio.melvovio.fragments.nrp.data.UserReadingPlansData
import quabevio.melvovio.fragments.nrp.receiver.ReadingPlansAlarmReceiver
import quabevio.melvovio.fragments.util.LoaderCallbacksUtil
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.calendar.AlarmNotification
import quabevio.melvovio.util.calendar.AlarmNotifications
import quabevio.melvovio.util.calendar.CalendarUtil

import core.otFoundation.application.android.ConsoleLogger
import core.otFoundation.datasource.otIDataSourceIterator

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import unnamed.AppServices
import unnamed.CalendarDate
import unnamed.DailyReadingManager
import unnamed.StorageFolder
import unnamed.DailyReadingAssignment
import unnamed.ExcerptRange
import unnamed.FileDirectory
import unnamed.ObjectList2
import unnamed.concatLongText
import unnamed.ReaderCallbacks
import unnamed.ReadingPlanRecord
import unnamed.StateMarker
import unnamed.DataHolder
import unnamed.TemplateDay

object NrpUtil {
    private const val debug = false
    var WACKY_WORK_AROUND: String = "WACKY_WORK_AROUND"
    @JvmField
    var INTENT_TYPE_NRP: String = "INTENT_TYPE_NRP"

    const val PLAN_ID : String = "PLAN_ID"
    const val TEMPLATE_ID : String = "TEMPLATE_ID"
    const val NUMBER_SUGGESTIONS : Int = 10
    const val TITLE_ID : String = "TITLE_ID"
    const val IMAGE_URL : String = "IMAGE_URL"
    const val CATEGORY_ID : String = "CATEGORY_ID"
    const val NAV_READINGPLAN_ID: String = "NAV_READINGPLAN_ID"
    const val NEW_PLAN = "NEW_PLAN"

    /**
     * The only two values persistFeaturedListType stores; featuredListType falls back to
     * TYPE_PAGING when nothing is stored under TYPE_LIST_KEY.
     */
    const val TYPE_PAGING = 0
    const val TYPE_LIST = 1
    private const val TYPE_LIST_KEY = "NRP_FEATURED_TYPE_LIST_OR_PAGING"

    /**
     * Shows the reading plans depending on the device it is being run on. For mobile
     * devices it opens a [NavActivity], for tablets the [ReadingPlanNavFragment] is
     * displayed in an [OTFragmentPopup], anchored to [popupAnchor] when one is given.
     *
     * @param context
     *
     *
     * The [Context][android.content.Context]
     *
     * @param popupAnchor
     *
     *
     * For a tablet, the view to anchor the popup to, or null
     *
     * @param args
     *
     *
     * The arguments for the fragment or activity.
     */

    fun navToReadingPlans(context: Context, popupAnchor: View?, args: Bundle) {
        if (UIUtils.isTablet()) {
            // Without an anchor the popup is launched with no position argument. Both tablet
            // branches take the main activity from ActivityManager instead of using context.
            if (popupAnchor == null) {
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                    ReadingPlanNavFragment::class.java, args)
            } else {
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                    ReadingPlanNavFragment::class.java, args, popupAnchor)
            }
        } else {
            // On phones, context itself starts NavActivity, and args travel as the intent extras.
            val intent = Intent(context, NavActivity::class.java)
            intent.putExtras(args)
            context.startActivity(intent)
        }
    }

    /**
     * Shows the reading plans depending on the device it is being run on. For mobile
     * devices it opens a [NavActivity], for tablets the [ReadingPlanNavFragment] is
     * displayed in an [OTFragmentPopup] at [targetRect].
     *
     * @param context
     *
     *
     * The [Context][android.content.Context]
     *
     * @param targetRect
     *
     *
     * For a tablet, the [Rect] where to display the popup
     *
     * @param args
     *
     *
     * The arguments for the fragment or activity.
     */
    fun navToReadingPlans(context: Context, targetRect: Rect, args: Bundle) {
        if (UIUtils.isTablet()) {
            OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                ReadingPlanNavFragment::class.java, args, targetRect)
        } else {
            val intent = Intent(context, NavActivity::class.java)
            intent.putExtras(args)
            context.startActivity(intent)
        }
    }

    /**
     * Shows the reading plans depending on the device it is being run on, converting
     * the compose [targetRect] to an android [Rect] first.
     *
     * @param context
     *
     *
     * The [Context][android.content.Context]
     *
     * @param targetRect
     *
     *
     * For a tablet, where to display the popup
     *
     * @param args
     *
     *
     * The arguments for the fragment or activity.
     */
    fun navToReadingPlans(
        context: Context, targetRect: androidx.compose.ui.geometry.Rect,
        args: Bundle
    ) {
        // toInt truncates each float toward zero, so a left of 10.7 becomes 10 and a right of 99.9
        // becomes 99.
        val rTargetRect: Rect = Rect(
            targetRect.left.toInt(),
            targetRect.top.toInt(),
            targetRect.right.toInt(),
            targetRect.bottom.toInt()
        )
        navToReadingPlans(
            context,
            rTargetRect,
            args
        )
    }

    /**
     * Compares completed days with the share of the plan that getProgress reports for a newly
     * constructed CalendarDate. With 30 total days and a progress of 0.5, expected is 15; 10
     * completed days give 5 behind, while 15 or more give 0, so the result is never negative. The
     * product is truncated, so 0.49 of 30 (14.7) expects 14.
     */
    fun calculateDaysBehind(plan: ReadingPlanRecord): Int {
        var daysBehind = 0
        val total_days = plan.getTotalDays()
        val days_completed = plan.countCompletedDays()
        val expected = (total_days * plan.getProgress(CalendarDate())).toInt()

        if (days_completed < expected) {
            daysBehind = expected - days_completed
        }
        return daysBehind
    }

    /**
     * Percent complete value for the reading plan.
     *
     * @param plan ReadingPlanRecord percent we need.
     *
     * @return Value of percent of progress.
     */
    fun calculatePercentComplete(plan: ReadingPlanRecord): Int {
        val comp: Double = plan.getCompletionFraction()
        // ceil rounds any started fraction up, so 0.001 shows as 1 and 0.333 as 34.
        var pct: Int = Math.ceil(comp * 100).toInt()
        // A zero fraction still reports 1 when any template day is recorded as completed, so a
        // plan with a completed day does not show 0 here.
        if (pct == 0) {
            val dayIds = plan.getCompletedTemplateDayIds()
            if (dayIds != null && dayIds.items.size > 0) pct = 1
        }
        return pct
    }

    fun cancelAlarm(
        day: Int, planid: Long, activity: Context,
        reminderId: Int
    ) {
        // Rebuilds the receiver intent and the request code used by scheduleAlarm so the same
        // PendingIntent is matched. Intent matching ignores extras, so none are needed here.
        val intent = Intent(activity, ReadingPlansAlarmReceiver::class.java)
        val bundle = intent.extras
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Same formula as scheduleAlarm: planid 700, day 3 and reminderId 2 give 700/3 = 233
        // (integer division) plus 2, which is 235. day must not be 0, since Long division by zero
        // throws ArithmeticException.
        val id = ((planid / day).toInt() + reminderId)
        val pendingIntent = PendingIntent.getBroadcast(
            activity, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        // The same id keys the AlarmNotifications entry that scheduleAlarm added.
        AlarmNotifications.getInstance().removeNotification(id.toLong())
    }

    /**
     * Builds the portrait image URL by joining a fixed CDN path, the template id and the
     * _portrait.jpg suffix.
     */
    fun createUrlPortrait(readingTemplateId: Long) = concatLongText(
        "https://cdn.vendor.example/images/reading_plans/",
        readingTemplateId, "_portrait.jpg")

    fun featuredListType(context: Context): Int {
        val preferences = PreferenceManager
            .getDefaultSharedPreferences(context)
        // Returns TYPE_PAGING until persistFeaturedListType has stored a value.
        return preferences.getInt(TYPE_LIST_KEY, TYPE_PAGING)
    }

    fun generateID() = LoaderCallbacksUtil.generateID()

    /**
     * Sums the excerpt-range lengths of the day's assignments that are not yet completed for this
     * plan. nextIncompleteDay must be a TemplateDay, or the cast throws. Audio segments from
     * DailyReadingManager are paired with assignments by index, so track list i belongs to
     * assignment i. Each range adds endIndex minus startIndex: ranges 0–120 and 300–360 in an
     * unfinished assignment add 180. A day without assignments or segments returns 0.
     */
    fun incompleteDayDuration(plan: ReadingPlanRecord, nextIncompleteDay: StateMarker): Long {
        val rDay: TemplateDay = nextIncompleteDay as TemplateDay
        var duration: Long = 0
        val assignments = rDay.getAssignments()
        if (assignments != null) {
            val daysAssignments = DailyReadingManager.getInstance().buildAudioSegments(
                plan, rDay.getAssignments());
            if (daysAssignments != null) {
                val dayTracks = daysAssignments.owner as ObjectList2?
                if (dayTracks != null) {
                    // The loop runs over the track count, so each index must also exist in the
                    // day's assignment list.
                    for (assignmentSpecIndex in 0 until dayTracks.items.size) {
                        val aks = rDay.getAssignments()?.get(assignmentSpecIndex.toLong()) as DailyReadingAssignment
                        val tracks = dayTracks.get(assignmentSpecIndex.toLong()) as DataHolder
                        val planId = plan.GetObjectId()
                        // Completed assignments add nothing, so a day whose assignments are all
                        // completed returns 0.
                        if (!aks.isCompleted(planId)) {
                            for (rangeSpecs in tracks.entries.items as ArrayList<*>) {
                                val range = rangeSpecs as ExcerptRange
                                val currDuration = (range.endIndex - range.startIndex).toLong()
                                duration += currDuration
                            }
                        }
                    }
                }
            }
        }
        return duration
    }

    fun persistFeaturedListType(context: Context, type: Int) {
        // Any value other than TYPE_PAGING or TYPE_LIST is ignored, and the stored choice stays
        // unchanged.
        if (type == TYPE_PAGING || type == TYPE_LIST) {
            val preferences = PreferenceManager
                .getDefaultSharedPreferences(context)
            preferences.edit().putInt(TYPE_LIST_KEY, type).apply()
        }
    }

    /**
     * Reads templates and plans from DailyReadingManager, and the annotation marks it for a
     * background thread. Every plan is wrapped in UserReadingPlansData together with the full
     * template list, not just its own template. Empty or null lists give an empty result.
     */
    @WorkerThread
    fun requestMyPlans(): List<UserReadingPlansData> {
        /* The reading plan data */
        val dailyReadingManager: DailyReadingManager = DailyReadingManager.getInstance()


        /* array of template data */
        val myTemplates = ArrayList<ReaderCallbacks>()

        /* list of templates */
        val templates = dailyReadingManager.getTemplateList()
        if (templates != null) {
            for (i in 0 until templates.items.size) {
                val templateData = templates.get(i.toLong())
                myTemplates.add(templateData as ReaderCallbacks)
            }
        }

        /* array of plans */
        val plans: MutableList<UserReadingPlansData> = ArrayList<UserReadingPlansData>()

        /* list of plans */
        val plansList = dailyReadingManager.getReadingPlans()

        /* go through plans and add them to the array */
        if (plansList != null) {
            for (i in 0 until plansList.items.size) {
                val plan: ReadingPlanRecord = plansList.getItem(i.toLong()) as ReadingPlanRecord
                plans.add(UserReadingPlansData(plan, myTemplates))
            }
        }

        val list = dailyReadingManager.getReadingPlans()

        return plans
    }

    /**
     * Copies each file under the readingplans asset folder into the user-data directory, keeping
     * its name and skipping files already there. It then marks the defaults as added and scans the
     * user-data folder so DailyReadingManager picks up the template files. Copying comes first so
     * the scan sees newly installed templates. An IOException stops copying the remaining assets
     * but is only logged; the preference and the scan still run.
     */
    fun rescanReadingTemplates(context: Context) {
        run {
            val assetManager = context.assets
            try {
                for (file in assetManager.list("readingplans")!!) {
                    val installPathName = ("readingplans"
                            + File.separator + file)
                    val path = ((AppServices.getUserData() as FileDirectory).dir.path)
                    val f = File(path, file)

                    // don't install a plan that already exists
                    if (!f.exists()) {
                        f.parentFile?.mkdirs()

                        var assetResource: AssetFileDescriptor? = null
                        var inChannel: FileInputStream? = null
                        var outChannel: FileOutputStream? = null
                        try {
                            assetResource = assetManager.openFd(installPathName)
                            inChannel = FileInputStream(assetResource.fileDescriptor)
                            outChannel = FileOutputStream(f)

                            val inChannelObj = inChannel.channel
                            val outChannelObj = outChannel.channel

                            // openFd only works for assets stored uncompressed in the package; its
                            // descriptor is the package's, with the asset at startOffset.
                            inChannelObj.transferTo(assetResource.startOffset, assetResource.length, outChannelObj)
                        } catch (e: Throwable) {
                            // On any failure both streams are closed and the error is rethrown.
                            // Only IOException is caught below; any other throwable leaves the
                            // method.
                            inChannel?.close()
                            outChannel?.close()

                            throw e
                        }
                        // On success the streams are closed here; the non-null assertions hold
                        // because both were assigned before transferTo ran.
                        inChannel!!.close()
                        outChannel!!.close()
                    }
                }
            } catch (e: IOException) {
                ConsoleLogger.loge("NrpUtil", "error while installing reading plan templates", e)
            }

            val preferences = PreferenceManager
                .getDefaultSharedPreferences(context)
            // Set even when copying stopped part way, since the catch above does not return.
            preferences.edit().putBoolean("added-default-templates", true).apply()
        }

        val dailyReadingManager: DailyReadingManager = DailyReadingManager.getInstance()

        // scanningFiles stays true only while the scan runs and is cleared after
        // setLastScannedVersion.
        dailyReadingManager.scanningFiles = true

        val dataStore: StorageFolder = AppServices.getUserData()

        val instance: otIDataSourceIterator? = otIDataSourceIterator.CreateInstance()

        if (instance != null) {
            // DailyReadingManager listens only while FindFilesInPath walks the user-data folder
            // and is removed straight after. If CreateInstance returns null, no scan happens, but
            // the version is still recorded.
            instance.AddListener(dailyReadingManager)
            instance.FindFilesInPath(dataStore)
            instance.RemoveListener(dailyReadingManager)
        }

        dailyReadingManager.setLastScannedVersion(4)

        dailyReadingManager.scanningFiles = false

    }

    /**
     * Schedules a weekly repeating RTC_WAKEUP alarm for the next occurrence of day at hour:min
     * that broadcasts to ReadingPlansAlarmReceiver, then records it in AlarmNotifications. The
     * extras let the receiver rebuild the reminder. The request code must match cancelAlarm's so
     * that call finds the same PendingIntent.
     */
    fun scheduleAlarm(day: Int, hour: Int, min: Int, context: Context, planid: Long, reminderId: Int) {
        /** The next trigger time in millis for the given day and time  */
        val currentTime: Long = CalendarUtil.GetNextCalendarForDay(day, hour, min).getTimeInMillis()

        /** The interval time: one week in milliseconds  */
        val interval: Long = 604800000


        /** Define our intent and post it to our remindersReceiver  */
        val bundle = Bundle()
        bundle.putString(INTENT_TYPE_NRP, "NRP")
        bundle.putString(CalendarUtil.DAY_OF_WEEK_STRING, CalendarUtil.lookupDay(day))
        bundle.putLong(CalendarUtil.DAY_OF_WEEK_ID, day.toLong())
        bundle.putLong(PLAN_ID, planid)
        bundle.putLong(CalendarUtil.TRIGGER_TIME, currentTime)
        bundle.putLong(CalendarUtil.INTERVAL_TIME, interval)
        bundle.putInt(CalendarUtil.TRIGGER_HOUR, hour)
        bundle.putInt(CalendarUtil.TRIGGER_MIN, min)
        bundle.putInt(CalendarUtil.TRIGGER_REMINDER_ID, reminderId)

        val intent = Intent(context, ReadingPlansAlarmReceiver::class.java)
        intent.putExtras(bundle)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The request code is planid divided by day (integer) plus reminderId, so day 0 would
        // throw. Scheduling again with the same id and FLAG_UPDATE_CURRENT updates the existing
        // PendingIntent's extras, and AlarmManager replaces the alarm set for that PendingIntent.
        val id = ((planid / day).toInt() + reminderId)
        val pendingIntent = PendingIntent.getBroadcast(
            context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Repeats every interval after currentTime; 604800000 ms is 7 × 86,400,000, one week.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP, currentTime,
            interval, pendingIntent
        )

        //add it to the alarm notifications manager as well...
        val myAlarm: AlarmNotification? = AlarmNotification(
            day, hour, min, planid, reminderId, id.toLong(), currentTime,
            interval, System.currentTimeMillis()
        )
        // The record is keyed by the same id, which is the key cancelAlarm removes.
        AlarmNotifications.getInstance().addNotification(id.toLong(), myAlarm)
    }
}
