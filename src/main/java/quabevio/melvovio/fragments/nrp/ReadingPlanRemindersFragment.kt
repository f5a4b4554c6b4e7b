/*
 * Shows a list of a reading plan's reminder sessions, followed by one trailing entry, over a
 * blurred background image, and lets the user continue creating the plan. onCreateView reads the
 * arguments and loads the template and plan. It then loads the reminders on a background task,
 * builds the adapter in the result callback, and registers with EventBusRP; onDestroyView
 * unregisters. Bus events for added, removed and time-picked reminders update the adapter or pass
 * the time to the matching row view. On continue, the plan opens at once if the template is loaded
 * locally. Otherwise a download is requested and DownloadNotificationsListener waits for it.
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.adapters.RemindersAdapter
import quabevio.melvovio.fragments.nrp.data.Reminder
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlanCreated
import quabevio.melvovio.fragments.nrp.events.ReminderAdded
import quabevio.melvovio.fragments.nrp.events.ReminderRemoved
import quabevio.melvovio.fragments.nrp.events.TimePickedEvent
import quabevio.melvovio.fragments.nrp.loaders.CheckTemplateTask
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import quabevio.melvovio.tasks.ResultRunnable
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.application.otNotificationCenter
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import unnamed.ComparableObject
import unnamed.DownloadCompletionObserver
import unnamed.LongValue
import unnamed.OtString
import unnamed.ReaderCallbacks
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanObject
import unnamed.ReadingPlanReminder
import unnamed.ReadingTemplate

/**
 * Screen to add reminders for a plan
 */
class ReadingPlanRemindersFragment : Fragment(), ReadingPlanDaySelector.Callback {

    private lateinit var mImageBackgound: ImageView
    private lateinit var mSpinner: ProgressBar
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLayoutManager: LinearLayoutManager
    private var mAdapter: RemindersAdapter? = null
    /**
     * Holds -1 only when the fragment has no arguments. A missing key in a present Bundle reads as
     * 0.
     */
    private var mTemplateID: Long = -1
    /**
     * Null means no template was found locally for mTemplateID, which sends
     * continueReadingPlanCreation down the download path.
     */
    private var mTemplate: ReaderCallbacks? = null
    /**
     * The single CheckTemplateTask that may be running; openPlan cancels it before replacing it.
     */
    private var checkTemplate: CheckTemplateTask? = null
    /**
     * At most one listener is kept; a new one is created only after the previous one is cancelled.
     */
    private var mListener: DownloadNotificationsListener? = null
    private lateinit var mImageUrl: String
    private lateinit var mPlanName: String
    private lateinit var mPlan: ReadingPlanRecord

    /**
     * Reloads the whole reminder list from the plan instead of inserting the new item. The swap is
     * skipped while mAdapter is still null, before the first load has finished.
     */
    @Subscribe
    fun onEvent(event: ReminderAdded) {
        loadReminders(object : ResultRunnable<ArrayList<Reminder>> {
            override fun run(result: ArrayList<Reminder>) {
                mAdapter?.swapList(result)
            }
        })
    }

    /**
     * Skipped when fragmentManager is null, which happens when the fragment is not attached.
     */
    override fun showTimepicker(fragment: TimePickerFragment) {
        fragmentManager?.let { fragment.show(it, "timepicker") }
    }

    @Subscribe
    fun onEvent(event: TimePickedEvent) {
        // pos stays -1 when there is no adapter yet. -1 equals RecyclerView.NO_POSITION, so the
        // forwarding below is skipped in that case.
        var pos = -1
        mAdapter?.let {
            pos = it.findItemByReminderId(event.reminderId)
        }
        if (pos != RecyclerView.NO_POSITION) {
            val view: ReadingPlanDaySelector = mLayoutManager.findViewByPosition(pos) as ReadingPlanDaySelector
            view.handleTimePicked(event)
        }
    }

    /**
     * Removes the item by reminder id without reloading the list from the plan.
     */
    @Subscribe
    fun onEvent(event: ReminderRemoved) {
        mAdapter?.removeItem(event.reminderId)
    }

    /**
     * Registers itself for template install and download-failure notifications as soon as it is
     * constructed. It unregisters on a matching install, on any failure, or on cancel, and the
     * spinner is hidden each time.
     */
    inner class DownloadNotificationsListener : ComparableObject() {

        init {
            register()
        }

        private fun register() {
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION")
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION")
        }

        private fun unregister() {
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION")
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION")
            // Hiding the spinner here means every path that ends the wait also ends the progress
            // display.
            mSpinner.visibility = View.INVISIBLE
        }

        override fun HandleNotification(sender: ComparableObject,
                                        notificationName: String,
                                        notificationData: ComparableObject) {
            // Handling is moved to the UI thread. If the fragment has no activity, the
            // notification is dropped, and the super call with it.
            activity?.runOnUiThread {
                when {
                    notificationName.compareTo("TEMPLATE_INSTALL_COMPLETE_NOTIFICATION") == 0 -> {
                        // Only an install of this fragment's template id counts. Other ids leave
                        // the listener registered and the spinner visible.
                        asType(notificationData, LongValue::class.java)?.let { longValue ->
                            if (longValue.value == mTemplateID) {
                                mTemplate = ReadingTemplate.loadById(mTemplateID)
                                mTemplate?.let { template ->
                                    val plan = ReadingPlanRecord.create(OtString(mPlanName), template as ReadingPlanObject)!!
                                    openPlan(plan)
                                }
                                // Unregisters even when the template could not be loaded after the
                                // install.
                                unregister()
                            }
                        }
                    }
                    notificationName.compareTo("TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION") == 0 -> {
                        unregister()
                    }
                }

                super.HandleNotification(sender, notificationName, notificationData)
            }
        }

        fun cancel() {
            unregister()
        }
    }

    /**
     * The bus registration is made in onCreateView and removed in onDestroyView, matching the
     * lifetime of the view.
     */
    override fun onDestroyView() {
        // Matches the registration at the end of onCreateView, so bus events never reach a
        // fragment without a view.
        EventBusRP.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_rp_create_reminders, container, false)

        val btnContinue: View = rootView.findViewById(R.id.continue_button)
        val btnBack: View = rootView.findViewById(R.id.back)
        mImageBackgound = rootView.findViewById(R.id.image_background)
        mSpinner = rootView.findViewById(R.id.progress_bar)
        mRecyclerView = rootView.findViewById(R.id.recycler_view)

        mTemplateID = arguments?.getLong("TEMPLATE_ID") ?: -1
        // Must run before mPlanName is read, because getTemplateTitle reads mTemplate.
        mTemplate = ReadingTemplate.loadById(mTemplateID)
        // Without a title argument this reads the loaded template's title, or a default title if no
        // template was found for the id.
        mPlanName = arguments?.getString("TITLE_ID") ?: getTemplateTitle()
        mImageUrl = arguments?.getString("IMAGE_URL") ?: ""

        // Loads the plan whose reminders this screen lists. loadReminders reads mPlan on a worker
        // thread.
        mPlan = ReadingPlanRecord.load(arguments?.getLong("PLAN_ID") ?: -1)

        btnContinue.setOnClickListener { continueReadingPlanCreation() }
        btnBack.setOnClickListener { findNavController().popBackStack() }

        // The layout manager is set at once. The adapter arrives only when loadReminders
        // completes, so mAdapter stays null until then.
        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = mLayoutManager
        loadReminders(object : ResultRunnable<ArrayList<Reminder>> {
            override fun run(result: ArrayList<Reminder>) {
                mAdapter = RemindersAdapter(result, mPlan, this@ReadingPlanRemindersFragment)
                mRecyclerView.adapter = mAdapter
            }
        })

        loadBackgroundImage()

        // Hides the toolbar for both host types. Inside a popup it also forces the dark theme and
        // removes the container padding; other hosts are left unchanged.
        activity?.let { activity ->
            if (activity is OTFragmentActivity) {
                activity.hideToolbar()
                activity.hideToolbarShadow()
            } else if (activity is OTFragmentPopup) {
                activity.hideToolbar()
                activity.hideToolbarShadow()
                activity.forceDarkTheme()
                activity.removeContainerPadding()
            }
        }

        // Prevent onClick events from propagating to the fragment underneath
        rootView.setOnClickListener { ignoreClick(it) }

        // Registered last, after every lateinit field has been assigned, so handlers can use them.
        // mAdapter may still be null at this point.
        EventBusRP.getDefault().register(this)

        return rootView
    }

    private fun getTemplateTitle(): String {
        // Uses the title of the loaded template, falling back to "Reading Plan" when there is no
        // template or no title.
        return (mTemplate as ReadingTemplate?)?.getTitle()?.value ?: "Reading Plan"
    }

    private fun loadBackgroundImage() {
        // Held weakly so the pending blur request does not keep the view alive. If the view is
        // collected, the bitmap is dropped; a null bitmap clears the image.
        val wrImageBackground: WeakReference<ImageView> = WeakReference(mImageBackgound)
        context?.let {
            ReadingPlanBlurCache.getBlurredImageAsync(it, mImageUrl, object : ImageListener {
                override fun onLoadFinished(bitmap: Bitmap?) {
                    wrImageBackground.get()?.let { imageBackground ->
                        imageBackground.setImageBitmap(bitmap)
                    }
                }
            })
        }
    }

    /**
     * Builds the list on a background task and hands it to resultRunnable. Each plan session
     * becomes a type-0 Reminder, and one type-1 entry with no reminder is always appended last.
     * For example, 3 sessions give 4 items, with capacity sized for exactly that.
     */
    private fun loadReminders(resultRunnable: ResultRunnable<ArrayList<Reminder>>) {

        GenericAsyncTask.runAsync<ArrayList<Reminder>>(object : AsyncRunnable<ArrayList<Reminder>> {

            override fun run(): ArrayList<Reminder> {
                val results = mPlan.getSessions()
                val reminders = ArrayList<Reminder>(results.items.size + 1)
                for (ro in results) {
                    reminders.add(Reminder(0, ro as ReadingPlanReminder?))
                }
                reminders.add(Reminder(1, null))
                return reminders
            }

        }, resultRunnable)
    }

    private fun continueReadingPlanCreation() {
        // Logged on every tap, including taps that only start a download.
        AnalyticsDelegate.logEvent("daily_reading",
                "started_new_plan",
                AnalyticsParam("template_id", mTemplateID))
        // With the template present, ReadingPlanCreated is posted before the existing plan is
        // opened.
        mTemplate?.let {
            EventBusRP.getDefault().post(ReadingPlanCreated())
            openPlan(mPlan)
        } ?: run {
            // Cancelling first ensures repeated taps leave a single registration.
            mListener?.cancel()
            mListener = DownloadNotificationsListener()

            // The spinner stays visible until the listener unregisters.
            mSpinner.visibility = View.VISIBLE
            DownloadCompletionObserver.getInstance().requestDownload(mTemplateID)
        }
    }

    private fun openPlan(readingPlan: ReadingPlanRecord) {
        // Cancels any earlier check with interruption allowed. The new task gets only a weak
        // reference to this fragment.
        checkTemplate?.let {
            it.cancel(true)
        }
        checkTemplate = CheckTemplateTask(WeakReference(this))
        checkTemplate?.execute(readingPlan)
    }

    companion object {
        /**
         * Empty handler used as the root click listener so the root view consumes the click.
         */
        @JvmStatic
        fun ignoreClick(view: View?) {}
    }
}
