/*
 * Shows and edits the details of one reading plan, chosen by the template and plan ids in the
 * fragment arguments. The plan record and template are loaded on an IO coroutine, turned into
 * display strings, and then applied to the views on the main thread. mPlan is the shared state:
 * loadData sets it, and most UI handlers do nothing, or expect it to be loaded, until then. The
 * user can rename the plan, which is saved after a debounce, and can set or remove a completion
 * goal with a date picker. The user can also open a preferred translation, reminder or goal
 * screen, or delete the plan. The lifecycle order matters: onCreate reads the ids and registers on
 * the event bus, onCreateView binds views and waits for the first layout before calling reload,
 * and onStart/onStop attach and detach the title watcher.
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Bitmap
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.audio.readingplans.AudioHeaderCacheManager
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.GoalSet
import quabevio.melvovio.fragments.nrp.events.RPTitleChanged
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.util.UIUtils

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.application.otApplication
import core.otFoundation.application.otNotificationCenter

import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import unnamed.DailyReadingManager
import unnamed.ReaderCallbacks
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanTemplate
import unnamed.ReadingTemplate
import unnamed.concatTwoStrings
import unnamed.SourceBackedSettings
import unnamed.StringResources
import unnamed.UrlBuilder2
import unnamed.OtString

/**
 * Acts as the goal date picker's listener, so the date the user picks arrives in onDateSet.
 */
class ReadingPlanInfoFragment : Fragment(), DatePickerDialog.OnDateSetListener {
    /**
     * Debounces title saves; the no-argument constructor binds it to the looper of the thread that
     * constructs the fragment.
     */
    private var mHandler = Handler()
    /**
     * Stays 0 until onCreate runs; getLong gives -1 only when there is no arguments bundle, and 0
     * when the bundle lacks the key.
     */
    private var mTemplateID: Long = 0
    private var mPlanID: Long = 0
    private lateinit var mSpinner: View
    private lateinit var mTransparentSpinner: View
    private lateinit var mBackgroundImage: ImageView
    private lateinit var mRPToolbarBack: View
    private lateinit var mToolbarRemovePlan: View
    private lateinit var mTitleEdit: EditText
    /**
     * Runs 1000 ms after the last title keystroke. It shows the new title at once, writes the
     * "name" column and saves on an IO coroutine, then posts RPTitleChanged back on the main
     * thread.
     */
    val mSaveTitle = Runnable{
        val title = mTitleEdit.text.toString()
        mTitleView.text = title
        GlobalScope.launch(Dispatchers.IO) {
            val plan = mPlan
            plan?.putStringAtColumnNamed("name", OtString(title))
            mPlan?.Save()
            launch(Dispatchers.Main) {
                EventBusRP.getDefault().post(RPTitleChanged())
            }
        }
    }
    private lateinit var mTitleView: TextView
    private lateinit var mTitleContainer: View
    /**
     * Null until loadData assigns it on a worker thread; the main-thread code reads it after that.
     */
    private var mPlan: ReadingPlanRecord? = null
    private lateinit var mNumberOfDays: TextView
    private lateinit var mPublishedBy: TextView
    private lateinit var mCompiledBy: TextView
    private lateinit var mDescription: TextView
    private lateinit var mStarted: TextView
    private lateinit var mEnd: TextView
    private lateinit var mLastRead: TextView
    private lateinit var mPreferredTranslation: View
    private lateinit var mPreferredTranslationLabel: TextView
    private lateinit var mNameOfTranslation: TextView
    private lateinit var mSetGoal: View
    private lateinit var mCompletionText: TextView
    /**
     * Reset when title editing begins, set by any text change, and reported in the end_edit_title
     * analytics event.
     */
    private var mtitleChanged: Boolean = false
    private var mImageUrl: String? = null

    private val mTextChangeListener = object: TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // do nothing
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // do nothing
        }

        // Removing the pending runnable before reposting it means only the last edit in a burst
        // saves. Keystrokes at 0, 400 and 900 ms give a single save at about 1900 ms.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            mHandler.removeCallbacks(mSaveTitle)
            mHandler.postDelayed(mSaveTitle, 1000)
            mtitleChanged = true
        }
    }

    private fun getEndDate(plan: ReadingPlanRecord): String{
        // Projects the finish date as the remaining days times 86,400,000 ms from now. With 365
        // total days and 100 completed, that is 265 days ahead.
        val end = (plan.getTotalDays() - plan.countCompletedDays()) * 86400000L + System.currentTimeMillis()
        return getEndDate(end)
    }

    private fun getEndDate(end: Long): String {
        // getString needs an attached fragment, so a detached fragment or one with no context
        // returns an empty string; the other label builders below use the same guard.
        if (isDetached || context == null) {
            return ""
        }
        val calendar: Date = Date(end)
        // Uses the device's short date format for the current context.
        val dateString = DateFormat.getDateFormat(context).format(calendar)
        return "${getString(R.string.rp_projected_end_date)}: $dateString"
    }

    /**
     * Swaps the editable field back for the static title; mSaveTitle has already copied the typed
     * text into the static view.
     */
    private fun blurEditTitleView() {
        mTitleContainer.visibility = View.VISIBLE
        mTitleEdit.visibility = View.GONE
    }

    private fun getLastReadDate(plan: ReadingPlanRecord): String {
        if (isDetached || context == null) {
            return ""
        }
        // A stored last-read timestamp of zero or below is shown as the localized "never".
        val lastReadText = if (plan.getInt64AtColumnNamed("date_last_read") <= 0) {
            OtString(StringResources.localizer.getStringResource("never"))
        } else {
            otApplication.Instance().GetLocalizedDateStringFromUTCTimestamp(plan.getInt64AtColumnNamed("date_last_read"), true)
        }.value
        return "${getString(R.string.last_read_colon)} $lastReadText"
    }

    private fun getNumberOfDays(template: ReaderCallbacks?): String {
        if (isDetached || context == null) {
            return ""
        }
        // Groups digits with the default locale's separators, so 1234 becomes "1,234" under a
        // US-style locale.
        val numberOfDays = DecimalFormat("#,###,###").format((template as ReadingTemplate).getTemplateCount())
        return OtString.formatNamed(getString(R.string.number_days), numberOfDays).value
    }

    private fun getStartedDate(plan: ReadingPlanRecord): String{
        if (isDetached || context == null) {
            return ""
        }
        val date = otApplication.Instance().GetLocalizedDateStringFromUTCTimestamp(plan.getInt64AtColumnNamed("date_started"), true).value
        return "${getString(R.string.rp_date_started)}: $date"
    }

    /**
     * Removing a goal posts the same GoalSet event as setting one, so listeners refresh in both
     * cases.
     */
    private fun goalRemoved(){
        EventBusRP.getDefault().post(GoalSet())
    }

    /**
     * Starts the blurred background fetch, which needs a context, then loads the data on IO and
     * applies it on the main thread. Runs after the first layout and again whenever a preferred
     * translation is saved.
     */
    private fun reload() {
        val context = context

        mImageUrl = UrlBuilder2.getReadingPlanImageUrl(0, mTemplateID)
        if (context != null){
            ReadingPlanBlurCache.getBlurredImageAsync(context, mImageUrl!!) {
                bitmap -> onBlurredImageReady(bitmap)
            }
        }
        val thisRef = WeakReference(context)
        GlobalScope.launch(Dispatchers.IO){
            // Skips loading when the weakly held context has already been collected.
            thisRef.get() ?: return@launch
            val data = loadData()
            GlobalScope.launch(Dispatchers.Main) {

                    // data is null when the plan or template was not found, so each field is set
                    // to null text. While the title watcher is attached, this setText also fires
                    // it and schedules a save.
                    mTitleEdit.setText(data?.title)
                    mTitleView.text = data?.title
                    mNumberOfDays.text = data?.numberOfDays
                    mPublishedBy.text = data?.publishedBy
                    mCompiledBy.text = data?.compiledBy
                    mDescription.text = data?.description
                    mStarted.text = data?.started
                    mEnd.text = data?.endDate
                    mLastRead.text = data?.lastReadDate

                    updateGoalText()
                    updateGoalVisibility()
                    updatePreferredTranslationName()

                    // mPlan was set by loadData before this block runs. Templates without book,
                    // chapter and verse readings hide the translation row.
                    if (mPlan != null && (mPlan!!.getTemplate() as ReadingTemplate?)?.hasBookChapterVerse() == false) {
                        mPreferredTranslation.visibility = View.GONE
                    }

                    mSpinner.visibility = View.GONE
            }
        }
    }

    internal fun updateGoalText(){
        // Only goal type 2 shows a completion date; any other type shows the "none" string.
        if (mPlan != null && (mPlan!!.getGoalType() == 2)){
            val daysUntilComplete = mPlan!!.getInt64AtColumnNamed("reading_goal")
            // For a goal of type 2, reading_goal is a count of days measured from goal_start_date,
            // the same way loadData and showGoalFragment count it.
            val endCalendar = Calendar.getInstance()
            // goal_start_date is stored in seconds, so it is multiplied by 1000 for Calendar. A
            // start date plus a reading_goal of 30 shows the date 30 days later.
            endCalendar.timeInMillis = mPlan!!.getInt64AtColumnNamed("goal_start_date") * 1000L
            endCalendar.add(Calendar.DAY_OF_YEAR, daysUntilComplete.toInt())
            val endMillis = endCalendar.timeInMillis
            // Uses a fixed pattern with the default locale, unlike the device short format used by
            // getEndDate.
            val dateFormat = SimpleDateFormat("MMM d, yyyy")
            val endDateString = dateFormat.format(Date(endMillis))
            mCompletionText.text = endDateString
        } else {
            mCompletionText.setText(R.string.setting_none)
        }
    }

    internal fun updateGoalVisibility(){
        // Does nothing until mPlan is loaded. A plan locked to the calendar cannot have a completion
        // goal.
        val plan = mPlan ?: return
        val visibility = if (plan.isLockedToCalendar()) View.GONE else View.VISIBLE
        mSetGoal.visibility = visibility
    }

    internal fun updatePreferredTranslationName(){
        // Does nothing until the plan is loaded and the fragment has a context.
        if (mPlan != null && context != null){
            var nameText = getString(R.string.recently_opened_bible)
            val product = otLibrary.getInstance().getDocument(mPlan!!.getInt64AtColumnNamed("preferred_product_id"))
            // When the library returns no document for the stored product id, the label keeps the
            // "recently opened bible" string.
            if (product != null){
                nameText = product.GetTitle()
            }
            mNameOfTranslation.text = nameText
        }
    }

    /**
     * Holds every string that loadData builds, so the main-thread block only assigns text.
     */
    class ReadingPlanInfo {
        var title: String? = null
        var numberOfDays: String? = null
        var publishedBy: String? = null
        var compiledBy: String? = null
        var description: String? = null
        var started: String? = null
        var endDate: String? = null
        var lastReadDate: String? = null
    }

    @WorkerThread
    internal fun loadData(): ReadingPlanInfo? {
        val template = DailyReadingManager.getInstance().findTemplateById(mTemplateID)
        mPlan = ReadingPlanRecord.load(mPlanID)
        if (template != null && mPlan != null) {
            // Fetches template metadata only when the network is connected; offline, it uses a
            // template built from null.
            val templateMetaData: SourceBackedSettings = if (QuabeVioApplication.getInstance().networkConnected()){
                ReadingPlanTemplate.fetchTemplate(0, mTemplateID)
            } else {
                ReadingPlanTemplate(null)
            }
            val info = ReadingPlanInfo()
            info.title = mPlan!!.getStringAtColumnNamed("name").value
            // The label helpers called here run on the worker thread and return empty strings if
            // the fragment has detached.
            info.numberOfDays = getNumberOfDays(template)
            // Falls back to the localized "unknown" string, or to the literal "Unknown" when there
            // is no context, whenever the publisher path resolves to null.
            info.publishedBy = templateMetaData.resolvePath("publisher")?: context?.getString(
                    R.string.unknown) ?: "Unknown"
            info.compiledBy = (template as ReadingTemplate).getAuthor()?.value ?: ""
            info.description = (template as ReadingTemplate).getDescription()?.value ?: ""
            info.started = getStartedDate(mPlan!!)
            info.lastReadDate = getLastReadDate(mPlan!!)

            // A type 2 goal ends on goal_start_date plus reading_goal days; otherwise the end date
            // is projected from the remaining days.
            if (mPlan!!.getGoalType() == 2) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = mPlan!!.getInt64AtColumnNamed("goal_start_date") * 1000L
                calendar.add(Calendar.DAY_OF_YEAR, mPlan!!.getInt64AtColumnNamed("reading_goal").toInt())
                info.endDate = getEndDate(calendar.timeInMillis)
            } else {
                info.endDate = getEndDate(mPlan!!)
            }
            return info
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTemplateID = arguments?.getLong("TEMPLATE_ID") ?: -1L
        mPlanID = arguments?.getLong("PLAN_ID") ?: -1L
        // Registered for the whole fragment lifetime, matched by the unregister in onDestroy, so
        // PreferredTranslationSaved can trigger reload.
        UXEventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.nux_reading_plan_info, container, false)

        mSpinner = view.findViewById(R.id.spinner)
        mTransparentSpinner = view.findViewById(R.id.spinner_transparent)
        mBackgroundImage = view.findViewById(R.id.background_image)
        mRPToolbarBack = view.findViewById(R.id.toolbar_back)
        mToolbarRemovePlan = view.findViewById(R.id.toolbar_remove_plan)
        mTitleEdit = view.findViewById(R.id.title_edit_text)
        mTitleView = view.findViewById(R.id.title_text_view)
        mTitleContainer = view.findViewById(R.id.title_container)
        mNumberOfDays = view.findViewById(R.id.number_of_days)
        mPublishedBy = view.findViewById(R.id.published_by)
        mCompiledBy = view.findViewById(R.id.compiled_by)
        mDescription = view.findViewById(R.id.description)
        mStarted = view.findViewById(R.id.started)
        mEnd = view.findViewById(R.id.end)
        mLastRead = view.findViewById(R.id.last_read)
        mPreferredTranslation = view.findViewById(R.id.preferred_translation)
        mPreferredTranslationLabel = view.findViewById(R.id.preferred_translation_label)
        mNameOfTranslation = view.findViewById(R.id.name_of_translation)
        mSetGoal = view.findViewById(R.id.completion_goal)
        mCompletionText = view.findViewById(R.id.completion_goal_text)

        // The spinner stays visible until the reload's main-thread block hides it.
        mSpinner.visibility = View.VISIBLE
        mRPToolbarBack.setOnClickListener(::onBackClicked)
        val hostActivity = activity
        // Each host type gets its own chrome changes; only the popup is forced dark and loses its
        // container padding.
        if (hostActivity is OTFragmentActivity) {
            hostActivity.hideToolbarShadow()
            hostActivity.hideToolbar()
        } else if (hostActivity is OTFragmentPopup) {
            hostActivity.hideToolbarShadow()
            hostActivity.hideToolbar()
            hostActivity.forceDarkTheme()
            hostActivity.removeContainerPadding()
        }
        // Defers reload until the first layout. The listener removes itself, so it fires once for
        // each created view.
        view.addOnLayoutChangeListener (object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                reload()
            }
        })

        // Returning false from the handler lets the editor's default action handling continue.
        mTitleEdit.setOnEditorActionListener { textView, action, event -> onTitleEditorAction(this, textView, action, event) }

        mTitleEdit.visibility = View.GONE
        mTitleContainer.setOnClickListener(::onTitleClicked)
        // A no-op click listener makes the root clickable, so taps on empty areas are consumed
        // here rather than passed to views beneath.
        view.setOnClickListener(::ignoreClick)
        mToolbarRemovePlan.setOnClickListener { onRemovePlanClicked(this, it) }
        mPreferredTranslation.setOnClickListener { onPreferredTranslationClicked(this, it) }
        mSetGoal.setOnClickListener { onGoalClicked(this, it) }
        mPreferredTranslationLabel.text = concatTwoStrings(getString(R.string.votd_preferred_translation), ":")

        // At first creation mPlan is still null, so this shows "none" until reload refreshes it.
        updateGoalText()
        return view
    }

    /**
     * Preselects a date in the picker. Type 2 uses the goal's end date, type 1 uses today plus the
     * missed days, and any other type uses today plus reading_goal days. The !! calls mean this is
     * only reached after loadData has set mPlan.
     */
    private fun showGoalFragment(){
        val context = context ?: return
        AnalyticsDelegate.logEvent("daily_reading_plan_info", "tap_completion_goal", *arrayOf(AnalyticsParam("has_goal", mPlan?.getGoalType() == 2)))

        val calendar = Calendar.getInstance()
        if (mPlan!!.getGoalType() == 2) {
            calendar.timeInMillis = mPlan!!.getInt64AtColumnNamed("goal_start_date") * 1000L
            calendar.add(Calendar.DAY_OF_YEAR, mPlan!!.getInt64AtColumnNamed("reading_goal").toInt())
        } else {
            if (mPlan!!.getGoalType() == 1) {
                calendar.add(Calendar.DAY_OF_YEAR, mPlan!!.countMissedDays())
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, mPlan!!.getInt64AtColumnNamed("reading_goal").toInt())
            }
        }
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(context, this, year, month, day)
        // Backdating the minimum by 2000 ms keeps today selectable, since the picker is built
        // slightly before this line runs.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 2000
        // The neutral button removes the goal instead of picking a date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.remove)) { dialogInterface, i ->
            onRemoveGoalClicked(this, dialogInterface, i)
        }
        datePickerDialog.show()
    }

    private fun showPreferredTranslations() {
        if (isDetached || context == null) {
            return
        }
        var isDateLockedToCalendar = false
        var title = getString(R.string.unknown)
        var hasBookChapter = false
        var hasPrefProduct = false
        if (mPlan != null) {
            isDateLockedToCalendar = mPlan!!.isLockedToCalendar()
            title = mPlan!!.getStringAtColumnNamed("name").value
            val template = mPlan!!.getTemplate() as ReadingTemplate?
            hasBookChapter = template?.hasBookChapterVerse() ?: false
            // The plan counts as having a preferred product whenever the stored id is anything
            // other than -1.
            hasPrefProduct = mPlan!!.getInt64AtColumnNamed("preferred_product_id") != -1L
        }
        AnalyticsDelegate.logEvent("daily_reading_plan_info", "tap_preffered_translation", *arrayOf(AnalyticsParam("has_preferred_translation", hasPrefProduct)))
        val args = Bundle()
        args.putLong("TEMPLATE_ID", mTemplateID)
        args.putString("IMAGE_URL", mImageUrl)
        args.putLong("PLAN_ID", mPlanID)
        args.putBoolean("IS_CALENDAR_LOCKED", isDateLockedToCalendar)
        args.putString("TITLE_ID", title)
        args.putBoolean("PREFERRED_TRANSLATIONS_IS_EDITING", true)

        // Checked in order: book/chapter/verse templates go to translations, calendar-locked plans
        // go to reminders, and all others go to goal setting.
        when {
            hasBookChapter -> findNavController().navigate(R.id.info_to_preferred_translations, args)
            isDateLockedToCalendar -> findNavController().navigate(R.id.info_to_reminders, args)
            else -> findNavController().navigate(R.id.info_to_set_goal, args)
        }

    }

    /**
     * Swaps the static title for the edit field and clears the change flag, so end_edit_title
     * reports only edits made in this session.
     */
    private fun onTitleClicked(view : View){
        mTitleContainer.visibility = View.GONE
        mTitleEdit.visibility = View.VISIBLE
        mTitleEdit.requestFocus()
        UIUtils.hideSoftKeyboard(mTitleEdit)
        AnalyticsDelegate.logEvent("daily_reading_plan_info", "begin_edit_title")
        mtitleChanged = false
    }

    fun onBlurredImageReady(bitmap: Bitmap?) {
                    mBackgroundImage.setImageBitmap(bitmap)
    }

    private fun onBackClicked(view: View) {
        findNavController().popBackStack()
    }

    /**
     * The watcher is attached only between onStart and onStop, so text set outside that window
     * schedules no save.
     */
    override fun onStart() {
        super.onStart()
        mTitleEdit.addTextChangedListener(mTextChangeListener)
    }

    override fun onStop() {
        mTitleEdit.removeTextChangedListener(mTextChangeListener)
        super.onStop()
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val today = Calendar.getInstance()
        val userPicked = Calendar.getInstance()
        userPicked.set(year, month, dayOfMonth)

        // Calendar.set keeps the current time of day, so the difference is whole days plus a few
        // milliseconds and toDays truncates to the day count. Picking ten days ahead gives 10, and
        // picking today gives 0.
        val days = TimeUnit.MILLISECONDS.toDays(userPicked.timeInMillis - today.timeInMillis).toInt()
        mPlan!!.setReadingGoal(days.toLong())
        updateGoalText()
        // The end label is built from the picked date itself rather than recomputed from the plan.
        mEnd.text = getEndDate(userPicked.timeInMillis)
        mPlan?.Save()
        // Posted after the save so listeners see the new goal.
        EventBusRP.getDefault().post(GoalSet())
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Reloads all plan details after the preferred translation screen reports a save.
     */
    @Subscribe
    fun onEvent(event: ReadingPlanPreferredTranslations.PreferredTranslationSaved){
        reload()
    }

    /**
     * Posted on EventBusRP after a plan is deleted successfully.
     */
    class ReadingPlanRemoved

    /**
     * Handlers that take the fragment as an explicit argument and reach its private members.
     */
    companion object {
        @JvmStatic
        fun ignoreClick(view: View) {}

        @JvmStatic
        fun onRemoveGoalClicked(fragment: ReadingPlanInfoFragment, dialogInterface : DialogInterface, i : Int) {
            fragment.mPlan!!.putInt64AtColumnNamed("reading_goal_type", 1L)
            fragment.mPlan!!.Save()
            fragment.mEnd.text = fragment.getEndDate(fragment.mPlan!!)
            fragment.updateGoalText()
            fragment.goalRemoved()
            dialogInterface.dismiss()
        }


        /**
         * Only the Done action ends editing; the save itself has already been scheduled by the
         * text watcher.
         */
        internal fun onTitleEditorAction(fragment: ReadingPlanInfoFragment, textView: TextView, action: Int, event: KeyEvent?): Boolean {
            if (action == EditorInfo.IME_ACTION_DONE) {
                fragment.blurEditTitleView()
                AnalyticsDelegate.logEvent("daily_reading_plan_info", "end_edit_title", *arrayOf(AnalyticsParam("changed", fragment.mtitleChanged)))
            }//on done
            return false
        }

        fun onCancelRemovalClicked(dialog : AlertDialog, clickedCancel: View) {
            dialog.dismiss()
            AnalyticsDelegate.logEvent("daily_reading_plan_info", "delete_plan", *arrayOf(AnalyticsParam("confirmed", false)))
        }

        internal fun onGoalClicked(fragment: ReadingPlanInfoFragment, view: View) {
            fragment.showGoalFragment()
        }

        /**
         * Dismisses the dialog, clears the plan's cached audio headers, then starts the
         * asynchronous delete and logs the confirmation.
         */
        fun onConfirmRemovalClicked(dialog : AlertDialog, fragment: ReadingPlanInfoFragment, clickedRemove: View) {
            dialog.dismiss()
            AudioHeaderCacheManager.getInstance().removeCacheFor(fragment.mPlan)
            fragment.removePlan()
            AnalyticsDelegate.logEvent("daily_reading_plan_info", "delete_plan", *arrayOf(AnalyticsParam("confirmed", true)))
        }

        internal fun onRemovePlanClicked(fragment: ReadingPlanInfoFragment, view: View) {
            fragment.showRemovalDialog()
        }

        internal fun onPreferredTranslationClicked(fragment: ReadingPlanInfoFragment, view: View) {
            fragment.showPreferredTranslations()
        }
    }

    /**
     * Shows the transparent spinner while the delete runs on IO; the main-thread follow-up happens
     * only on success and while still attached.
     */
    private fun removePlan(){
        mTransparentSpinner.visibility = View.VISIBLE
        GlobalScope.launch(Dispatchers.IO) {
            val drm = DailyReadingManager.getInstance()
            val plan = mPlan
            // 101 is the meta data entry that stores the default plan's id
            val dfltPlan = drm.findMetaDataById(101L)
            // If the deleted plan is the current default, the default id is reset to 0 before the
            // plan is removed.
            if ((dfltPlan?.getInt64AtColumnNamed("meta_data_value") ?: 0L) == plan!!.GetObjectId()) {
                // Reuses the metadata entry found by id, or falls back to the lookup by id and the
                // "default_plan" title.
                val md = drm.findMetaDataById(101L) ?: drm.findMetaDataByTitle(101L, "default_plan")
                md.putInt64AtColumnNamed("meta_data_value", 0L)
                md.Save()
            }
            val wasRemoved = drm.deleteReadingPlan(plan)
            if (wasRemoved) {
                // Other observers are notified only when the delete succeeded.
                otNotificationCenter.Instance().PostNotification(drm, "NotifDeletedReadingPlan")
            }
            launch(Dispatchers.Main) {
                // Once the fragment has detached, the spinner, toast and navigation steps are
                // skipped.
                if (wasRemoved && context != null && !isDetached) {
                    mTransparentSpinner.visibility = View.GONE
                    Toast.makeText(context, "Reading plan removed", Toast.LENGTH_SHORT).show()

                    findNavController().popBackStack()
                    EventBusRP.getDefault().post(ReadingPlanRemoved())
                }
            }
        }
    }

    /**
     * Builds the confirmation dialog from a custom layout; its Remove and Cancel buttons each
     * dismiss it and log the user's choice.
     */
    private fun showRemovalDialog() {
        val context = this.context ?: return
        val dialog = AlertDialog.Builder(context).create()
        val layout = layoutInflater.inflate(R.layout.dialog_remove_plan, null)
        layout.findViewById<View>(R.id.remove).setOnClickListener {
            onConfirmRemovalClicked(dialog, this, it)
        }
        layout.findViewById<View>(R.id.cancel).setOnClickListener {
            onCancelRemovalClicked(dialog, it)
        }
        dialog.setView(layout)
        dialog.show()
    }

}
