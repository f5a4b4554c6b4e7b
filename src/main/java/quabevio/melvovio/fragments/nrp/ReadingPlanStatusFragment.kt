/*
 * Shows a reading plan's status screen. It has a horizontal strip of days, the selected day's
 * assignments, a circular progress display and one continue button. Plan data comes from
 * ReadingPlanStatusViewModel.planLiveData, both through an observer and by a direct read at the
 * end of onViewCreated. populateReadingPlan fills both adapters, then runs a coroutine that clears
 * and restores the day selection, hides the spinner and starts the hero image. The progress
 * circles stay hidden until handleCircularProgress fades them in, after the images load or fail.
 * Day-selection and assignment callbacks from the adapters update the button text and progress
 * views again.
 */
package quabevio.melvovio.fragments.nrp

import android.content.DialogInterface
import unnamed.DialogClickDispatcher
import android.graphics.Bitmap
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.audio.views.CircularProgressBar
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.adapters.AssignmentsAdapter
import quabevio.melvovio.fragments.nrp.adapters.StatusAdapter
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.data.TemplateDetailsDataEvent
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog
import quabevio.melvovio.util.ActivityManager

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.DailyReadingManager
import unnamed.OtString
import unnamed.TemplateDay
import unnamed.SharedMarker
import unnamed.WebTextViewProvider
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanDayRecord

/**
 * The fragment is the view model's FragmentCallback and the callback of both adapters, which
 * receive this at construction. Their callbacks touch lateinit views that are assigned only in
 * onViewCreated.
 */
@StabilityInferred(parameters = 0)
class ReadingPlanStatusFragment : Fragment(),
    ReadingPlanStatusViewModel.FragmentCallback,
    StatusAdapter.Callback,
    AssignmentsAdapter.Callback {
    @StabilityInferred(parameters = 1)
    class ViewRelatedPlans

    /**
     * Assigned in onCreate. Any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ReadingPlanStatusViewModel

    /**
     * Holds the day list and the selected day. Its getNextIndex gives the adapter position used by
     * the return-to-today arrows and scroll.
     */
    private val mStatusAdapter = StatusAdapter(this)
    private val mAssignmentsAdapter = AssignmentsAdapter(this)

    private lateinit var mDaysRecylerView: RecyclerView
    private lateinit var mDaysLayoutManager: LinearLayoutManager
    private lateinit var mAssignmentsRecyclerView: RecyclerView

    /**
     * The progress views are made GONE or INVISIBLE in onViewCreated and become visible only in
     * showProgressCircle's onAnimationStart.
     */
    private lateinit var mProgressBackground: CircularProgressBar
    private lateinit var mProgressCircular: CircularProgressBar
    private lateinit var mCircularProgressBackground: ImageView
    /**
     * Draws the arc from the actual percent up to the estimated percent; see setCircularProgress.
     */
    private lateinit var mProgressBehind: CircularProgressBar
    private lateinit var mProgressPercent: TextView
    private lateinit var mPlanProgressText: TextView
    private lateinit var mReminders: View
    private lateinit var mBack: View
    private lateinit var mInfo: View
    private lateinit var mToolbarTitle: TextView
    private lateinit var mReturnToToday: TextView
    private lateinit var mHero: ImageView
    private lateinit var mBackground: ImageView
    private lateinit var mSpinner: View
    private lateinit var mContinue: Button
    private lateinit var mReturnToTodayContainer: View
    private lateinit var mDirectionBack: View
    private lateinit var mDirectionForward: View

    /**
     * Returns before binding any view when no activity is attached. Otherwise every lateinit view
     * is bound before observers, listeners and handleToolbar use them.
     */
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        val activity = activity ?: return
        mBack = rootView.findViewById(R.id.toolbar_back)
        mToolbarTitle = rootView.findViewById(R.id.toolbar_title)
        mReminders = rootView.findViewById(R.id.reminders)
        mInfo = rootView.findViewById(R.id.info)

        // Recyclerview Days
        mDaysRecylerView = rootView.findViewById(R.id.days_recycler_view)

        mAssignmentsRecyclerView = rootView.findViewById(R.id.assignments_recycler_view)

        // Progress
        mCircularProgressBackground = rootView.findViewById(R.id.circular_progress_background)
        mProgressBackground = rootView.findViewById(R.id.progress_background)
        mProgressCircular = rootView.findViewById(R.id.progress_circular)
        mProgressBehind = rootView.findViewById(R.id.progress_behind)
        mProgressPercent = rootView.findViewById(R.id.percent)
        mPlanProgressText = rootView.findViewById(R.id.plan_progress_text)
        mReturnToToday = rootView.findViewById(R.id.return_to_today)
        mReturnToTodayContainer = rootView.findViewById(R.id.return_to_today_container)
        mDirectionBack = rootView.findViewById(R.id.direction_back)
        mDirectionForward = rootView.findViewById(R.id.direction_forward)
        mHero = rootView.findViewById(R.id.featured_image)
        mHero.adjustViewBounds = true
        mBackground = rootView.findViewById(R.id.background_image)
        mSpinner = rootView.findViewById(R.id.progress)
        mContinue = rootView.findViewById(R.id.continue_reading_button)

        // Observed with the view's lifecycle owner, so updates stop when this view is destroyed.
        viewModel.planLiveData.observe(viewLifecycleOwner) { plan: ReadingPlan? ->
            plan?.let {
                populateReadingPlan(it)
            }
        }

        // This sets the label only when the plan has already loaded. For data that arrives later,
        // updateButtonText sets the same label.
        if (viewModel.planLiveData.value?.readingPlan?.isCompleted() == true) {
            mContinue.text = activity.getString(R.string.start_over)
        }

        mContinue.setOnClickListener {
            continueReading()
        }

        mDaysRecylerView.adapter = mStatusAdapter
        mDaysLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mDaysRecylerView.layoutManager = mDaysLayoutManager
        // Compares the next day's position with the visible range. With first = 5 and last = 9, a
        // next index of 3 shows the back arrow, 12 shows the forward arrow and 7 hides the
        // container. first counts only fully visible items and last counts partly visible ones.
        mDaysRecylerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val first = mDaysLayoutManager.findFirstCompletelyVisibleItemPosition()
                val last = mDaysLayoutManager.findLastVisibleItemPosition()
                val nextDay = mStatusAdapter.getNextIndex()
                // Both arrows are reset first, so at most one of them is visible after the when.
                mDirectionForward.visibility = View.INVISIBLE
                mDirectionBack.visibility = View.INVISIBLE
                when {
                    nextDay < first -> {
                        mReturnToTodayContainer.visibility = View.VISIBLE
                        mDirectionBack.visibility = View.VISIBLE
                    }
                    nextDay > last -> {
                        mReturnToTodayContainer.visibility = View.VISIBLE
                        mDirectionForward.visibility = View.VISIBLE
                    }
                    else -> mReturnToTodayContainer.visibility = View.INVISIBLE
                }
            }
        })

        mAssignmentsRecyclerView.layoutManager = LinearLayoutManager(context)
        mAssignmentsRecyclerView.adapter = mAssignmentsAdapter

        // Needs mToolbarTitle and mBack, which are bound above.
        handleToolbar()

        // Set Up Buttons
        mReminders.setOnClickListener {
            AnalyticsDelegate.logEvent("daily_reading_today_view", "tap_reminders")
            showReminders()
        }
        mInfo.setOnClickListener {
            val attrs = HashMap<String, String>()
            attrs.put("templateId", viewModel.templateId.toString())
            AnalyticsDelegate.logEvent("daily_reading_today_view", "tap_plan_info")
            // The analytics event is logged before this check, so a tap with no loaded plan is
            // logged but does not navigate.
            val readingPlan = viewModel.planLiveData.value?.readingPlan ?: return@setOnClickListener
            val bundle = Bundle()
            bundle.putLong("TEMPLATE_ID", viewModel.templateId)
            bundle.putLong("PLAN_ID", readingPlan.GetObjectId())
            findNavController().navigate(R.id.status_to_info, bundle)
        }

        // Animates the day strip to the same position the scroll listener compares against.
        mReturnToTodayContainer.setOnClickListener {
            mDaysRecylerView.smoothScrollToPosition(mStatusAdapter.getNextIndex())
        }

        // The spinner stays on until spinnerOff runs inside populateReadingPlan's coroutine.
        spinnerOn()

        // The circular background is INVISIBLE and keeps its layout space, while the other three
        // are GONE. showProgressCircle makes all four visible.
        mProgressBackground.visibility = View.GONE
        mProgressCircular.visibility = View.GONE
        mProgressPercent.visibility = View.GONE
        mCircularProgressBackground.visibility = View.INVISIBLE

        updateButtonText()
        // The observer above also delivers an existing value once the view lifecycle starts, so
        // populateReadingPlan can run twice for the same data.
        viewModel.planLiveData.value?.let {
            populateReadingPlan(it)
        }
    }

    /**
     * A completed plan only gets a confirmation dialog. Otherwise the first incomplete assignment
     * of the selected day is opened, in the audio player or the text reader. The method returns
     * silently when no day is selected or the day has no template day.
     */
    private fun continueReading() {
        activity?.let { activity ->
            viewModel.planLiveData.value?.readingPlan?.let { plan ->
                if (plan.isCompleted()) {
                    // A completed plan is restarted as a new plan with the same name and start
                    val value = TypedValue()
                    // Resolves the themed alert icon attribute to a resource id, following
                    // references because resolveRefs is true.
                    activity.theme.resolveAttribute(R.attr.otDialogAlertIcon, value, true)
                    val builder = AlertDialog.Builder(activity)
                        .setMessage(R.string.reset_plan_warning)
                        .setCancelable(true)
                        .setIcon(value.resourceId)
                        .setPositiveButton(R.string.about_ok, DialogClickDispatcher(this, plan, 1))
                        .setNegativeButton(R.string.cancel, null)
                    val alert = builder.create()
                    alert.show()
                    // Nothing else happens until the user confirms; Cancel just closes the dialog.
                    return
                }
                AnalyticsDelegate.logEvent("daily_reading_today_view", "tap_continue_reading")
                val planId = plan.GetObjectId()
                val selectedDay = mStatusAdapter.getSelectedDay() ?: return
                val day = selectedDay.day.templateDay ?: return
                // The cast assumes every templateDay is a TemplateDay, and a
                // ClassCastException is thrown otherwise. The same assumption is made in
                // updateButtonText and onReadingDaySelected.
                val nextAssignment = (day as TemplateDay).getFirstIncompleteAssignment(planId)
                val productId = plan.getInt64AtColumnNamed("preferred_product_id")
                val doc = otLibrary.getInstance().getDocument(productId)
                // Document type 2 is played in the audio player
                if (doc?.getDocumentType() == 2) {
                    // The audio path starts by plan and product id. nextAssignment is used only on
                    // the text path.
                    continueListening(planId, day, productId)
                } else {
                    val manager = DailyReadingManager.getInstance()
                    val viewProvider = WebTextViewProvider.getInstance()
                    // When the day has no incomplete assignment nothing is shown, but the activity
                    // still finishes below.
                    nextAssignment?.let {
                        manager.currentPlanId = planId
                        manager.showReadingButton(viewProvider, it)
                    }

                    activity.finish()
                }
            }
        }
    }

    /**
     * Uses the selected day index, else the next incomplete day index, else 0. It then fades the
     * circles in and jumps the strip to that day without animation.
     */
    private fun handleCircularProgress() {
        val dayIndex = viewModel.planLiveData.value?.selectedDayIndex
                ?: viewModel.planLiveData.value?.nextIncompleteDayIndex ?: 0

        showProgressCircle()
        mDaysRecylerView.scrollToPosition(dayIndex)
    }

    /**
     * The current activity is finished first, then the main activity from ActivityManager launches
     * the plan in the audio player.
     */
    private fun continueListening(planId: Long, day: TemplateDay, productId: Long) {
        activity?.finish()
        val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        AudioPlayerFragment.launchPlan(mainActivity, planId, productId, "reading_plan_status_fragment")
    }


    /**
     * Only OTFragmentActivity and OTFragmentPopup hosts have their toolbar hidden; the popup is
     * also forced dark and loses its container padding. Any other host is left unchanged.
     */
    private fun handleToolbar() {
        val fragmentActivity = activity
        if (fragmentActivity is OTFragmentActivity) {
            fragmentActivity.hideToolbar()
            fragmentActivity.hideToolbarShadow()
        } else if (fragmentActivity is OTFragmentPopup) {
            fragmentActivity.hideToolbar()
            fragmentActivity.hideToolbarShadow()
            fragmentActivity.forceDarkTheme()
            fragmentActivity.removeContainerPadding()
        }

        // Title
        val title = arguments?.getString("Title", getString(R.string.unknown))
                ?: getString(R.string.unknown)
        // The getString default covers a missing key, and the elvis covers missing arguments.
        // populateReadingPlan later replaces this text with the plan name.
        mToolbarTitle.text = title

        mBack.setOnClickListener {
            // Pops only while the fragment is attached and has a context.
            if(!isDetached && context != null)
                findNavController().popBackStack()
        }
    }

    /**
     * Without a context the blur is skipped and the circles are shown at once. Otherwise the
     * cache's callback goes to onBlurredImageLoaded.
     */
    private fun loadBlurredImage(url: String) {
        val ctx = context ?: return handleCircularProgress()
        ReadingPlanBlurCache.getBlurredImageAsync(
                ctx,
                url
        ) { bitmap -> onBlurredImageLoaded(bitmap) }
    }

    /**
     * A null bitmap leaves the background as it was, but the circles are still revealed.
     */
    fun onBlurredImageLoaded(bitmap: Bitmap?) {
            bitmap?.let {
                mBackground.setImageBitmap(it)
            }
            handleCircularProgress()
    }

    /**
     * A blank URL skips the hero and shows the circles directly. Otherwise Coil shows the
     * placeholder on start and again on error.
     */
    private fun populateHeroImage(url: String) {
        if (url.isBlank())
            return handleCircularProgress()

        context?.let { context ->
            val request = ImageRequest.Builder(context)
                .data(url)
                .placeholder(R.drawable.ic_rp_status_placeholder)
                .error(R.drawable.ic_rp_status_placeholder)
                .crossfade(false)
                .target(object : Target {
                    // The error drawable here is the placeholder set by .error above.
                    override fun onError(error: Drawable?) {
                        mHero.setImageDrawable(error)
                        handleCircularProgress()
                    }

                    override fun onStart(placeholder: Drawable?) {
                        mHero.setImageDrawable(placeholder)
                    }

                    override fun onSuccess(result: Drawable) {
                        mHero.setImageDrawable(result)
                        // Only a successful hero load starts the blur. A failed load or a blank
                        // URL reveals the progress circles without it.
                        loadBlurredImage(url)
                    }
                }).build()
            // The request is queued on Coil's image loader, and its result arrives through the
            // Target above.
            this.context?.let { Coil.imageLoader(it).enqueue(request) }
        }
    }

    /**
     * A completed plan gets an enabled start-over button. Otherwise the button shows the name of
     * the selected day's first incomplete assignment and is enabled, or is disabled when every
     * assignment is done.
     */
    private fun updateButtonText() {
        if(isDetached || context == null)
            return

        context?.let {
            if (viewModel.planLiveData.value?.readingPlan?.isCompleted() == true) {
                mContinue.setText(R.string.start_over)
                mContinue.isEnabled = true
                return
            }
            // The default label is set before the early returns below. When the selected day, plan
            // or template day is missing, the default label stays and the enabled state is
            // unchanged.
            mContinue.setText(R.string.rp_start_reading)
            val nextDay = mStatusAdapter.getSelectedDay() ?: return
            val plan = viewModel.planLiveData.value ?: return
            val readingPlan = plan.readingPlan ?: return
            val templateDay = nextDay.day.templateDay ?: return
            val nextAssignment = (templateDay as TemplateDay).getFirstIncompleteAssignment(readingPlan.GetObjectId())
            if (nextAssignment != null) {
                val title = viewModel.getNextAssignmentName(it, readingPlan, templateDay)
                mContinue.setText(title)
                mContinue.isEnabled = true
            } else {
                mContinue.isEnabled = false
            }
        }
    }

    /**
     * Loads a fresh record by id on the IO dispatcher. It posts ReadingPlanCompleted on the main
     * thread only when that record reports completion. lifecycleScope cancels the work if the
     * fragment is destroyed first.
     */
    private fun checkCompletedState(planId: Long) {
        lifecycleScope.launch(Dispatchers.IO) {
            val reloadPlan = ReadingPlanRecord.load(planId)
            withContext(Dispatchers.Main) {
                if (reloadPlan?.isCompleted() == true) {
                    EventBusRP.getDefault().post(ReadingPlanCompleted(planId))
                }
            }
        }
    }

    /**
     * Audio documents launch the player and return without finishing the activity. Text documents
     * are shown through DailyReadingManager, and then the activity finishes.
     */
    override fun onAssignmentClick(assignment: SharedMarker) {
        val readingPlan = viewModel.planLiveData.value?.readingPlan ?: return
        val productId = readingPlan.getInt64AtColumnNamed("preferred_product_id")
        val doc = otLibrary.getInstance().getDocument(productId)
        val isAudio = doc != null && doc.getDocumentType() == 2
        val planId = readingPlan.GetObjectId()
        if (isAudio) {
            val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
            AudioPlayerFragment.launchPlan(mainActivity, planId, productId, "reading_plan_status_fragment")
            return
        }
        val manager = DailyReadingManager.getInstance()
        val viewProvider = WebTextViewProvider.getInstance()
        // The plan id is set on the manager before the assignment is shown, in the same order as
        // continueReading.
        manager.currentPlanId = planId
        manager.showReadingButton(viewProvider, assignment)
        activity?.finish()
    }

    override fun onAssignmentCompleted(assignment: SharedMarker) {
        // If we just marked the last assignment complete, check whether the plan is completed.
        val readingPlan = viewModel.planLiveData.value?.readingPlan ?: return
        // The completion check runs in the background. The view updates below run at once with the
        // in-memory record.
        checkCompletedState(readingPlan.GetObjectId())
        updateProgressText(readingPlan)
        setProgressTextColor()
        // updateCircularProgress passes an estimate of 0, so the behind-schedule arc is cleared
        // until the next populateReadingPlan.
        updateCircularProgress(readingPlan)
        updatePercentText(readingPlan)
        mStatusAdapter.updateSelectedDay()
        updateButtonText()
    }

    /**
     * Same refresh as onAssignmentCompleted, without the completion check.
     */
    override fun onAssignmentUncompleted(assignment: SharedMarker) {
        val readingPlan = viewModel.planLiveData.value?.readingPlan ?: return
        updateProgressText(readingPlan)
        setProgressTextColor()
        updateCircularProgress(readingPlan)
        updatePercentText(readingPlan)
        mStatusAdapter.updateSelectedDay()
        updateButtonText()
    }

    /**
     * Does nothing when planData has no readingPlan, and then the spinner stays on. The days are
     * swapped in before setPlan and updateCurrentDayId run on them.
     */
    private fun populateReadingPlan(planData: ReadingPlan) {
        planData.readingPlan?.let { plan ->
            mAssignmentsAdapter.plan = plan
            // Prefers the day the user last picked over the first incomplete day. If neither
            // exists, no day is selected.
            val dayToSelect = viewModel.lastSelectedDay ?: planData.nextIncompleteDay
            mStatusAdapter.swapList(planData.days)
            mStatusAdapter.setPlan(plan)
            mStatusAdapter.updateCurrentDayId()
            // The initial circle uses the view model's percentComplete and percentEstimated. Later
            // assignment changes use updateCircularProgress instead.
            setCircularProgress(planData.percentComplete, planData.percentEstimated)
            updatePercentText(plan)
            mStatusAdapter.setFeaturedImage(planData.featuredImage)
            updateProgressText(planData.readingPlan)
            setProgressTextColor()
            // The plan name replaces the title taken from the arguments in handleToolbar.
            mToolbarTitle.text = planData.planName
            // GlobalScope is not cancelled with the fragment. clearSelected runs on the IO
            // dispatcher, and the rest resumes on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    mStatusAdapter.clearSelected()
                }

                // Protect against switching out of the fragment before the close operation is complete.
                if (isDetached || context == null)
                   return@launch

                // The selection is restored only after clearSelected has finished, so the clear
                // cannot wipe the restored selection. With no day to select, none is restored.
                if (dayToSelect != null) {
                    // onReadingDaySelected fills the assignment list and calls updateButtonText,
                    // so the else branch needs only the button update.
                    mStatusAdapter.updateSelectedDay(planData.selectedDayIndex)
                    onReadingDaySelected(dayToSelect)
                } else {
                    updateButtonText()
                }
                spinnerOff()
                // With no hero URL, the circles are shown at once instead of after the image
                // loads.
                viewModel.heroUrl?.let { populateHeroImage(it) } ?: handleCircularProgress()
            }
        }
    }

    override fun onDataLoaded(event: TemplateDetailsDataEvent) {
        context?.let {
            // Bundle.getLong returns 0 for a missing key, so -1 is used only when there are no
            // arguments at all.
            val id = arguments?.getLong("PLAN_ID") ?: -1L
            viewModel.refresh(it, id)
        } ?: return
    }

    override fun onNewReturnText(text: String) {
        mReturnToToday.text = text
    }

    /**
     * The view model keeps the day even when the day has no template day or assignments, and
     * populateReadingPlan restores it from there. Each assignment is copied by index and cast to
     * SharedMarker.
     */
    override fun onReadingDaySelected(day: ReadingPlanDayRecord) {
        viewModel.lastSelectedDay = day
        val dayData = day.templateDay ?: return
        val assignments = (dayData as TemplateDay).getAssignments() ?: return
        val assignmentList: ArrayList<SharedMarker> = ArrayList()

        for (index in 0 until assignments.items.size) {
            assignmentList.add(assignments.get(index) as SharedMarker)
        }

        mAssignmentsAdapter.swapList(assignmentList)
        updateButtonText()
    }

    override fun showPlanCompleteDialog(planId: Long) {
        context?.let{
            ReadingPlanCompleteDialog.launch(it, planId, false)
        }
    }

    override fun pop() {
        findNavController().popBackStack()
    }

    /**
     * categoryTitle is passed as it is. putString also accepts null.
     */
    override fun onViewRelatedPlans() {
        val title = viewModel.categoryTitle
        val bundle = Bundle().apply { putString("TEMPLATE_TITLE", title) }
        findNavController().navigate(R.id.status_to_list, bundle)
    }

    /**
     * Gives the same alpha to all four progress views, from 0 to 1 as the animator runs.
     */
    fun onProgressAnimationUpdate(animation: ValueAnimator) {
                val s = animation.animatedValue as Float
                mProgressBackground.alpha = s
                mProgressCircular.alpha = s
                mProgressPercent.alpha = s
                mCircularProgressBackground.alpha = s
    }

    /**
     * A single 200 ms fade. Visibility is switched on in onAnimationStart, so the views appear
     * starting at alpha 0, not at full opacity.
     */
    private fun showProgressCircle() {
        // Animate the progress circles in
        val fader = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            addUpdateListener { onProgressAnimationUpdate(it) }
        }

        val set = AnimatorSet().apply {
            playTogether(fader)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {
                    mProgressBackground.visibility = View.VISIBLE
                    mProgressCircular.visibility = View.VISIBLE
                    mProgressPercent.visibility = View.VISIBLE
                    mCircularProgressBackground.visibility = View.VISIBLE
                }
            })
        }
        set.start()
    }

    private fun updateCircularProgress(readingPlan: ReadingPlanRecord) {
        // The percent is completed days times 100 divided by total days. For example, 15 of 30
        // days gives 50.
        setCircularProgress((readingPlan.countCompletedDays() * 100 / readingPlan.getTotalDays()).toInt(), 0)
    }

    /**
     * With actual 40 and estimated 55, the behind arc starts at 40 and covers 15. With estimated
     * 30, the negative gap is clamped to 0 and no behind arc shows.
     */
    private fun setCircularProgress(actual: Int, estimated: Int) {
        // The behind-schedule arc covers the gap between estimated and actual progress
        var estimate = estimated - actual
        if (estimate < 0) {
            estimate = 0
        }
        mProgressCircular.progress = actual
        mProgressBehind.setStartPercent(actual.toFloat())
        mProgressBehind.progress = estimate
    }

    private fun setProgressTextColor() {
        val temp = viewModel.planLiveData.value?.readingPlan ?: return
        val daysProgress = temp.getBehindAhead()
        val context = context ?: return
        if(!isDetached) {
            // Index 0 from getBehindAhead selects the dailyreading_behind_schedule color. Any
            // other index uses white.
            val finalColor = if (daysProgress.index == 0) context.resources.getColor(R.color.dailyreading_behind_schedule, context.theme) else Color.WHITE
            mPlanProgressText.setTextColor(finalColor)
        }
    }

    /**
     * The plan may be null here; it is passed on to the view model's getDaysCompleteString as it
     * is.
     */
    private fun updateProgressText(plan: ReadingPlanRecord?) {
        val c = context ?: return
        val p = viewModel.getDaysCompleteString(c, plan)
        mPlanProgressText.text = p
    }

    private fun updatePercentText(plan: ReadingPlanRecord) {
        // The percent label comes from NrpUtil.calculatePercentComplete, separately from the value
        // given to the circle.
        mProgressPercent.text = "${NrpUtil.calculatePercentComplete(plan)}%"
    }

    /**
     * Does nothing without a context or a loaded plan. With notifications disabled, it opens the
     * enable-notifications screen. With them enabled, it opens reminders whether or not a channel
     * with id READING_PLANS_CHANNEL_ID (compared case-insensitively) exists. A null channel list
     * stops it without navigating.
     */
    private fun showReminders() {
        context?.let { context ->
            val plan = viewModel.planLiveData.value?.readingPlan ?: return

            val args = Bundle()
            args.putLong("TEMPLATE_ID", viewModel.templateId)
            args.putLong("PLAN_ID", plan.GetObjectId())
            args.putString("IMAGE_URL", viewModel.heroUrl)

            val notificationCompat = NotificationManagerCompat.from(context)
            if (notificationCompat.areNotificationsEnabled()) {
                val activity = activity ?: return
                val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channels = manager.notificationChannels ?: return
                for (channel in channels) {
                    if (channel.id.equals("READING_PLANS_CHANNEL_ID", true)) {
                        val id = if (notificationCompat.areNotificationsEnabled()) R.id.status_to_reminders else  R.id.status_to_enable_notifications
                        findNavController().navigate(id, args)
                        return
                    }
                }
                findNavController().navigate(R.id.status_to_reminders, args)
            } else {
                findNavController().navigate(R.id.status_to_enable_notifications, args)
            }
        }
    }

    private fun spinnerOff() {
        mSpinner.visibility = View.GONE
    }

    private fun spinnerOn() {
        mSpinner.visibility = View.VISIBLE
    }

    /**
     * Inflates without attaching; the container only supplies layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.nux_reading_plan_status, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null only without arguments, and then -1 is used; a missing key gives 0.
        val templateId = arguments?.getLong("TEMPLATE_ID")
        viewModel = ViewModelProviders.of(this).get(ReadingPlanStatusViewModel::class.java)
        // The fragment is passed to the view model as its callback before load is called.
        viewModel.onCreate(this, templateId ?: -1)
        viewModel.load()
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, while the fragment is still a valid callback target.
        viewModel.onDestroy()
        super.onDestroy()
    }

    override fun refreshStatus() {
        // Rebinds every day item, not just the changed ones.
        mStatusAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * The restart prompt's OK (DialogClickDispatcher kind 1).
         */
        @JvmStatic
        fun onRestartConfirmed(fragment: ReadingPlanStatusFragment, plan: ReadingPlanRecord, dialog: DialogInterface, which: Int) {
            // Without a context, nothing is deleted or created.
            val ctx = fragment.context ?: return
            // The template and name are read before deleteReadingPlan, because the old plan
            // record is not read again after deletion. The new plan reuses the old
            // name and template.
            val start = plan.getTemplate()
            val name = OtString(plan.getStringAtColumnNamed("name"))
            DailyReadingManager.getInstance().deleteReadingPlan(plan)
            val newPlan = ReadingPlanRecord.create(name, start)
            // The spinner is turned on again. populateReadingPlan turns it off once the refreshed
            // plan data arrives.
            fragment.spinnerOn()
            fragment.viewModel.refresh(ctx, newPlan.GetObjectId())
        }
    }
}
