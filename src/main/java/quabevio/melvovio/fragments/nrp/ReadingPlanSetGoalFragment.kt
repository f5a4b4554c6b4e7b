/*
 * Lets the user choose whether a reading plan has a target end date, writes that choice and the
 * resulting day count into a loaded ReadingPlanRecord, and saves it. onCreateView binds the views,
 * loads the plan from the arguments, sets the toggles from the stored goal type and loads the
 * template on a background thread. The companion handlers change the toggles and the goal, and
 * onSaveClicked saves in the background. A new plan then goes on to the reminders screen or opens
 * directly, while an edited plan triggers a reload event and pops back.
 */
package quabevio.melvovio.fragments.nrp

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlanCreated
import quabevio.melvovio.fragments.nrp.events.ReadingPlanStarted
import quabevio.melvovio.fragments.nrp.events.ReadingPlansReloadEvent
import quabevio.melvovio.fragments.nrp.loaders.CheckTemplateTask
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import quabevio.melvovio.tasks.ResultRunnable

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import unnamed.ClickRouter
import unnamed.DialogClickDispatcher
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanGoalClickListener
import unnamed.ReadingTemplate

class ReadingPlanSetGoalFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Loaded in onCreateView from the PLAN_ID argument. Every later read uses safe calls or runs
     * after a goal type check, so a missing plan leaves the screen without a goal.
     */
    var mPlan: ReadingPlanRecord? = null

    /**
     * Set on an IO thread under mLock. openPlan does nothing while it is still null, either before
     * loading finishes or after loading fails.
     */
    private var mTemplate: ReadingTemplate? = null
    private var mImageUrl: String? = null

    lateinit var mProgressBar: View
    private lateinit var mButtonYes: View
    private lateinit var mButtonNo: View
    private lateinit var mLabelYes: TextView
    private lateinit var mLabelNo: TextView
    private lateinit var mCheckYes: CheckBox
    private lateinit var mCheckNo: CheckBox
    private lateinit var mContinueButton: Button
    private lateinit var mEditDate: TextView
    private lateinit var mDaysLabel: TextView

    /**
     * Chooses the branch taken after saving. It defaults to true when the NEW_PLAN argument is
     * absent.
     */
    private var mNewPlan = true
    /**
     * Kept so that openPlan can cancel a check that is still running before it starts a new one.
     */
    private var mCheckTemplate: CheckTemplateTask? = null

    private fun continuePlanCreation() {
        context?.let {
            // With notifications enabled the flow goes on to set reminders. Otherwise the reminder
            // step is skipped and the hosting activity closes.
            if (NotificationManagerCompat.from(it).areNotificationsEnabled()) {

                val args = Bundle()
                // -1 marks a missing plan for the next screen. The image URL is passed on so that
                // screen can show the same background.
                args.putLong("TEMPLATE_ID", mPlan?.getInt64AtColumnNamed("reading_template_id") ?: -1)
                args.putLong("PLAN_ID", mPlan?.GetObjectId() ?: -1)
                args.putString("IMAGE_URL", mImageUrl)

                findNavController().navigate(R.id.set_goal_to_reminders, args)
            } else {
                // Send the user into the plan
                openPlan()
                activity?.finish()
            }
        }
    }

    /**
     * Starts from the current instant, so the hour, minute and second of now are kept. The month
     * is zero-based, as Calendar and DatePicker use it.
     */
    private fun createGoalFromDate(year: Int, month: Int, day: Int): GregorianCalendar {
        val goal = GregorianCalendar()
        goal[Calendar.YEAR] = year
        goal[Calendar.MONTH] = month
        goal[Calendar.DAY_OF_MONTH] = day
        return goal
    }

    /**
     * Adds each calendar's zone and DST offsets so both values are local wall-clock times. toDays
     * then truncates the difference. Example: now is 10:00 and the goal is 10:00 three days later
     * across a spring-forward change. The real gap is 71 hours, but the local gap is 72 hours,
     * which gives 3 rather than 2.
     */
    private fun getDaysRemaining(goalDate: GregorianCalendar, nowDate: GregorianCalendar): Long {
        val goalLocal = goalDate.timeInMillis + goalDate[Calendar.ZONE_OFFSET] + goalDate[Calendar.DST_OFFSET]
        val nowLocal = nowDate.timeInMillis + nowDate[Calendar.ZONE_OFFSET] + nowDate[Calendar.DST_OFFSET]
        return TimeUnit.MILLISECONDS.toDays(goalLocal - nowLocal)
    }

    private fun initButtonStates() {
        val value = TypedValue()
        val theme = activity?.theme
        // Resolves the theme's accent colour into value.data. The selected option's label gets the
        // accent and the other label gets white.
        theme?.resolveAttribute(R.attr.otAccentColor, value, true)

        // Goal type 2 means there is a target date and 1 means there is none. Any other value
        // leaves the controls in their layout state.
        if (mPlan?.goalType == 2) {
            mLabelNo.setTextColor(Color.WHITE)
            mLabelYes.setTextColor(value.data)
            mCheckNo.isChecked = false
            mCheckYes.isChecked = true

            val target = Calendar.getInstance()
            // The stored goal ends reading_goal days after goal_start_date, which is in seconds.
            target.timeInMillis = mPlan!!.getInt64AtColumnNamed("goal_start_date") * 1000L
            // Example: a start of 1,700,000,000 seconds and a reading_goal of 30 give the start
            // date plus 30 calendar days. Its year, month and day then go to setGoal.
            target.add(Calendar.DAY_OF_YEAR, mPlan!!.getInt64AtColumnNamed("reading_goal").toInt())
            val year = target[Calendar.YEAR]
            val month = target[Calendar.MONTH]
            val day = target[Calendar.DAY_OF_MONTH]

            mDaysLabel.visibility = View.VISIBLE
            mEditDate.visibility = View.VISIBLE

            // Sets the goal so the plan ends on the stored goal date. This both writes reading_goal
            // to the plan and refreshes the days label.
            setGoal(year, month, day)

            mContinueButton.isEnabled = true
        } else if (mPlan?.goalType == 1) {
            mLabelNo.setTextColor(value.data)
            mLabelYes.setTextColor(Color.WHITE)
            mCheckNo.isChecked = true
            mCheckYes.isChecked = false
            mDaysLabel.visibility = View.GONE
            mEditDate.visibility = View.GONE
            mContinueButton.isEnabled = true
        }
    }

    private fun loadBackgroundImage(url: String, background: ImageView) {
        // A blank URL leaves the layout's image in place.
        if (url.isNotBlank()) {
            // The weak reference lets the view be collected while the blur runs. The callback then
            // returns without doing anything if the view is gone.
            val reference = WeakReference(background)
            context?.let {
                ReadingPlanBlurCache.getBlurredImageAsync(
                    requireContext(), url, object : ImageListener {
                        override fun onLoadFinished(result: Bitmap?) {
                            val view = reference.get() ?: return

                            view.setImageBitmap(result)
                        }
                    })
            }
        }
    }

    private fun openPlan() {
        // Without a loaded template, no event is posted and no check task is started.
        mTemplate?.let {
            // Send event to display new plan
            EventBusRP.getDefault().post(ReadingPlanCreated())

            mCheckTemplate?.cancel(true)
            // The fragment is passed through a WeakReference, so the task does not keep the
            // fragment alive.
            mCheckTemplate = CheckTemplateTask(WeakReference(this))
            mCheckTemplate?.execute(mPlan)
        }
    }

    private fun resetGoal() {
        // Resetting makes the goal equal to the plan's full length. The label is then refreshed
        // from the column just written rather than from totalDays. With no plan, it shows 0 days.
        val totalDays: Long = (mPlan?.totalDays ?: 0).toLong()
        mPlan?.setReadingGoal(totalDays)
        setDaysLabelText(mPlan?.getInt64AtColumnNamed("reading_goal")?.toInt() ?: 0)
    }

    private fun setDaysLabelText(days: Int) {
        // Exactly 1 uses the singular format. Every other count, including 0 and negative counts,
        // uses the plural one. Without a context the label is left unchanged.
        val format: String = if (days == 1) {
            context?.getString(R.string.int_day_plan_in_single_day) ?: return
        } else {
            context?.getString(R.string.int_day_plan_in_int_days) ?: return
        }
        val locale = Locale.getDefault()
        // The format receives two values, the plan's missed-day count first and then the day
        // count.
        mDaysLabel.text = String.format(locale, format, mPlan?.countMissedDays(), days)
    }

    private fun setGoal(year: Int, month: Int, day: Int) {
        // today is created before whichday, so whichday's time of day is a few milliseconds later.
        // For a date N days ahead the gap is N days plus those milliseconds, and truncation gives
        // exactly N.
        val today = Calendar.getInstance() as GregorianCalendar
        val whichday = createGoalFromDate(year, month, day)

        val daysBetween = getDaysRemaining(whichday, today)

        setDaysLabelText(daysBetween.toInt())
        // The same day count goes to the label and to reading_goal, so the two agree.
        mPlan?.setReadingGoal(daysBetween)
    }

    private fun showDatePicker() {
        // Leaves the selection unchanged when the fragment is detached, because the dialog needs a
        // context.
        if (context == null) return
        val value = TypedValue()
        val theme = activity?.theme
        theme?.resolveAttribute(R.attr.otAccentColor, value, true)

        mLabelNo.setTextColor(Color.WHITE)
        mLabelYes.setTextColor(value.data)
        mCheckNo.isChecked = false
        mCheckYes.isChecked = true

        val target = Calendar.getInstance()
        // The picker opens on the existing target date for a dated goal. Otherwise it opens on
        // today plus the plan's length, or tomorrow when there is no plan.
        if (mPlan?.goalType == 2) {
            val daysToGoal = mPlan?.getInt64AtColumnNamed("reading_goal")?.toInt() ?: 1
            target.add(Calendar.DAY_OF_YEAR, daysToGoal)
        } else {
            target.add(Calendar.DAY_OF_YEAR, mPlan?.totalDays ?: 1)
        }

        val year = target[Calendar.YEAR]
        val month = target[Calendar.MONTH]
        val day = target[Calendar.DAY_OF_MONTH]

        val dp = DatePickerDialog(
            requireContext(),
            this,
            year, month, day
        )

        // No picking previous days
        dp.datePicker.minDate = System.currentTimeMillis() - 2000
        // Adds a third button to the dialog with the reset label. Its clicks go to the dispatcher
        // built from this fragment and the dialog.
        dp.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            context?.getString(R.string.settings_reset),
            DialogClickDispatcher(this, dp, 0)
        )
        dp.show()
        // The date controls and Continue are shown at once, before a date is confirmed.
        mDaysLabel.visibility = View.VISIBLE
        mEditDate.visibility = View.VISIBLE
        mContinueButton.isEnabled = true
    }

    @Subscribe
    fun onEvent(event: ReadingPlanStarted) {
        // A started plan makes this screen leave the navigation stack.
        findNavController().popBackStack()
    }

    /**
     * Subscribe to event bus when fragment is created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with unregister in onDestroy, so events reach onEvent only between these two
        // lifecycle calls.
        EventBusRP.getDefault().register(this)
    }

    /**
     * Create the view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout
        val root = inflater.inflate(R.layout.fragment_rp_set_goal, container, false)

        // The background image
        val backgroundImage = root.findViewById<ImageView>(R.id.image_background)

        val backButton = root.findViewById<View>(R.id.back)
        mContinueButton = root.findViewById(R.id.continue_button)
        mLabelNo = root.findViewById(R.id.label_no)
        mLabelYes = root.findViewById(R.id.label_yes)
        mCheckNo = root.findViewById(R.id.check_no)
        mCheckYes = root.findViewById(R.id.check_yes)
        mButtonNo = root.findViewById(R.id.button_no)
        mButtonYes = root.findViewById(R.id.button_yes)
        mEditDate = root.findViewById(R.id.edit_date)
        mDaysLabel = root.findViewById(R.id.days_label)
        // Every lateinit view is bound here, before initButtonStates and any click handler reads
        // it.
        mProgressBar = root.findViewById(R.id.progress_bar)

        // Read the image url, plan and template from the bundle args
        mImageUrl = arguments?.getString("IMAGE_URL")
        // Missing ids default to -1, and ReadingPlanRecord.load receives that -1 as the plan id.
        mNewPlan = arguments?.getBoolean("NEW_PLAN") ?: true
        val planId = arguments?.getLong("PLAN_ID", -1) ?: -1
        mPlan = ReadingPlanRecord.load(planId)

        val templateId = arguments?.getLong("TEMPLATE_ID", -1) ?: -1

        // Set label states
        mDaysLabel.visibility = View.GONE
        mEditDate.visibility = View.GONE
        // Runs after mPlan is loaded, because the goal type and the stored goal columns come from
        // it.
        initButtonStates()

        // Load the template in the background
        GlobalScope.launch(Dispatchers.IO) {
            // Loading happens off the main thread. The fragment can therefore be shown, and
            // Continue pressed, before mTemplate is set.
            synchronized(mLock) {
                mTemplate = ReadingTemplate.loadById(templateId)

                if (mTemplate == null) {
                    // A missing template is only logged. The screen stays usable, but openPlan
                    // will not act.
                    CrashlyticsDelegate.log("Couldn't create existing reading template, templateId=$templateId")
                    CrashlyticsDelegate.logException(NullPointerException())
                }
            }
        }

        // Click Listeners
        backButton.setOnClickListener(
            ReadingPlanGoalClickListener(this, 0)
        )
        mButtonNo.setOnClickListener(
            ReadingPlanGoalClickListener(this, 1)
        )
        mButtonYes.setOnClickListener(
            ReadingPlanGoalClickListener(this, 2)
        )
        mContinueButton.setOnClickListener(
            ReadingPlanGoalClickListener(this, 3)
        )
        mEditDate.setOnClickListener(
            ReadingPlanGoalClickListener(this, 4)
        )

        // Each host activity type gets its own chrome changes. Any other host keeps its toolbar.
        if (activity is OTFragmentActivity) {
            (activity as OTFragmentActivity).let {
                it.hideToolbar()
                it.hideToolbarShadow()
            }
        } else if (activity is OTFragmentPopup) {
            // Popups hide the toolbar, force the dark theme and drop the container padding
            (activity as OTFragmentPopup).let {
                it.hideToolbar()
                it.hideToolbarShadow()
                it.forceDarkTheme()
                it.removeContainerPadding()
            }
        }

        // A listener on the root view.
        root.setOnClickListener(ClickRouter(15))

        // Load image and set progress bar to hidden
        loadBackgroundImage(mImageUrl ?: "", backgroundImage)
        mProgressBar.visibility = View.GONE

        return root
    }

    /**
     * The picker's zero-based month goes straight to setGoal, which expects the same numbering.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        setGoal(year, month, day)
        mEditDate.visibility = View.VISIBLE
    }

    /**
     * Unsubscribe to event bus when fragment is destroyed
     */
    override fun onDestroy() {
        EventBusRP.getDefault().unregister(this)

        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun onBackClicked(fragment: ReadingPlanSetGoalFragment, view: View) {
            // Leaves without saving, so in-memory changes to mPlan are not persisted by this path.
            fragment.findNavController().popBackStack()
        }

        @JvmStatic
        fun onNoClicked(fragment: ReadingPlanSetGoalFragment, view: View) {
            val value = TypedValue()
            val theme = fragment.activity?.theme
            theme?.resolveAttribute(R.attr.otAccentColor, value, true)

            fragment.mLabelNo.setTextColor(value.data)
            fragment.mLabelYes.setTextColor(Color.WHITE)
            fragment.mCheckNo.isChecked = true
            fragment.mCheckYes.isChecked = false
            fragment.mDaysLabel.visibility = View.GONE
            fragment.mEditDate.visibility = View.GONE
            fragment.mContinueButton.isEnabled = true

            // Only the goal type is written. reading_goal keeps whatever value it had.
            fragment.mPlan?.putInt64AtColumnNamed(
                "reading_goal_type",
                1L
            )
        }

        @JvmStatic
        fun onYesClicked(fragment: ReadingPlanSetGoalFragment, view: View) {
            val value = TypedValue()
            val theme = fragment.activity?.theme
            theme?.resolveAttribute(R.attr.otAccentColor, value, true)

            fragment.mLabelNo.setTextColor(Color.WHITE)
            fragment.mLabelYes.setTextColor(value.data)
            fragment.mCheckNo.isChecked = false
            fragment.mCheckYes.isChecked = true

            val target = Calendar.getInstance()
            // The default target is today plus the plan's length. For example, a totalDays of 30
            // makes setGoal compute 30 and store it as reading_goal.
            target.add(Calendar.DAY_OF_YEAR, fragment.mPlan?.totalDays ?: 1)

            val year = target[Calendar.YEAR]
            val month = target[Calendar.MONTH]
            val day = target[Calendar.DAY_OF_MONTH]

            fragment.setGoal(year, month, day)

            fragment.mDaysLabel.visibility = View.VISIBLE
            fragment.mEditDate.visibility = View.VISIBLE
            fragment.mContinueButton.isEnabled = true
        }

        @JvmStatic
        fun onSaveClicked(fragment: ReadingPlanSetGoalFragment, view: View) {
            fragment.mProgressBar.visibility = View.VISIBLE

            // Save runs on a background thread and the result callback updates the views. A
            // missing plan gives false.
            GenericAsyncTask.runAsync(object : AsyncRunnable<Boolean> {

                override fun run(): Boolean {
                    val result = fragment.mPlan?.Save()
                    return result ?: false
                }
            }, object : ResultRunnable<Boolean> {
                override fun run(result: Boolean) {
                    fragment.mProgressBar.visibility = View.GONE

                    // This branch depends only on mNewPlan, whatever value Save returned.
                    if (fragment.mNewPlan) {
                        fragment.continuePlanCreation()
                    } else {
                        EventBusRP.getDefault().post(ReadingPlansReloadEvent())
                        fragment.findNavController().popBackStack()
                    }
                }
            })
        }

        @JvmStatic
        fun onNoOpClicked(view: View?) {
        }

        @JvmStatic
        fun onEditDateClicked(fragment: ReadingPlanSetGoalFragment, view: View) {
            fragment.showDatePicker()
        }

        @JvmStatic
        fun onResetDateClicked(
            fragment: ReadingPlanSetGoalFragment,
            datePicker: DatePickerDialog,
            di: DialogInterface,
            i: Int
        ) {
            // The goal is reset before the dialog is dismissed.
            fragment.resetGoal()
            datePicker.dismiss()
        }
    }

    /**
     * Initialised when the fragment is constructed, so it exists before onCreateView's background
     * load uses it.
     */
    private val mLock = ReentrantLock()
}
