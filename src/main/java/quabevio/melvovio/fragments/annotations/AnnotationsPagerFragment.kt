/*
 * Shows a list of annotations under a row of sort tabs and remembers the chosen sort between
 * visits. onCreate reads the filters from the arguments and the last tab index from AppSession.
 * onCreateView builds the tabs, title and colours, then waits for the first layout before
 * loadFragment places an AnnotationsFragment in a container with a generated id. Tab events update
 * mSort and mSortAscending and pass them to that inner fragment. onPause saves both values to
 * AppSession and, when the screen was opened from the drawer, posts a DrawerSubListQuerySet built
 * from the same state.
 */
package quabevio.melvovio.fragments.annotations

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.drawer.events.DrawerSubListQuerySet
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.views.util.otFragmentViewWrapper
import com.google.android.material.tabs.TabLayout
import core.otFoundation.analytics.AnalyticsParam
import unnamed.AppSession
import unnamed.OtString
import unnamed.MutableText
import unnamed.StringResources

class AnnotationsPagerFragment : OTFragment(), CategoryEditFragment.Listener {

    /**
     * Assigned only in loadFragment, which runs after the first layout; sortAnnotations reads it,
     * so tab callbacks that reach sortAnnotations must come after that point.
     */
    private lateinit var mFragment: AnnotationsFragment
    private var mCategoryId: Long = 0
    /**
     * Index of the selected tab: 0 date, 1 title, 2 verse, matching the order the tabs are added.
     */
    private var mSort: Int = 0
    /**
     * Not restored in onCreate, so each new instance starts descending; onTabSelected resets it to
     * false and onTabReselected flips it.
     */
    private var mSortAscending: Boolean = false
    /**
     * Drives the title (1 notes, 16 highlights, 256 bookmarks, 4096 book ribbons) and, for 1 and
     * 16, the drawer filters.
     */
    private var mAnnotationTypeId: Long = -1
    private var mFilterByTag: String? = null // Numeric tag id to filter by, as a string
    private var mFilterByHighlighterId: String? = null // Filter highlights by highlighter ID
    private var mWindowId: Int = 0
    /**
     * Set from View.generateViewId in onCreateView; loadFragment looks the container up by this
     * id.
     */
    private var mAnnoContainerId: Int = 0
    private var mSource = "Unknown"
    /**
     * Made visible by loadFragment when the container cannot be found in the root view.
     */
    private var mErrorView: BaseTextView? = null

    /**
     * When true, onPause posts the drawer event before the state is saved.
     */
    private var isFromDrawer: Boolean = false

    override fun getOverrideToolBar(): RelativeLayout? = null

    /**
     * Folds the tab index and direction into one sort code, e.g. title ascending gives 1 and
     * descending 2, date gives 3 or 4, verse 7 or 8; any other tab index falls back to 1.
     */
    private fun getAnnotationSortFromSortChoicesAndSortAsc(sortChoice: Int, sortAsc: Boolean): Int =
        when {
            sortChoice == 0 && sortAsc -> 3
            sortChoice == 0 && !sortAsc -> 4
            sortChoice == 1 && sortAsc -> 1
            sortChoice == 1 && !sortAsc -> 2
            sortChoice == 2 && sortAsc -> 7
            sortChoice == 2 && !sortAsc -> 8
            else -> 1
        }

    /**
     * Passes the current filters to the inner fragment, putting mSort under both "position" and
     * "sort". commitAllowingStateLoss lets the transaction go through even if the activity state
     * has already been saved.
     */
    private fun loadFragment() {
        val args = Bundle().apply {
            putString("FilterTag", mFilterByTag)
            putString("FilterHighlighter", mFilterByHighlighterId)
            putLong("RootCategoryId", mCategoryId)
            putInt("position", mSort)
            putInt("sort", mSort)
            putLong("AnnotationTypeId", mAnnotationTypeId)
            putInt(FragmentTargetContainers.TargetKey, mTarget)
            putInt("WindowID", mWindowId)
            putString("fragment_source", mSource)
            putBoolean("is_from_drawer", isFromDrawer)
        }
        mFragment = AnnotationsFragment.newInstance(args).apply {
            setContainer(mContainer)
        }
        CrashlyticsDelegate.setString("ANNOTATIONS_FRAGMENT_PARENT", "AnnotationsPagerFragment")

        // Check for null view
        if (mRootView!!.findViewById<View?>(mAnnoContainerId) != null) {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(mAnnoContainerId, mFragment)
                .commitAllowingStateLoss()
        } else {
            mErrorView!!.visibility = View.VISIBLE
            CrashlyticsDelegate.logException(
                IllegalArgumentException("Couldn't find view with id: $mAnnoContainerId")
            )
        }
    }

    /**
     * Works out which drawer filters to post. A tag of "42" gives tag 42 and no category or
     * highlighter. A null or "-1" tag with type 16 and highlighter "7" gives highlighter 7 plus
     * mCategoryId. Type 1 gives only mCategoryId, and any other type gives no filters. A
     * non-numeric tag or highlighter string throws NumberFormatException, which is logged, and
     * then no event is posted.
     */
    private fun postDrawerLoadEvent() {
        try {
            /*
                mFilterByTag may hold a numeric tag id, "-1" for all tags, or null.
            */
            var categoryFilter: Long?
            var tagFilter = if (mFilterByTag == null || "-1" == mFilterByTag) null
            else mFilterByTag!!.toLong()

            var highlighterFilter: Long? = null

            if (tagFilter != null) {
                categoryFilter = null
            } else {
                // Highlights pass the highlighter and category ids as filters
                if (mAnnotationTypeId == 16L) {
                    highlighterFilter = mFilterByHighlighterId?.toLong()
                    tagFilter = null
                    categoryFilter = mCategoryId
                } else if (mAnnotationTypeId == 1L) {
                    // If the annotation type is note, pass category Id as filter
                    categoryFilter = mCategoryId
                    tagFilter = null
                } else {
                    categoryFilter = null
                }
            }

            // The drawer item comes from the annotation type id, and the sort is the combined code
            // from getAnnotationSortFromSortChoicesAndSortAsc.
            UXEventBus.getDefault().post(
                DrawerSubListQuerySet(
                    DrawerItemsEnum.getDrawerItemFromOtAnnotationType(mAnnotationTypeId.toInt()),
                    getAnnotationSortFromSortChoicesAndSortAsc(mSort, mSortAscending),
                    tagFilter,
                    categoryFilter,
                    highlighterFilter
                )
            )

        } catch (e: NumberFormatException) {
            CrashlyticsDelegate.log("Couldn't get numeric value: $mFilterByTag")
            CrashlyticsDelegate.logException(e)
            e.printStackTrace()
        }
    }

    // CategoryEditFragment.Listener
    override fun finished() {}

    override fun onBackPressed() {
        // The property is copied to a local so the null check and the pop use the same value.
        val container = container
        // With no container it records the source and an exception, then falls back to the
        // activity's back handling.
        if (null == container) {
            CrashlyticsDelegate.log("Source: $mSource")
            CrashlyticsDelegate.logException(NullPointerException())
            activity?.onBackPressed()
        } else {
            container.pop(this)
        }
    }

    override fun reset() {}

    // <editor-fold desc="Fragment Lifecycle">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws if the fragment was created without arguments. The defaults are
        // category 1, type 1 and window 2.
        requireArguments().apply {
            mFilterByTag = getString("FilterTag")
            mFilterByHighlighterId = getString("FilterHighlighter")
            mCategoryId = getLong("RootCategoryId", 1)
            mAnnotationTypeId = getLong("AnnotationTypeId", 1)
            mWindowId = getInt("WindowID", 2)
            mSource = getString("fragment_source", "Unknown")
            // The sort tab is read from AppSession key 1204, which onPause writes, not from the
            // arguments.
            mSort = AppSession.getInstance().getInt(1204, 0).toInt()
            isFromDrawer = getBoolean("is_from_drawer", false)

            CrashlyticsDelegate.setInt("ANNOTATIONS_WINDOW_ID", mWindowId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate our main view
        mRootView = inflater.inflate(R.layout.fragment_annotations_pager, container, false)

        // Give the annotations container a generated id so the inner fragment can be placed in it
        val fragmentContainerView = mRootView!!.findViewById<FrameLayout>(R.id.container_annotations)

        mErrorView = mRootView!!.findViewById(R.id.error_text_view)

        // A fresh id for the container frame, recorded in hex for crash reports.
        mAnnoContainerId = View.generateViewId()
        CrashlyticsDelegate.setString("ANNOTATIONS_CONTAINER_ID", Integer.toHexString(mAnnoContainerId))

        fragmentContainerView.id = mAnnoContainerId

        val args = Bundle().apply {
            putString("FilterTag", mFilterByTag)
            putString("FilterHighlighter", mFilterByHighlighterId)
            putLong("RootCategoryId", mCategoryId)
            putInt("WindowID", mWindowId)
        }

        // Toolbar
        if (mToolbarID == 0) {
            mToolbarID = if (inSplit()) R.layout.nux_toolbar_split_annotations else R.layout.nux_toolbar_annotations
        }

        mToolbarView = inflater.inflate(mToolbarID, null)

        // In split mode the root view's tabs are hidden and the toolbar's tabs are used instead.
        val tabLayout =
            if (inSplit()) {
                // Split hides the root view's tabs
                val tl = mRootView!!.findViewById<TabLayout>(R.id.tab_layout)
                tl.visibility = View.GONE

                // use toolbar for tablayout
                mToolbarView!!.findViewById<TabLayout>(R.id.tab_layout)
            } else {
                // otherwise the root view's tabs are used
                mRootView!!.findViewById<TabLayout>(R.id.tab_layout)
            }

        tabLayout.addTab(tabLayout.newTab().setText(R.string.date))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.verse))

        // The saved tab is selected before the listener is attached, so restoring it fires no
        // analytics and no sort call. If mSort is outside 0..2, getTabAt returns null and the
        // first tab, selected by addTab, stays selected.
        val selectedTab = tabLayout.getTabAt(mSort)
        selectedTab?.select()

        // if the user re-selects the sort option, switch the ascending/descending value
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A newly chosen tab always starts descending, e.g. tapping Title gives mSort 1 and
            // sort code 2.
            override fun onTabSelected(tab: TabLayout.Tab) {
                AnalyticsDelegate.logEvent(
                    "annotations_list",
                    "change_sort_order",
                    AnalyticsParam("list_type", if (mFilterByTag == null) "annotation" else "")
                )

                mSortAscending = false
                mSort = tab.position

                sortAnnotations(mSort, mSortAscending)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            // Tapping the current tab again flips the direction, so a second tap on Title moves
            // from code 2 to code 1.
            override fun onTabReselected(tab: TabLayout.Tab) {
                mSortAscending = !mSortAscending

                sortAnnotations(mSort, mSortAscending)
            }
        })

        mToolbarBack = mToolbarView!!.findViewById(R.id.back)
        mToolbarBack!!.setOnClickListener { onBackPressed() }

        val windowTitleView = mToolbarView!!.findViewById<View?>(R.id.title) as BaseTextView?

        // dynamically set title based on annotation type
        val title = MutableText()
        // Any type other than the four listed gets the generic annotations title.
        when (mAnnotationTypeId) {
            1L -> title.appendString(StringResources.localizer.getStringResource("ann_type_name_notes"))
            16L -> title.appendString(StringResources.localizer.getStringResource("ann_type_name_highlights"))
            256L -> title.appendString(StringResources.localizer.getStringResource("ann_type_name_bookmarks"))
            4096L -> title.appendString(StringResources.localizer.getStringResource("ann_type_name_book_ribbons"))
            else -> title.appendString(StringResources.localizer.getStringResource("ann_type_name_annotations"))
        }
        val titleString = OtString(title)
        windowTitleView?.text = titleString.value

        // Colours depend on the host. An activity host uses the main background for the toolbar
        // container and the tabs, split mode uses the secondary background, and the burger menu
        // uses the tertiary background. The popup host only hides the toolbar shadow.
        if (inActivity()) {
            windowTitleView?.setFamilyAndStyle("SourceSansPro", "regular")
            windowTitleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            (activity as? OTFragmentActivity)?.let {
                it.hideToolbarShadow()
                val backgroundColor = TypedValue()
                requireActivity().theme.resolveAttribute(R.attr.otMainBackground, backgroundColor, true)
                it.toolbarContainer.setBackgroundColor(backgroundColor.data)
                tabLayout.setBackgroundColor(backgroundColor.data)
            }
        }

        if (inSplit()) {
            val backgroundColor = TypedValue()
            requireActivity().theme.resolveAttribute(R.attr.otSecondaryBackground, backgroundColor, true)
            tabLayout.setBackgroundColor(backgroundColor.data)
        }

        if (inPopup()) {
            (requireActivity() as OTFragmentPopup).hideToolbarShadow()
        }
        else if (inBurgerMenu()) {
            (requireActivity() as OTFragmentBurgerMenu).hideToolbarShadow()
            val backgroundColor = TypedValue()
            requireActivity().theme.resolveAttribute(R.attr.otTertiaryBackground, backgroundColor, true)
            tabLayout.setBackgroundColor(backgroundColor.data)
        }

        // Defer loading the inner fragment until the root view has been laid out
        mRootView!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                mRootView!!.removeOnLayoutChangeListener(this)
                loadFragment()
            }
        })

        // The wrapper holds the root view, fills its parent and is returned as this fragment's
        // view.
        wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(mRootView)
        wrapper.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        return wrapper
    }

    /**
     * The drawer event is posted before super.onPause. The tab index is saved under 1204 for
     * onCreate, and the combined sort code is saved under 1366.
     */
    override fun onPause() {
        if (isFromDrawer) {
            postDrawerLoadEvent()
        }

        super.onPause()

        AppSession.getInstance()
            .setInt(1204, true, mSort)

        val annotationSortFromSortChoicesAndSortAsc = getAnnotationSortFromSortChoicesAndSortAsc(mSort, mSortAscending)
        AppSession.getInstance()
            .setInt(1366, true, annotationSortFromSortChoicesAndSortAsc)
    }

    override fun onResume() {
        super.onResume()

        onShow()
    }

    // </editor-fold>

    private fun sortAnnotations(sort: Int, sortAscending: Boolean) {
        // Passes the raw tab index and direction to the inner fragment; it relies on loadFragment
        // having already set mFragment.
        mFragment.setSort(sort, sortAscending)
    }

    companion object {
        private val TAG = AnnotationsPagerFragment::class.java.simpleName
    }
}
