/*
 * Shows the user's unfinished reading plans as a horizontal paged list or a vertical list, and
 * rebuilds that list whenever the FeaturedTemplatesData observable notifies this fragment. Adapter
 * callbacks send a tapped plan to goal editing, the schedule screen, the reader or the audio
 * player. When the plan's template product is not among the downloaded products, they first show a
 * download dialog instead. A DownloadProgressListener, rebuilt with each view, reports download
 * results, and a toast appears only for the id of the last download request. The
 * horizontal-or-vertical choice is saved through NrpUtil and read back by initToggles, reloaded
 * and refreshMyPlansAdapter, while a Handler-posted runnable keeps moving the featured pager until
 * the view is destroyed.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.nrp.adapters.MyPlansAdapter
import quabevio.melvovio.fragments.nrp.data.CurrentPlan
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.data.UserReadingPlansData
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.infinitePager.InfiniteViewPager
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import java.util.Locale
import java.util.Observable
import java.util.Observer
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.CalendarDate
import unnamed.DailyReadingManager
import unnamed.DownloadCompletionObserver
import unnamed.DownloadManager2
import unnamed.ReadingPlanRecord
import unnamed.StateMarker
import unnamed.TemplateDay
import unnamed.WebTextViewProvider

class MyPlansFragment : Fragment(), MyPlansAdapter.Callback, Observer, DownloadProgressListener.Callback {
    private lateinit var mListToggle: View
    var navController: NavController? = null
    private lateinit var mIndicator: IndefinitePagerIndicator
    private lateinit var mPagingToggle: View
    private var mMyPlansAdapter: MyPlansAdapter? = null
    private lateinit var mMyPlansRecyclerView: RecyclerView
    private lateinit var mMyPlansContainer: ViewGroup
    /**
     * Unfinished plans from the latest reload; it stays null until the first FeaturedTemplatesData
     * notification, so refreshMyPlansAdapter does nothing before then.
     */
    private var mCurrentPlans: MutableList<CurrentPlan>? = null
    /**
     * Product or template id of the last download started from the dialog; -1 matches no id, so
     * until a download starts, finish and failure callbacks show no toast.
     */
    private var mCurrentDownloadID = -1L
    private lateinit var mProgressListener: DownloadProgressListener
    private var mProgressBridge: OTBridgeObject? = null

    private var mViewPager: InfiniteViewPager? = null
    /**
     * Bound to the main looper, so the swipe runnable always runs on the UI thread; onViewCreated
     * and onPageScrolled schedule it, and onDestroyView removes it.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    // Advances the pager every few seconds and reschedules itself
    internal val mSwipeRunnable = object : Runnable {
        override fun run() {
            mViewPager!!.currentItem = 4
            mHandler.postDelayed(this, 4000)
        }
    }
    /**
     * Stays -1 until onCreate records the starting orientation; onConfigurationChanged acts only
     * once a real value is stored.
     */
    private var prevOrientation = -1

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a real change of orientation leads to re-padding; the new value is stored so that a
        // repeat of the same orientation is ignored.
        if (prevOrientation!= -1 && prevOrientation != newConfig.orientation) {
            prevOrientation = newConfig.orientation
            //change pager padding on orientation change
            view?.addOnLayoutChangeListener(object:View.OnLayoutChangeListener{
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Horizontal margin of 103 dp per side, 206 dp in total, which is subtracted
                    // from the width before the remainder is split across both sides.
                    val marginValue = 103f * 2
                    // For example, with a measured width of 1080 px and a converted margin of 618
                    // px, each side gets (1080 - 618) / 2 = 231 px; a missing view counts as width
                    // 0.
                    val padding = ((view?.measuredWidth?:0) - UIUtils.convertDpToPixels(marginValue).toInt()) / 2
                    mViewPager!!.setPadding(padding, 0, padding, 0)
                    mViewPager!!.invalidate()
                    // The listener removes itself, so padding is computed once, from the first
                    // layout after rotation, when the new width is measured.
                    view?.removeOnLayoutChangeListener(this)
                }
            })
        }
    }

    /**
     * Opens goal setup for an existing plan; NEW_PLAN false tells the destination the plan already
     * exists, and a null item or null navController does nothing.
     */
    override fun onCreateGoal(item: CurrentPlan?) {
        item?.let {
            val bundle = Bundle()
            bundle.putLong("PLAN_ID", it.plan.GetObjectId())
            bundle.putLong("TEMPLATE_ID", it.plan.getInt64AtColumnNamed("reading_template_id"))
            bundle.putString("IMAGE_URL", it.coverUrl)
            bundle.putBoolean("NEW_PLAN", false)
            navController?.navigate(R.id.featured_to_goal, bundle)
        }
    }

    override fun onViewScheduleClicked(item: CurrentPlan?) {
        item?.let {
            AnalyticsDelegate.logEvent(
                "daily_reading",
                "tap_view_plan_schedule",
                AnalyticsParam("template_id", it.plan.getInt64AtColumnNamed("reading_template_id"))
            )
            // The schedule opens only when the manager holds at least one reading plan; otherwise
            // the tap is logged and nothing else happens.
            val readingPlans = DailyReadingManager.getInstance().readingPlans
            if (readingPlans != null && readingPlans.items.size >= 1) {
                // The plan is reloaded by object id to read its template_product_id, and a missing
                // template sends the user to the download dialog instead of the schedule.
                val plan = ReadingPlanRecord.load(it.plan.GetObjectId())!!
                val templateId = plan.getInt64AtColumnNamed("template_product_id")
                if (!isInstalled(templateId)) {
                    download(it.plan)
                    return
                }
                val bundle = Bundle()
                // Only on tablets is WindowID set, to 2, in the bundle.
                if (UIUtils.isTablet()) {
                    bundle.putInt("WindowID", 2)
                }
                bundle.putLong("PLAN_ID", plan.GetObjectId())
                bundle.putLong("TEMPLATE_ID", plan.getInt64AtColumnNamed("reading_template_id"))
                bundle.putString("Title", plan.getStringAtColumnNamed("name").value)
                navController?.navigate(R.id.featured_to_status, bundle)
            }
        }
    }

    /**
     * Continues the plan at its first incomplete assignment; it returns silently if the record
     * cannot be loaded, no next day exists or every assignment is done.
     */
    override fun onContinueReadingClicked(item: CurrentPlan?) {
        item?.let {
            val planId = it.plan.GetObjectId()
            val plan: ReadingPlanRecord = ReadingPlanRecord.load(planId) ?: return
            val templateId = plan.getInt64AtColumnNamed("template_product_id")
            if (!isInstalled(templateId)) {
                download(item.plan)
                return
            }
            val nextDay = plan.findNextReadingDay() ?: return
            val firstAssignment =
                (nextDay as TemplateDay).getFirstIncompleteAssignment(item.plan.GetObjectId())
            if(firstAssignment!=null) {
                //check if reading has audio, if so, go to audio player
                val documentId = item.plan.getInt64AtColumnNamed("preferred_product_id")
                val document = otLibrary.getInstance().getDocument(documentId)
                // A preferred document of type 2 is handled by the audio player route. If the
                // preview file cannot be opened, an error toast is shown and the reader is not
                // opened either.
                if (document != null && document.documentType == 2) {
                    if (otLibrary.getInstance().openPreviewFile(documentId) != null) {
                        continueListening(planId, nextDay)
                    } else {
                        Toast.makeText(context, R.string.error_an_unknown_err_occurred, Toast.LENGTH_LONG).show()
                    }
                    return
                }

                // For the text reader, the toolbar and study bar are closed, the plan is made
                // current in DailyReadingManager, the reading button is shown for the assignment,
                // and then this activity is finished.
                UXEventBus.getDefault().post(MainToolbarRepo.Companion.CloseToolbarAndStudyBar())
                val dailyReadingManager = DailyReadingManager.getInstance()
                val textViewProvider = WebTextViewProvider.getInstance()
                dailyReadingManager.currentPlanId = item.plan.GetObjectId()
                dailyReadingManager.showReadingButton(
                    textViewProvider,
                    firstAssignment
                )
                activity?.finish()
            }
        }
    }

    /**
     * Progress, start, file-count, play-ready and install events from the listener are not used by
     * this screen.
     */
    override fun updateDownloadProgress(productId: Long, progressPercent: Int) {}

    override fun downloadStarted(productId: Long) {}

    override fun downloadFinished(downloadedId: Long) {
        // Only the download started from this fragment's dialog produces a toast; other products
        // finishing in the background are ignored.
        if (downloadedId == mCurrentDownloadID) {
            Toast.makeText(
                requireContext(),
                requireContext().resources.getString(R.string.main_app_downloads_finished),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun downloadFailed(productId: Long) {
        if (productId == mCurrentDownloadID) {
            Toast.makeText(
                requireContext(),
                requireContext().resources.getString(R.string.download_failed),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun downloadFilesCountChanged() {}

    override fun readyToPlay(productId: Long) {}

    override fun installFinished(productId: Long) {}

    /**
     * Notifications from any other Observable are ignored; only FeaturedTemplatesData triggers a
     * rebuild of the plan list.
     */
    override fun update(observable: Observable?, arg: Any?) {
        if(observable is FeaturedTemplatesData){
            reloaded(observable)
        }
    }

    override fun removeItem(productId: Long) { }

    override fun updateItem(productId: Long) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds prevOrientation so that onConfigurationChanged can tell a real rotation from the
        // first configuration.
        prevOrientation = resources.configuration.orientation
        // Observing starts in onCreate and stops in onDestroy, so notifications can arrive while
        // no view exists; reloaded then works on view fields set by onViewCreated.
        FeaturedTemplatesData.addObserver(this)
    }

    override fun onDestroy() {
        // Releases the listener created by the last onCreateView; earlier listeners were already
        // unregistered when the view was rebuilt.
        mProgressListener.unregisterForNotifications()
        mProgressBridge = null
        EventBusRP.getDefault().unregister(this)
        FeaturedTemplatesData.deleteObserver(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Stops the auto-advance loop so that it does not keep touching the pager after the view
        // is gone.
        mHandler.removeCallbacks(mSwipeRunnable)
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The listener and bridge are rebuilt each time the view is created. The previous listener
        // is unregistered first, and the last one is released in onDestroy.
        if (::mProgressListener.isInitialized) {
            mProgressListener.unregisterForNotifications()
        }
        mProgressListener = DownloadProgressListener(this)
        mProgressBridge = OTBridgeObject(mProgressListener)
        mProgressListener.setCoreBridge(mProgressBridge)
        mProgressListener.registerForNotifications()
        val view = inflater.inflate(R.layout.fragment_my_plans, container, false)
        // The pager comes from its own layout with attachToRoot false, so it is not part of the
        // returned view hierarchy.
        mViewPager = inflater.inflate(R.layout.nux_readingplans_featured_pager, container, false) as InfiniteViewPager
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a context no field is bound and the toggles, pager listener and adapter are left
        // unset.
        val context = context ?: return
        mIndicator = view.findViewById(R.id.recyclerview_pager_indicator)
        mListToggle = view.findViewById(R.id.list_toggle)
        mPagingToggle = view.findViewById(R.id.paging_toggle)
        mMyPlansRecyclerView = view.findViewById(R.id.my_plans_recycler_view)
        mMyPlansContainer = view.findViewById(R.id.current_plans_container)
        // The click handlers live in the companion and receive the fragment explicitly, so they
        // change this instance's views and adapter.
        mListToggle.setOnClickListener { onListModeSelected(context, this, it) }
        mPagingToggle.setOnClickListener { onGridModeSelected(context, this, it) }
        view.addOnLayoutChangeListener(object:View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                val marginValue = 103f * 2
                // Same margin arithmetic as in onConfigurationChanged, applied once after the
                // first layout gives the root view a measured width.
                val padding = (view.measuredWidth - UIUtils.convertDpToPixels(marginValue).toInt()) / 2
                mViewPager!!.setPadding(padding, 0, padding, 0)
                mViewPager!!.invalidate()
                view.removeOnLayoutChangeListener(this)
            }
        })
        mViewPager!!.setOnInfinitePageChangeListener(object :
            InfiniteViewPager.OnInfinitePageChangeListener {
            override fun onPageScrolled(position: Any, positionOffset: Float, positionOffsetPixels: Int) {
                // Any scroll, including one the runnable itself causes, restarts the 4-second
                // countdown, so the next advance always comes 4 seconds after the last movement.
                mHandler.removeCallbacks(mSwipeRunnable)
                mHandler.postDelayed(mSwipeRunnable, 4000)
            }

            override fun onPageSelected(position: Any) {
                // Empty block
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Empty block
            }
        })

        initToggles()
        // Stored in the companion, so this width is shared by all instances and used whenever a
        // single plan is shown horizontally.
        mPlanItemWidth =
            context.resources.getDimensionPixelSize(R.dimen.my_plans_width)
        mMyPlansAdapter = MyPlansAdapter(this)
        mHandler.postDelayed(mSwipeRunnable, 4000)
        // Hidden until reloaded finds at least one unfinished plan.
        mMyPlansContainer.visibility = View.GONE
    }

    private fun reloaded(data: FeaturedTemplatesData) {
        val myPlans = data.myPlans ?: return

        val activeUserPlans = mutableListOf<UserReadingPlansData>()

        // Completed plans are dropped here, and the size of this filtered list decides the
        // single-plan width below.
        for(plan in myPlans){
            if(!plan.plan.isCompleted){
                activeUserPlans.add(plan)
            }
        }

        val currentPlans = getCurrentPlans(activeUserPlans)
        mCurrentPlans = currentPlans

        if (currentPlans.isNotEmpty()) {
            mMyPlansContainer.visibility = View.VISIBLE
            refreshMyPlansAdapter()
            val layoutParams =
                mMyPlansRecyclerView.layoutParams as LinearLayout.LayoutParams
            // One plan in horizontal mode (type 0) gets the fixed item width; vertical mode or
            // several plans fill the parent width.
            if (activeUserPlans.size == 1) {
                if (NrpUtil.featuredListType(requireContext()) == 0) {
                    layoutParams.width = mPlanItemWidth
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT // match parent
                }
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT // match parent
            }
            mMyPlansRecyclerView.layoutParams = layoutParams
        } else {
            mMyPlansContainer.visibility = View.GONE
        }
    }

    private fun getCurrentPlans(myPlans: MutableList<UserReadingPlansData>): MutableList<CurrentPlan> {
        val currentPlans = mutableListOf<CurrentPlan>()
        for (myPlan in myPlans) {
            // The plan's reading_template_id fills the %d in the cover URL template, formatted
            // with the device's default locale.
            val coverUrl = java.lang.String.format(
                Locale.getDefault(),
                NUX_COVER_URL,
                myPlan.plan.getInt64AtColumnNamed("reading_template_id")
            )

            val nextAssignmentName = getNextAssignmentName(
                myPlan.plan,
                myPlan.plan.findNextReadingDay()
            )
            val productId = myPlan.plan.getInt64AtColumnNamed("preferred_product_id")
            val document = otLibrary.getInstance().getDocument(productId)
            val hasAudio = document != null && document.documentType == 2

            // Progress from getProgress is multiplied by 100 and truncated by toInt, so 0.375
            // becomes 37; the null argument is passed through to CurrentPlan unchanged.
            val planItem = CurrentPlan(
                myPlan.plan,
                coverUrl,
                null,
                NrpUtil.calculatePercentComplete(myPlan.plan),
                (myPlan.plan.getProgress(CalendarDate()).toFloat() * 100).toInt(),
                myPlan.plan.getStringAtColumnNamed("name").value,
                nextAssignmentName,
                NrpUtil.calculateDaysBehind(myPlan.plan),
                hasAudio
            )
            // Completed plans are skipped here as well, so any completed plan is left out even if
            // the caller passed it in.
            if (!myPlan.plan.isCompleted){
                currentPlans.add(planItem)
            }
        }
        return currentPlans
    }

    private fun getNextAssignmentName(
        plan: ReadingPlanRecord,
        day: StateMarker?
    ): String {
        // An empty name is returned when the fragment has no context, is detached, or the plan has
        // no next day, because getString needs an attached fragment.
        if (context == null || isDetached || day == null) {
            return ""
        }

        val assignment = (day as TemplateDay).getFirstIncompleteAssignment(plan.GetObjectId())
        assignment?.let {
            val templateId = plan.getInt64AtColumnNamed("preferred_product_id")
            val document = otLibrary.getInstance().getDocument(templateId)

            val nextReading = getString(R.string.next_reading)
            val readingText = it.getReferenceText(false)

            // For a type-2 document the text becomes "next reading: reference • minutes". The
            // remaining duration in milliseconds is divided by 60000 and rounded up, so 150000 ms
            // becomes 2.5 and then 3 minutes.
            if (document != null && document.documentType == 2) {
                return String.format(
                    "%s: %s %s",
                    nextReading,
                    readingText,
                    String.format(
                        "\u2022 %s",
                        String.format(
                            getString(R.string.minutes_formatted),
                            ceil(NrpUtil.incompleteDayDuration(plan, day) / 60000.0).toLong()
                        )
                    )
                )
            }
            else{
                return String.format("%s: %s", nextReading, readingText)
            }
        }
        // Also reached when the day has no incomplete assignment.
        return ""
    }

    private fun continueListening(planId: Long, day: StateMarker?) {
        // The activity is finished before the player starts; the player is launched through the
        // main activity found by ActivityManager, not through this fragment.
        activity?.finish()
        val plan = ReadingPlanRecord.load(planId)
        val manager = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        // The preferred product id serves as the audio id, the same id that
        // onContinueReadingClicked opened as a preview.
        val audioId = plan.getInt64AtColumnNamed("preferred_product_id")
        AudioPlayerFragment.launchPlan(
            manager!!,
            planId,
            audioId,
            "my_plans"
        )
    }

    private fun initToggles() {
        val toggleStatus = NrpUtil.featuredListType(
            requireContext()
        )
        // Type 0 (horizontal) shows the list toggle as the way out, and any other value shows the
        // paging toggle.
        if (toggleStatus == 0) {
            mPagingToggle.visibility = View.GONE
            mListToggle.visibility = View.VISIBLE
        } else {
            mListToggle.visibility = View.GONE
            mPagingToggle.visibility = View.VISIBLE
        }
    }

    private fun download(readingPlan: ReadingPlanRecord?) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(requireContext().resources.getString(R.string.dayr_missing_reading_template_02))
        // Both ids are read before the dialog opens; a null plan throws here, before any dialog is
        // shown.
        val templateId = readingPlan?.getInt64AtColumnNamed("reading_template_id")!!
        val templateProductId = readingPlan?.getInt64AtColumnNamed("template_product_id")!!
        builder.setPositiveButton(
            requireContext().resources.getString(R.string.download)
        ) { dialog, _ ->
            dialog.dismiss()
            // A positive template product id is downloaded as a product. Otherwise the template id
            // goes to DownloadCompletionObserver. Both calls run on the IO dispatcher, and the id
            // is stored for the toast check.
            if (templateProductId > 0) {
                Toast.makeText(requireContext(), requireContext().resources.getString(
                    R.string.downloading),Toast.LENGTH_LONG
                ).show()

                GlobalScope.launch (Dispatchers.IO){
                    DownloadManager2.getInstance().downloadProduct(templateProductId, true)
                    mCurrentDownloadID = templateProductId
                }
            } else {
                GlobalScope.launch (Dispatchers.IO){
                    DownloadCompletionObserver.getInstance().requestDownload(templateId)
                    mCurrentDownloadID = templateId
                }
            }
        }
        builder.setNegativeButton(
            requireContext().resources.getString(R.string.not_now)
        ) { dialog: DialogInterface, i -> onDialogDismissed(dialog, i) }
        val alert = builder.create()
        alert.show()
    }

    private fun isInstalled(_id: Long): Boolean {
        // Id 0 counts as installed, so plans without a template product go straight to their
        // destination.
        if (_id == 0L) {
            return true
        }
        // Linear search of the downloaded product ids; for example, 42 is installed only if 42
        // appears in that list.
        return otLibrary.getInstance().downloadedProductIds.any {
            it == _id
        }
    }

    private fun refreshMyPlansAdapter() {
        // Returns early with no context or before the first reload; the toggles still change
        // visibility, but the list stays empty.
        val context = context ?: return
        val currentPlans = mCurrentPlans ?: return

        val listType = NrpUtil.featuredListType(
            context
        )
        val layoutManager: LinearLayoutManager
        // Type 1 gives a vertical list with no page indicator; any other value gives a horizontal
        // list with the indicator visible.
        if (listType == 1){
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mListToggle.visibility = View.GONE
            mPagingToggle.visibility = View.VISIBLE
            mIndicator.visibility = View.INVISIBLE
        }
        else {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            mPagingToggle.visibility = View.GONE
            mListToggle.visibility = View.VISIBLE
            mIndicator.visibility = View.VISIBLE
        }

        mMyPlansRecyclerView.layoutManager = layoutManager
        mMyPlansAdapter!!.setListType(listType)
        // The adapter learns the list type before receiving the plans, so items bound by swapList
        // already use the new layout type.
        mMyPlansAdapter!!.swapList(currentPlans)
        mMyPlansRecyclerView.adapter = mMyPlansAdapter
        // The indicator is re-attached on every refresh, after the adapter is set, so it follows
        // the current layout manager.
        mIndicator.attachToRecyclerView(mMyPlansRecyclerView)
    }

    companion object {
        @JvmStatic
        fun onDialogDismissed(dialog: DialogInterface, i: Int) {
            dialog.dismiss()
        }

        private var mPlanItemWidth = 0
        private const val NUX_COVER_URL = "https://www.readingplans.example/store/images/reading_plans/%d_list.jpg"

        /**
         * navController is set only through this field and is not kept in the arguments; when it
         * is null, the navigate calls above are skipped by the safe call.
         */
        fun newInstance(navController: NavController): MyPlansFragment {
            val fragment = MyPlansFragment()
            fragment.navController = navController
            return fragment
        }

        private fun onListModeSelected(context: Context, fragment: MyPlansFragment, view: View) {
            // Saves type 1 before refreshing, so refreshMyPlansAdapter reads the new value and
            // builds the vertical layout.
            NrpUtil.persistFeaturedListType(context, 1)
            fragment.refreshMyPlansAdapter()
            fragment.mListToggle.visibility = View.GONE
            fragment.mPagingToggle.visibility = View.VISIBLE
            fragment.mIndicator.visibility = View.INVISIBLE
            val layoutParams: LinearLayout.LayoutParams =
                fragment.mMyPlansRecyclerView.layoutParams as LinearLayout.LayoutParams
            // Vertical mode always fills the parent, whatever the number of plans.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            fragment.mMyPlansRecyclerView.layoutParams = layoutParams
            AnalyticsDelegate.logEvent(
                "daily_reading",
                "switch_plans_display",
                AnalyticsParam("new_mode", "list")
            )
        }

        private fun onGridModeSelected(context: Context, fragment: MyPlansFragment, view: View) {
            // Saves type 0, then refreshes, so the horizontal layout and indicator are rebuilt
            // from the new setting.
            NrpUtil.persistFeaturedListType(context, 0)
            fragment.refreshMyPlansAdapter()
            fragment.mPagingToggle.visibility = View.GONE
            fragment.mListToggle.visibility = View.VISIBLE
            fragment.mIndicator.visibility = View.VISIBLE
            val layoutParams: LinearLayout.LayoutParams = fragment.mMyPlansRecyclerView.layoutParams as LinearLayout.LayoutParams
            // Mirrors reloaded: one adapter item uses the fixed plan width, and more than one
            // fills the parent.
            if (fragment.mMyPlansAdapter!!.itemCount == 1) {
                layoutParams.width = this.mPlanItemWidth
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT // match parent
            }
            fragment.mMyPlansRecyclerView.layoutParams = layoutParams
            AnalyticsDelegate.logEvent(
                "daily_reading",
                "switch_plans_display",
                AnalyticsParam("new_mode", "grid")
            )
        }
    }
}
