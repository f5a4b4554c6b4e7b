/*
 * Lists past searches, newest first, in a single section, and lets the user rerun one or clear
 * them all. A FetchController over the search event table supplies the rows. Each row's objectId
 * goes to SearchOptions.loadSearchHistory to read the display string, search string and filter id.
 * Selecting a row refreshes its timestamp and copies its text and filter into the shared search
 * settings. It then posts a SearchHistoryEvent and pops the fragment.
 */
package quabevio.melvovio.fragments.search

import android.app.AlertDialog
import android.os.Bundle
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.DismissSoftKeyboardEvent
import quabevio.melvovio.events.SearchHistoryEvent
import quabevio.melvovio.sectionedLists.SectionedListAdapter
import quabevio.melvovio.sectionedLists.SectionedListFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.device.otDevice

import org.greenrobot.eventbus.EventBus

import unnamed.SearchOptions
import unnamed.AppSession
import unnamed.FetchController
import unnamed.FilterOptions
import unnamed.AnnotationSearchResult
import unnamed.SearchEventRecord

@StabilityInferred(parameters = 0)
class SearchHistoryFragment : SectionedListFragment(), SectionedListAdapter {

    /**
     * Built when the fragment is constructed, so the ordering and first fetch in onCreate act on
     * this same controller.
     */
    private val mFetchController: FetchController = FetchController(SearchOptions.getInstance(), SearchEventRecord.TableName())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order is set before the first fetch so rows come back newest first.
        mFetchController.setOrderBy("timestamp DESC")
        mFetchController.fetch()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.history_sectioned_list, container, false)

        // A toolbar id of 0 means none was set, so the search-history toolbar with its clear
        // button is used.
        if (mToolbarID == 0) {
            mToolbarID = R.layout.nux_toolbar_search_history
        }
        mToolbarView = inflater.inflate(mToolbarID, null)
        this.mToolbarBack = mToolbarView.findViewById(R.id.back)
        this.mToolbarBack.setOnClickListener { onBackPressed() }

        val titleView = mToolbarView.findViewById<BaseTextView>(R.id.note_title)
        if (this.inActivity()) {
            titleView.setTextSize(COMPLEX_UNIT_SP, 16f)
            titleView.setFamilyAndStyle("SourceSansPro", "regular")
        }

        val clearHistoryButton = this.mToolbarView.findViewById<TextView>(R.id.clear_history)
        setClearHistoryClickListener(clearHistoryButton)


        // The root is placed inside an otFragmentViewWrapper, and the wrapper is what the caller
        // receives.
        this.wrapper = otFragmentViewWrapper(this.activity, this)
        this.wrapper.addView(this.mRootView)
        return this.wrapper
    }

    private fun setClearHistoryClickListener(button: View) {
        button.setOnClickListener { v -> showClearHistoryDialog(v) }
    }

    /**
     * The positive button copies every row of section 0 into a FilterOptions list. It then loads
     * each one's history record and runs applyDeleteRules on it through the managed data context.
     * Finally it refetches and notifies the adapter. Cancel only logs the refusal.
     */
    private fun showClearHistoryDialog(v: View) {
        val builder = AlertDialog.Builder(this.activity)
        builder.setTitle(R.string.search_clear_search_history)
                .setMessage(R.string.search_clear_search_question)
                .setPositiveButton("") { builder, which ->
                    val searchTags = FilterOptions()
                    // The count is read once before the loop, which stops after that many rows.
                    val rows = mFetchController.getRowCount(0)
                    for (row in 0 until rows) {
                        var item = mFetchController.getRow(0, row)
                        searchTags.items.add(item)
                    }
                    for (i in 0 until searchTags.items.size) {
                        // getItem takes a Long index, and each stored row is used as an
                        // AnnotationSearchResult for its objectId.
                        val item = searchTags.getItem(i.toLong()) as AnnotationSearchResult
                        val managedData = SearchOptions.getInstance().loadSearchHistory(item.objectId)
                        val arc = SearchOptions.getInstance().GetManagedDataContext()
                        arc.applyDeleteRules(managedData)
                    }
                    // The refetch runs after the deletes so the row count the adapter sees matches
                    // the remaining records.
                    mFetchController.fetch()
                    this.mAdapter.notifyDataSetChanged()
                    this.mAdapter.notifyDataSetInvalidated()

                    AnalyticsDelegate.logEvent("search_history", "clear",
                            AnalyticsParam("confirmed", true))
                }
                .setNegativeButton("Cancel") { builder, which ->
                    AnalyticsDelegate.logEvent("search_history", "clear",
                    AnalyticsParam("confirmed", false))
                }
        builder
                .show()
    }

    override fun onBackPressed() {
        this.getContainer().pop(this)
    }

    override fun reset() {

    }

    /**
     * Exactly one section, and its rows come straight from the fetch controller.
     */
    override fun getSectionCount(): Int {
        return 1
    }

    override fun getRowCount(section: Int): Int {
        return mFetchController.getRowCount(section)
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Returns null because getView reads rows from the fetch controller directly.
     */
    override fun getItem(section: Int, row: Int): Any? {
        return null
    }

    override fun getItemViewType(section: Int, row: Int): Int {
        return 0
    }

    override fun getSectionTitle(section: Int): String {
        return getString(R.string.search_search_history)
    }

    /**
     * Reuses convertView when present, otherwise inflates the two-label row. The first line shows
     * "display_string", and the second shows the saved filter's title.
     */
    override fun getView(section: Int, row: Int, convertView: View?, parent: ViewGroup): View {

        val view : RelativeLayout = if (convertView == null) {
            val inflater = requireActivity().layoutInflater
            inflater.inflate(R.layout.icon_two_label_list_item, parent, false) as RelativeLayout
        } else {
            convertView as RelativeLayout
        }
        val mainLabel = view.findViewById<TextView>(R.id.firstLine)
        val secondLabel = view.findViewById<TextView>(R.id.secondLine)
        val icon = view.findViewById<ImageView>(R.id.icon)

        icon.visibility = View.GONE

        val item = mFetchController.getRow(section, row)
        val managedData = SearchOptions.getInstance().loadSearchHistory(item.objectId)

        mainLabel.text = managedData.getStringAtColumnNamed("display_string").value
        val title: String
        val filterId = managedData.getInt64AtColumnNamed("filter_id")
        val filter = managedData.searchOptions.loadFilter(filterId)
        // When loadFilter returns null for the stored filter id, the row is labelled with the
        // whole-Bible string.
        if (filter != null) {
            title = filter.getStringAtColumnNamed("filter_title").value
        } else {
            title = getString(R.string.whole_bible)
        }
        secondLabel.text = title

        return view
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null

    }

    /**
     * The list position is shifted down by one before indexing section 0, so position 1 reads row
     * 0.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val item = mFetchController.getRow(0, position - 1)
        val historyItem = SearchOptions.getInstance().loadSearchHistory(item.objectId)
        // Stamping the current time makes this entry sort first under the "timestamp DESC" order
        // on the next fetch.
        historyItem.putDoubleAtColumnNamed("timestamp", otDevice.getInstance().getCurrentTime().toDouble())

        val search: SearchOptions = SearchOptions.getInstance()

        val index = historyItem.getStringAtColumnNamed("display_string").value

        val searchString = historyItem.getStringAtColumnNamed("search_string").value
        // The chosen entry's raw search string becomes the shared search text.
        search.text = searchString

        val filterId = historyItem.getInt64AtColumnNamed("filter_id")

        // The stored filter, or whatever loadFilter returns for that id, becomes the current
        // filter. filterChanged is then set to flag the change.
        AppSession.getInstance().getSearchSettings().setCurrentFilter(historyItem.searchOptions.loadFilter(filterId))

        AppSession.getInstance().getSearchSettings().filterChanged = true

        // The event is posted before the pop, carrying the object id and search string.
        UXEventBus.getDefault().post(SearchHistoryEvent(item.objectId, historyItem.getStringAtColumnNamed("search_string").value))
        this.getContainer().pop(this)

        AnalyticsDelegate.logEvent("search_history", "select_item")
    }

    override fun onResume() {
        super.onResume()
        // The adapter is registered and the data refetched on every resume, so rows changed
        // elsewhere are shown.
        this.setSectionedListAdapter(this)
        mFetchController.fetch()
        EventBus.getDefault().post(DismissSoftKeyboardEvent())
    }
}
