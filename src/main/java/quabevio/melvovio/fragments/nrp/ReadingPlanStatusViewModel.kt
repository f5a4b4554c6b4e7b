/*
 * Assembles reading plan status data on IO threads and delivers it to a screen through
 * planLiveData and a FragmentCallback. onCreate stores the callback and template id and registers
 * with EventBusRP; onDestroy unregisters and drops the callback. refresh builds a ReadingPlan in
 * doRefresh and sets it on the main thread. load fetches template details, requesting a download
 * when the template is not local, and reports them through onDataLoaded. Bus events become
 * callback calls, a title change reruns load, and lastSelectedDay decides which day is selected
 * after a refresh.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Context
import android.graphics.Bitmap
import android.text.format.DateUtils

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.nrp.data.ReadingPlanDay
import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.GoalSet
import quabevio.melvovio.fragments.nrp.events.RPTitleChanged
import quabevio.melvovio.fragments.nrp.events.data.TemplateDetailsDataEvent
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.util.BlurUtils

import core.otBook.library.otLibrary

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe

import unnamed.DailyReadingManager
import unnamed.DownloadCompletionObserver
import unnamed.FeaturedItem
import unnamed.FileBackedCursor
import unnamed.ObjectArray
import unnamed.ObjectList2
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanDayRecord
import unnamed.ReadingPlanTemplate
import unnamed.ReadingTemplate
import unnamed.StateMarker
import unnamed.TemplateDay
import unnamed.UrlBuilder2

/**
 * 24 × 60 × 60 × 1000 milliseconds.
 */
private const val MILLIS_PER_DAY = 86400000L

class ReadingPlanStatusViewModel : ViewModel() {
    /**
     * Receives null when refresh cannot find the plan.
     */
    val planLiveData: MutableLiveData<ReadingPlan> by lazy {
        MutableLiveData<ReadingPlan>()
    }

    /**
     * Null before onCreate and after onDestroy, so the event handlers and load's result do nothing
     * then.
     */
    private var fragment: FragmentCallback? = null
    var templateId: Long = -1L
        private set
    var heroUrl: String? = null
        private set

    var categoryTitle: String = ""
        private set

    /**
     * Set by callers; when present, a refresh reselects the day with the same object id.
     */
    var lastSelectedDay: ReadingPlanDayRecord? = null

    interface FragmentCallback {
        fun onDataLoaded(event: TemplateDetailsDataEvent)
        fun refreshStatus()
        fun pop()
        fun showPlanCompleteDialog(planId: Long)
    }

    /**
     * Tells the screen to pop when the plan is removed.
     */
    @Subscribe
    fun onEvent(event: ReadingPlanInfoFragment.ReadingPlanRemoved) {
        fragment?.pop()
    }

    @Subscribe
    fun onEvent(event: GoalSet) {
        fragment?.refreshStatus()
    }

    @Subscribe
    fun onEvent(event: ReadingPlanCompleted) {
        fragment?.showPlanCompleteDialog(event.id)
    }

    @Subscribe
    fun onEvent(event: RPTitleChanged) {
        // A title change reruns load for the template details, not refresh.
        load()
    }

    /**
     * Returns null when no plan exists for planId. Otherwise it builds one ReadingPlanDay per
     * template day, plus a trailing entry, along with dates, progress, the status string and the
     * featured image.
     */
    @WorkerThread
    private fun doRefresh(context: Context, planId: Long): ReadingPlan? {
        val readingPlan = ReadingPlanRecord.load(planId) ?: return null
        // A plan without a template gets an empty day list. The empty-list case is logged below,
        // and the method goes on with no day entries.
        val templateDays: ObjectList2 = readingPlan.getTemplate()?.let {
            (it as ReadingTemplate).getDayNumberIds()
        } ?: ObjectList2(StateMarker::class.java)

        if (templateDays.size() == 0) {
            val name = readingPlan.getStringAtColumnNamed("name") ?: "Unknown"
            CrashlyticsDelegate.log("Couldn't find any days for plan: $name")
            // Logs a newly created exception so the case is recorded, without throwing.
            CrashlyticsDelegate.logException(java.lang.Exception())
        }

        val days = mutableListOf<ReadingPlanDay>()
        var nextIncompleteDay: ReadingPlanDayRecord? = null
        var nextIncompleteDayIndex: Int = -1;
        for (index in 0 until templateDays.size()) {
            val marker = templateDays.get(index)
            val planId = readingPlan.GetObjectId()
            val day = (marker as TemplateDay).findTemplateDay(planId)

            // Only the first incomplete day in template order is marked as next. For example, with
            // completed, incomplete, incomplete, only index 1 is marked. Days without a record are
            // never next.
            val isNext: Boolean = if (day == null) {
                false
            } else {
                !day.isCompleted && nextIncompleteDayIndex == -1
            }

            if (isNext) {
                nextIncompleteDay = day
                nextIncompleteDayIndex = index
            }

            days.add(ReadingPlanDay(day, 0, isNext))
        }

        // Trailing entry that carries no day.
        days.add(ReadingPlanDay(null, 1, false))

        val manager = DailyReadingManager.getInstance()
        val revision = readingPlan.getInt64AtColumnNamed("template_revision_number")
        // Null if the plan's template is not found locally; the revision check is then skipped.
        val template = manager.findTemplateById(readingPlan.getInt64AtColumnNamed("reading_template_id"))
        // The plan was built from an older template revision.
        if (template != null && revision != (template as ReadingTemplate).revisionNumber) {
            // A revision mismatch flags reading plans for update and repairs duplicate
            // assignments.
            manager.setReadingPlansNeedUpdate(true)
            manager.repairDuplicateAssignments()
        }

        // The stored timestamps are multiplied by 1000 so they can be formatted as milliseconds.
        val started = readingPlan.getInt64AtColumnNamed("date_started") * 1000L
        val lastRead = readingPlan.getInt64AtColumnNamed("date_last_read") * 1000L

        var completed: Long = 0
        var total: Long = 0

        var projectedCompletion = 0L
        for (i in 0..4) {
            completed = readingPlan.countCompletedDays().toLong()
            total = readingPlan.totalDays.toLong()
            val days = (total - completed)
            // Projected end is now plus the remaining days. For example, 30 total and 7 completed
            // gives 23 days from now.
            projectedCompletion = System.currentTimeMillis() + (days * MILLIS_PER_DAY)
        }

        // Offline, the array is empty, so categoryTitle keeps its old value and bitmap stays null.
        val featuredItems = if (QuabeVioApplication.getInstance().networkConnected()) {
            FeaturedItem.loadFeaturedItems()
        } else {
            ObjectArray(FeaturedItem::class.java, 0)
        }

        var bitmap: Bitmap? = null
        if (featuredItems.length > 0) {
            val featured = featuredItems.elements[0] as FeaturedItem
            categoryTitle = featured.resolvePath("title")

            val cachedItems = featured.cachedItems.get() as ObjectArray?
            if (cachedItems != null && cachedItems.length > 0) {
                val item = cachedItems.elements[0] as FileBackedCursor
                // Fetches the first cached item's plan image. This runs a network request on the
                // worker thread.
                bitmap = BlurUtils.requestBitmapFromUrl(UrlBuilder2.getReadingPlanImageUrl(1, item.getTemplateId()))
            }
        }

        // Formats dates as full month name, day and four-digit year, using the first locale of the
        // configuration.
        val localizedDateFormat = SimpleDateFormat("MMMM d, yyyy", context.resources.configuration.locales[0])
        val plan = ReadingPlan()
        plan.readingPlan = readingPlan
        plan.nextIncompleteDay = nextIncompleteDay
        plan.nextIncompleteDayIndex = nextIncompleteDayIndex

        plan.isCompleted = readingPlan.isCompleted
        plan.planName = readingPlan.getStringAtColumnNamed("name").value
        plan.daysCompleted = getDaysCompleteString(context, readingPlan)
        plan.dateStarted = localizedDateFormat.format(started)

        // A stored last-read value of 0 is shown as not started.
        val format = if (lastRead == 0L) {
            context.getString(R.string.dr_not_started)
        } else {
            localizedDateFormat.format(lastRead) ?: ""
        }

        plan.lastRead = format
        plan.projectedEnd = localizedDateFormat.format(projectedCompletion)
        plan.days = days
        // Integer percentage truncates toward zero, e.g. 7 of 30 days gives 700 / 30 = 23. A plan
        // with zero total days reports 0.
        plan.percentComplete = if (total > 0L) ((completed * 100L) / total).toInt() else 0
        plan.featuredImage = bitmap
        // Must follow the assignment of plan.days, which getSelectedDayIndex reads.
        plan.selectedDayIndex = getSelectedDayIndex(plan)
        return plan
    }

    /**
     * With no remembered day, returns the next incomplete index, which is -1 when no day is
     * incomplete. Otherwise returns the index whose day matches by object id, or 0 if none
     * matches; the trailing entry never matches.
     */
    private fun getSelectedDayIndex(plan: ReadingPlan): Int {
        val days = plan.days
        val lastSelectedDay = lastSelectedDay
        if (lastSelectedDay == null) {
            return plan.nextIncompleteDayIndex
        }

        days.forEachIndexed { index, day ->
            if( day.day?.GetObjectId() == lastSelectedDay.GetObjectId()) {
                return index
            }
        }

        return 0
    }

    fun getDaysCompleteString(context: Context, plan: ReadingPlanRecord?) : String {
        // Throws if plan is null.
        plan!!
        // Goal type 2 reports behind or ahead: index 0 means behind, 3 means ahead, anything else
        // is on track, and a count of 1 uses the singular string. Other goal types report
        // completed, started or not started, completed days of total, or not installed.
        if (plan.goalType == 2) {
            val low = plan.getBehindAhead().index
            val high = plan.getBehindAhead().value

            when (low) {
                0 -> {
                    return if (high == 1) {
                        context.getString(R.string.dr_reading_behind)
                    } else {
                        String.format(context.getString(R.string.dr_readings_behind), high)
                    }
                }
                3 -> {
                    return if (high == 1) {
                        context.getString(R.string.dr_reading_ahead)
                    } else {
                        String.format(context.getString(R.string.dr_readings_ahead), high)
                    }
                }
                else -> {
                    return context.getString(R.string.dr_on_track)
                }
            }
        } else {
            val daysComplete = if (plan.template != null) {
                when {
                    plan.isCompleted -> context.getString(R.string.dr_completed)
                    (plan.getCompletionFraction() <= 0.0) -> {
                        val dayIds = plan.getCompletedTemplateDayIds()

                        if( dayIds != null && dayIds.items.size > 0 ) {
                            context.getString(R.string.dr_started)
                        } else {
                            context.getString(R.string.dr_not_started)
                        }
                    }
                    else -> {
                        String.format(context.getString(R.string.dr_days_complete), plan.countCompletedDays(), plan.totalDays)
                    }
                }
            } else {
                context.getString(R.string.dr_not_installed)
            }

            return daysComplete
        }
    }

    /**
     * Returns an empty string when there is no next day or the day has no incomplete assignment.
     * When the preferred product is a type-2 document, the title says play with minutes rounded
     * up, so 150000 ms gives 3; otherwise it says read.
     */
    public fun getNextAssignmentName(
        context: Context,
        readingPlan: ReadingPlanRecord?,
        nextIncompleteDay: StateMarker?
    ): String {
        var mediaTitle = ""

        nextIncompleteDay?.let { marker ->
            val day = marker as TemplateDay
            val assignment = day.getFirstIncompleteAssignment(readingPlan!!.GetObjectId())
            if (assignment != null) {
                val productId = readingPlan.getInt64AtColumnNamed("preferred_product_id")
                val audioDoc = otLibrary.getInstance().getDocument(productId)
                if (audioDoc != null && audioDoc.documentType == 2) {
                    val dayString = String.format(Locale.getDefault(), context.getString(R.string.dr_play_day), day.dayNumber.toString())
                    val duration = String.format("• %s", String.format(context.getString(R.string.minutes_formatted), ceil(NrpUtil.incompleteDayDuration(readingPlan, marker) / DateUtils.MINUTE_IN_MILLIS.toDouble()).toLong()))
                    mediaTitle = String.format("%s %s", dayString, duration)
                } else {
                    mediaTitle = String.format(Locale.getDefault(), context.getString(R.string.dr_read_day), day.dayNumber.toString())
                }
            }
        }

        return mediaTitle
    }

    /**
     * Launched in GlobalScope, so it outlives onDestroy; heroUrl is still set, but the callback is
     * null by then. The download request does not wait for the download to complete. Offline, the
     * details are built from an empty template.
     */
    fun load() {
        GlobalScope.launch(Dispatchers.Main) {
            val data = withContext(Dispatchers.IO) {
                if (DailyReadingManager.getInstance().findTemplateById(templateId) == null) {
                    DownloadCompletionObserver.getInstance().requestDownload(templateId)
                }

                val data = if (QuabeVioApplication.getInstance().networkConnected()) {
                    TemplateDetailsData(ReadingPlanTemplate.fetchTemplate(10, templateId))
                } else {
                    TemplateDetailsData(ReadingPlanTemplate(null))
                }

                data
            }

            // Prefers the details' image URL for code 4099, falling back to the URL builder's
            // image for this template.
            heroUrl = data.details.getImageURL(4099) ?: UrlBuilder2.getReadingPlanImageUrl(0, templateId)
            fragment?.onDataLoaded(TemplateDetailsDataEvent(0, data, templateId, 10))
        }
    }

    /**
     * Must run before load, which reads templateId.
     */
    fun onCreate(fragmentCallback: FragmentCallback, templateId: Long) {
        this.fragment = fragmentCallback
        this.templateId = templateId
        EventBusRP.getDefault().register(this)
    }

    fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        fragment = null
    }

    /**
     * Runs doRefresh on IO, then assigns the result on Main, where LiveData.value may be set.
     */
    fun refresh(context: Context, planId: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            val plan = withContext(Dispatchers.IO) {
                doRefresh(context, planId)
            }

            planLiveData.value = plan
        }
    }
}
