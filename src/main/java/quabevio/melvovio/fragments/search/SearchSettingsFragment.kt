/*
 * Shows a menu of search tools for a source window: book filter, search range, history, commands
 * and options. Each row's click handler builds a Bundle with the target container and the WindowID
 * taken from the arguments. It then pushes the matching fragment onto this fragment's container
 * and logs a "search_features" analytics event. Registering on UXEventBus in onCreate and
 * unregistering in onDestroy frame the two @Subscribe handlers, which pop this fragment when a
 * history or command event arrives. close() also finishes the host activity when it is an
 * OTFragmentActivity or OTFragmentPopup.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.SearchHistoryEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UidUtil

import org.greenrobot.eventbus.Subscribe

import unnamed.AppSession
import unnamed.SearchOptions

class SearchSettingsFragment : OTFragment() {

    /**
     * This is the search text read from the "current_search" argument, or an empty string when
     * that key is absent. Only showCommands forwards it, to SearchCommandFragment.
     */
    private var mCurrentSearch: String? = null
    private lateinit var mItemFilterResults: View
    private lateinit var mItemSearchRange: View
    private lateinit var mItemSearchHistory: View
    private lateinit var mItemAddCommands: View
    private lateinit var mItemSearchOptions: View
    /**
     * This is the window id from the required "WindowID" argument. Every push method passes it on,
     * so each child fragment gets the same window.
     */
    private var mSourceWindowId: Int = 0

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    private fun chooseNamedFilter() {
        // A new UID is created on each call and sent under "UID", so every pushed filter list gets
        // its own id.
        val uid = UidUtil.createUID()
        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        args.putLong("UID", uid)
        args.putInt("WindowID", mSourceWindowId)
        container.push(NamedBookFilterListFragment::class.java, args, this)
        AnalyticsDelegate.logEvent("search_features", "tap_set_search_range")
    }

    override fun onBackPressed() {
        close()
    }

    private fun close() {
        // The pop comes first. When the host is one of the two named activity types, the whole
        // activity is finished as well.
        container.pop(this)

        val activity = activity
        if (activity != null) {
            if (activity is OTFragmentActivity || activity is OTFragmentPopup) {
                activity.finish()
            }
        }
    }

    private fun editFilter(id: Long) {
        val uid = UidUtil.createUID()
        // Only when id equals this constant is the stored filter loaded into the session's search
        // settings before the editor opens. The filter-results row passes exactly this value; any
        // other id opens the editor without loading a filter.
        if (id == -1879048192L) {
            // Load the stored filter for this id into the search options
            val filter = SearchOptions.getInstance().loadFilter(id)
            AppSession.getInstance().getSearchSettings().setCurrentFilter(filter)
        }

        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        args.putLong("UID", uid)
        // The editor gets the same id under "searchFilterId", along with a new UID made at the
        // start of this call.
        args.putLong("searchFilterId", id)
        args.putInt("WindowID", mSourceWindowId)

        container.push(BookFilterEditFragment::class.java, args, this)
        AnalyticsDelegate.logEvent("search_features", "tap_filter_by_book")
    }

    private fun showCommands() {
        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        args.putInt("WindowID", mSourceWindowId)
        args.putString("current_search", mCurrentSearch)
        container.push(SearchCommandFragment::class.java, args, this)
        AnalyticsDelegate.logEvent("search_features", "tap_add_command")
    }

    private fun viewHistory() {
        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        args.putInt("WindowID", mSourceWindowId)
        container.push(SearchHistoryFragment::class.java, args, this)
        AnalyticsDelegate.logEvent("search_features", "tap_search_history")
    }

    private fun viewOptions() {
        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        args.putInt("WindowID", mSourceWindowId)
        container.push(SearchOptionsFragment::class.java, args, this)
        AnalyticsDelegate.logEvent("search_features", "tap_options")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens here, before any view exists, so both subscribers stay active for
        // the fragment's whole lifetime. onDestroy reverses it.
        UXEventBus.getDefault().register(this)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        mRootView = inflater.inflate(R.layout.fragment_search_settings, container, false)
        mItemFilterResults = mRootView.findViewById(R.id.search_filter_results_by_book)
        mItemSearchRange = mRootView.findViewById(R.id.search_set_a_search_range)
        mItemSearchHistory = mRootView.findViewById(R.id.search_history)
        mItemAddCommands = mRootView.findViewById(R.id.add_search_command)
        mItemSearchOptions = mRootView.findViewById(R.id.search_options)

        // requireArguments throws if the fragment was created without arguments, so callers must
        // supply a Bundle. A missing WindowID reads as 0.
        mSourceWindowId = requireArguments().getInt("WindowID")
        mCurrentSearch = requireArguments().getString("current_search", "")

        mItemFilterResults.setOnClickListener { editFilter(-1879048192L) }
        mItemSearchRange.setOnClickListener { chooseNamedFilter() }
        mItemSearchHistory.setOnClickListener { viewHistory() }
        mItemAddCommands.setOnClickListener { showCommands() }
        mItemSearchOptions.setOnClickListener { viewOptions() }

            // The default toolbar layout is used only when no toolbar id was set before the view
            // is created.
            if (mToolbarID == 0) {
                // set default toolbar
                mToolbarID = R.layout.nux_toolbar_generic1
            }

            mToolbarView = inflater.inflate(mToolbarID, null)

            //****************************************
            //  Init Toolbar Stuff
            //****************************************
            // Back Button
            mToolbarBack = mToolbarView.findViewById(R.id.back)
            mToolbarBack.setOnClickListener { onBackPressed() }

            // Options menu
            mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon)
            mToolbarOptions.visibility = View.GONE

            // Set Title
            val mToolbarTitle = mToolbarView.findViewById<BaseTextView>(R.id.note_title)
            mToolbarTitle.text = getString(R.string.search_options)

            if (inActivity()) {
                mToolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                mToolbarTitle.setFamilyAndStyle("SourceSansPro", "regular")
            }
        // Consume clicks on the root view
        mRootView.setOnClickListener { }
        // Unlike SearchOptionsFragment, this returns the root view directly, with no
        // otFragmentViewWrapper.
        return mRootView
    }

    @Subscribe
    fun onEvent(event: SearchHistoryEvent) {
        // A SearchHistoryEvent posted on UXEventBus only pops this fragment from its container.
        // Unlike close(), it does not finish the host activity.
        container.pop(this)
    }

    @Subscribe
    fun onEvent(event: SearchCommandEvent) {
        // A SearchCommandEvent is handled the same way as a history event: a pop with no activity
        // finish.
        container.pop(this)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events that would
        // call container.pop on a destroyed fragment.
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun reset() {

    }

}
