/*
 * Runs a text search over one library document and presents the hits, query suggestions,
 * book-filter chips and a hit count. onCreate reads the source window and document from the
 * arguments. onCreateView builds the results list, the toolbar SearchView and the filter chips,
 * and wires two loaders: mReloadId feeds results through mAdapter and mSuggestionsReloadId feeds
 * suggestions through mSuggestionLoader. Submitting a query refreshes the filter chips, restarts
 * the results loader and records history; onLoading then updates the count and restores the scroll
 * position from LastSearchPersister. Picking a result or a go-to suggestion closes the fragment
 * and moves that window's view in EPubWindowManager to the chosen location. The lateinit view
 * fields exist only after onCreateView, although the UX event bus is registered in onCreate.
 */
package quabevio.melvovio.fragments.search

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.font.FontCache
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.events.DismissSoftKeyboardEvent
import quabevio.melvovio.events.SearchHistoryEvent
import quabevio.melvovio.fragments.NavigationFragment
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo
import quabevio.melvovio.fragments.search.adapters.FilterAdapter
import quabevio.melvovio.fragments.search.adapters.SearchAdapterBase
import quabevio.melvovio.fragments.search.adapters.SearchBookAdapter
import quabevio.melvovio.fragments.search.adapters.SuggestionsLoader
import quabevio.melvovio.fragments.search.events.SearchFilterChanged
import quabevio.melvovio.fragments.search.util.LastSearchPersister
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.fragments.util.LoaderCallbacksUtil
import quabevio.melvovio.util.FragmentStackManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.UidUtil
import quabevio.melvovio.views.util.otFragmentViewWrapper
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.device.otDevice
import core.otRelatedContent.items.IRCItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.AppSession
import unnamed.Book
import unnamed.SearchOptions
import unnamed.VerseLocationBase
import unnamed.VerseRangeResolver
import unnamed.BookSearchQuery
import unnamed.ComparableObject
import unnamed.OtString
import unnamed.LibraryProduct
import unnamed.MutableText
import unnamed.NumberUtils
import unnamed.FormatUtils
import unnamed.IntValue
import unnamed.ChapterContent
import unnamed.TagList
import quabevio.melvovio.fragments.search.views.SearchResultItem

/**
 * Implements SearchAdapterHander, and the results adapter is built with this fragment, so loading
 * state and item clicks come back through onLoading and onItemClicked.
 */
class SearchFragment : NavigationFragment(), SearchAdapterBase.SearchAdapterHander {

    /**
     * Source window whose document is searched. A value of 0 from the arguments is replaced in
     * onCreate by the window remembered in the companion.
     */
    private var windowId: Int = 0
    private var mDestWindowId: Int = 0
    /**
     * When true, onCreateView returns early. The header, the last-search restore, the hiding of
     * the search tools and the "open" analytics event are then skipped.
     */
    private var mListOnly: Boolean = false
    private var mDoc: LibraryProduct? = null
    private var mEPubResource: Book? = null
    private var mDocIsBible: Boolean = false
    /**
     * -1 means no explicit document. Any other value replaces the window's document in
     * getDocument.
     */
    private var mProductId: Long = -1
    /**
     * Initial query from the arguments. onCreateView applies it once and then sets it back to
     * null; a null value here also forces the keyboard in onResume.
     */
    private var mSearchQuery: String? = null
    /**
     * Last query passed to fetchResults or received from a SearchHistoryEvent. onResume resubmits
     * it and updateNumberResults counts hits for it.
     */
    var lastSearch: String? = null
    /**
     * Set just before a suggestion click calls setQuery, so the submit handler does not log that
     * submit as press_search_key.
     */
    private var mQuerySetFromSuggestion: Boolean = false
    private var searchId: Long = -1
    /**
     * Stays true until the first text change. It makes fetchSuggestions skip that first change,
     * and it makes onResume reapply the filters and lastSearch.
     */
    private var mFirstSearch = true
    /**
     * So that we don't report the keyboard search_key select_search_suggestion twice for a single query
     */
    private var mFirstManualQuery = true

    /**
     * Results adapter that also serves as the loader callbacks for mReloadId.
     */
    private lateinit var mAdapter: SearchAdapterBase
    private lateinit var mClickArea: View
    private lateinit var mCloseButton: ImageView
    lateinit var mSearchView: SearchView
    private lateinit var mListView: RecyclerView
    private lateinit var mHeader: View
    private lateinit var mSearchOptions: View
    private lateinit var mResultsCountBox: TextView
    private lateinit var mSearchLayout: RelativeLayout
    private lateinit var mSearchTools: LinearLayout

    private lateinit var mFilterRecyclerView: RecyclerView
    lateinit var mFilterAdapter: FilterAdapter
    /**
     * Loader callbacks for mSuggestionsReloadId. It is built with mSearchView and mDoc, either of
     * which it receives as is, including a null document.
     */
    private lateinit var mSuggestionLoader: SuggestionsLoader

    /**
     * Set when no initial query was given and cleared when loadLastSearch restores a query. While
     * it is true, every onResume forces the soft keyboard open.
     */
    var mForceShowKeyBoard: Boolean = false

    /**
     * Loader ids taken from LoaderCallbacksUtil for each instance. onDestroy destroys only the
     * loader under mReloadId.
     */
    private val mReloadId: Int = LoaderCallbacksUtil.generateID()
    private val mSuggestionsReloadId: Int = LoaderCallbacksUtil.generateID()
    private var inflater: LayoutInflater? = null
    private lateinit var spinner: ProgressBar


    override fun getOverrideToolBar(): RelativeLayout? = null

    override fun reset() {}

    fun getWindowId(): Int {
        return windowId
    }

    // --------------------------------------------------------------------------------
    // Backbutton manager support
    // --------------------------------------------------------------------------------
    override fun onBackPressed() {
        // Back closes the search: it pops this fragment and, in the two fragment-host activity
        // types, also finishes the activity.
        close()
    }

    /**
     * Categories are tested in the order bible, commentary, dictionary, and the first match wins,
     * so content tagged both bible and commentary reports "bible". When no category matches, the
     * book's resource types are scanned for "ebook" case-insensitively. For example, types
     * ["text", "EBook-epub"] stop at index 1 and give "ebook". A null document or content gives
     * "unknown".
     */
    private fun _analyticsDocumentType(): String {
        val content = mDoc?.getContent()
        if (content == null) {
            return "unknown"
        }

        return if (content.hasCategory("bible")) {
            "bible"
        } else if (content.hasCategory("commentary")) {
            "commentary"
        } else if (content.hasCategory("dictionary")) {
            "dictionary"
        } else {
            // A null or empty list of resource types falls through to "other".
            val resourceTypes = content.getBook()?.getResourceType()
            if (resourceTypes != null && resourceTypes.Length() != 0) {
                var typeIndex = 0
                var ebookIndex: Int
                var resourceType: String
                var isEbook = false
                // The loop ends at the first type containing "ebook", because isEbook becomes
                // true. typeIndex is advanced after each test either way.
                while (!isEbook && typeIndex < resourceTypes.Length()) {
                    resourceType = resourceTypes.get(typeIndex.toLong()) as String
                    ebookIndex = FormatUtils.indexOfIgnoreCase(0, OtString(resourceType).ToPlatformString(), "ebook")
                    isEbook = ebookIndex >= 0
                    typeIndex++
                }
                if (isEbook) {
                    return "ebook"
                }
            }
            "other"
        }
    }

    // --------------------------------------------------------------------------------
    // OnCreate
    // --------------------------------------------------------------------------------

    override fun onCreate(icicle: Bundle?) {
        // The window must hold a document even when mProductId is set. If it holds none, this
        // shows an error toast, logs to Crashlytics, closes the fragment and returns null. Only
        // when the window has a document does a DocumentID argument replace it with the library's
        // copy.
        fun getDocument(): LibraryProduct? {
            var doc = EPubWindowManager.Instance().getDocument(windowId.toLong())

            if (doc == null) {
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show()
                val crashlytics = CrashlyticsDelegate
                crashlytics.log("Null document for search, mProductId=" + mProductId + ", windowId=" + windowId);
                crashlytics.logException(NullPointerException());
                // onCreate keeps running after this close, with mDoc left null.
                close()
                return null
            }

            if (mProductId != -1L) {
                doc = otLibrary.getInstance().getDocument(mProductId)
            }
            return doc
        }

        super.onCreate(icicle)

        UXEventBus.getDefault().register(this)

        // The `!!` makes onCreate throw if the fragment has no arguments. The window ids default
        // to 0, while HistoryId and DocumentID default to -1 to mean "absent".
        arguments!!.apply {
            windowId = getInt("SourceWindowID")
            mDestWindowId = getInt("DestWindowID")
            searchId = getLong("HistoryId", -1)
            mListOnly = getBoolean("ListOnly")
            mProductId = getLong("DocumentID", -1)
            mSearchQuery = getString("query")
            // Without an initial query the user has to type, so the keyboard is forced open in
            // onResume.
            if (mSearchQuery == null) mForceShowKeyBoard = true
        }


        // A missing window id falls back to the last source window seen by any instance, starting
        // at 1. For example, the first open without an id uses 1. An open from window 2 records 2,
        // and the next open without an id then uses 2.
        if (windowId == 0) {
            if (mLastSourceWindowId == 0) {
                mLastSourceWindowId = 1
            }
            windowId = mLastSourceWindowId
        }
        mLastSourceWindowId = windowId

        mDoc = getDocument()
        mDoc?.getContent()?.let {
            mEPubResource = it
            // A document counts as a Bible when it has verse info, whatever its categories say.
            // This flag enables the range menu items and keeps the search tools visible.
            mDocIsBible = it.getVerseInfo() != null
        }


    }


    // --------------------------------------------------------------------------------
    // OnCreateView
    // --------------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.inflater = inflater

        mRootView = inflater.inflate(R.layout.search, container, false)
        mRootView.isFocusable = false

        // If the fragment has no context or no activity, the bare root view is returned and none
        // of the lateinit views below are assigned.
        val context = context ?: return mRootView
        val activity = activity ?: return mRootView

        mSearchTools = mRootView.findViewById<View>(R.id.search_tools) as LinearLayout
        mResultsCountBox = mRootView.findViewById<View>(R.id.numResultsBox) as TextView
        mListView = mRootView.findViewById<View>(android.R.id.list) as RecyclerView
        spinner = mRootView.findViewById<View>(R.id.progressSpinner) as ProgressBar
        mSearchLayout = mRootView.findViewById<View>(R.id.search_layout) as RelativeLayout
        mFilterRecyclerView = mRootView.findViewById<View>(R.id.filter_recycler_view) as RecyclerView
        spinner = mRootView.findViewById<View>(R.id.progressSpinner) as ProgressBar
        mSearchLayout = mRootView.findViewById<View>(R.id.search_layout) as RelativeLayout
        mSearchOptions = mRootView.findViewById(R.id.search_options)
        mSearchOptions.isFocusable = false
        mClickArea = mRootView.findViewById(R.id.click_view)

        // Toolbar inflation
        if (mToolbarID == 0) {
            mToolbarID = R.layout.nux_toolbar_search
        }
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarView.isFocusable = false
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }

        mSearchView = mToolbarView.findViewById<View>(R.id.search) as SearchView

        // SearchView's inner icon, text field and close button are reached through their framework
        // "android:id/..." names.
        val magId = getResources().getIdentifier("android:id/search_mag_icon", null, null)
        val magIcon = mSearchView.findViewById<View>(magId) as ImageView

        // Zero-size layout params hide the magnifier icon while leaving it in the view hierarchy.
        val searchMagParams = LinearLayout.LayoutParams(0, 0)

        magIcon.layoutParams = searchMagParams

        val autoCompleteTextViewID = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null)
        var searchAutoCompleteTextView = mSearchView.findViewById<View>(autoCompleteTextViewID) as TextView

        val typeface = FontCache.getTypeface(context.assets, "fonts/SourceSansPro-Regular.ttf")
        searchAutoCompleteTextView.typeface = typeface
        searchAutoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        val closeId = getResources().getIdentifier("android:id/search_close_btn", null, null)
        mCloseButton = mSearchView.findViewById<View>(closeId) as ImageView
        // This replaces the SearchView's own close handling. It clears the highlighted hits in the
        // window of the last clicked result (LastSearchPersister.lastWindowId), which may differ
        // from windowId, and then empties the query text.
        mCloseButton.setOnClickListener {
            EPubWindowManager.Instance().getView(LastSearchPersister.lastWindowId.toLong())?.ClearSearchHits()
            searchAutoCompleteTextView.text = ""
        }

        // Losing focus hides the soft keyboard, so clearFocus on submit also dismisses it.
        mSearchView.setOnFocusChangeListener { v, hasFocus -> if (!hasFocus) UIUtils.hideSoftKeyboard(v) }

        // Turns off the refine arrow that would copy a suggestion into the query field.
        mSearchView.isQueryRefinementEnabled = false
        mSearchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            // Returning true consumes a keyboard selection of a suggestion, so the SearchView does
            // not rewrite the query on its own.
            override fun onSuggestionSelect(position: Int): Boolean {
                return true
            }

            // Cursor column 1 holds the query and column 2 the button text of the tapped row. The
            // flag is set before setQuery with submit=true, because that call runs
            // onQueryTextSubmit right away and the handler must already see it.
            override fun onSuggestionClick(position: Int): Boolean {
                val adapter = mSearchView.suggestionsAdapter
                val cursor = adapter.getItem(position) as Cursor
                val index = 1
                val index2 = 2
                val query = cursor.getString(index)
                val btnText = cursor.getString(index2)

                mQuerySetFromSuggestion = true
                mSearchView.setQuery(query, true)
                val goToText = getString(R.string.search_go_to_verse)
                // Go-to rows are recognised by comparing the button text with the localized
                // search_go_to_verse string, ignoring case.
                if (btnText.equals(goToText, ignoreCase = true)) {
                    AnalyticsDelegate.logEvent(
                        "search", "select_go_to_result",
                        AnalyticsParam("product_id", mDoc?.GetObjectId() ?: mProductId),
                        AnalyticsParam("product_type", _analyticsDocumentType())
                    )
                } else {
                    AnalyticsDelegate.logEvent(
                        "search", "select_search_suggestion",
                        AnalyticsParam("product_id", mDoc?.GetObjectId() ?: mProductId),
                        AnalyticsParam("product_type", _analyticsDocumentType()),
                        AnalyticsParam("suggestion_index", position)
                    )
                }

                // GO_TO_KEY is stripped from the query before parsing. For example, "Goto: John
                // 3:16" becomes "John 3:16", which is parsed into a verse location for the source
                // window.
                if (btnText.equals(goToText, ignoreCase = true)) {
                    val trimmedQuery = query.replace(GO_TO_KEY, "")
                    val loc = otVerseLocation()
                    loc.parseText(MutableText(trimmedQuery), true)

                    val view = EPubWindowManager.Instance().getView(windowId.toLong())
                    close()
                    view.ChangeLocation(loc, true, true)
                    // Window 1 additionally pops everything stacked in it, the same as after a
                    // result tap.
                    if (windowId == 1) {
                        this@SearchFragment.container.popAllInWin1()
                    }
                    // Returning false lets the SearchView also run its default suggestion action.
                    // Returning true stops that action for normal suggestions, which setQuery has
                    // already submitted.
                    return false
                }
                return true
            }
        })
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // This listener keeps its own lastSearch, separate from the fragment's property.
            // Resubmitting text equal to the previous submit, after GO_TO_KEY is stripped, skips
            // the reload and the history entry. For example, "Goto: love" after "love" does
            // nothing here.
            var lastSearch: String? = null
            var lastSuggest: String? = null

            override fun onQueryTextSubmit(queryString: String): Boolean {
                val q = queryString.replace(GO_TO_KEY, "")
                if (q != lastSearch) {

                    // Clearing focus first hides the keyboard through the focus listener before
                    // the results load.
                    mSearchView.clearFocus()
                    reloadFilters()
                    fetchResults(q)
                    lastSearch = q

                    // The same query text is stored as both the range filter and the search text,
                    // with the current device time. Nothing is stored when mDoc is null.
                    val rangeFilter = OtString(lastSearch)
                    val searchText = OtString(lastSearch)
                    val id = otDevice.getInstance().getCurrentTime()

                    // A NullPointerException from the history store is logged and swallowed, so
                    // the search itself still proceeds.
                    try {
                        if (mDoc != null) {
                            val d_id = mDoc!!.GetObjectId()
                            SearchOptions.getInstance().addSearchHistory(rangeFilter, searchText, id.toDouble(), d_id)
                        }
                    } catch (e: NullPointerException) {
                        CrashlyticsDelegate.logException(e)
                        e.printStackTrace()
                    }


                }
                // The first submit and submits coming from a suggestion are not logged; either one
                // resets both flags. For example: the initial query is submitted and the flags are
                // cleared, a typed submit then logs press_search_key, a suggestion sets its flag
                // again and is skipped.
                if (!mFirstManualQuery && !mQuerySetFromSuggestion) {
                    AnalyticsDelegate.logEvent("search", "press_search_key")
                } else {
                    mQuerySetFromSuggestion = false
                    mFirstManualQuery = false
                }
                return true
            }

            // Suggestions are fetched only for non-empty text that differs from the last text
            // fetched, so clearing the field fetches nothing.
            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null &&
                    newText.length > 0 &&
                    newText != lastSuggest
                ) {

                    fetchSuggestions(newText)
                    lastSuggest = newText
                }
                return true
            }
        })

        // Consume clicks on the search layout
        mSearchLayout.setOnClickListener { }
        mSearchOptions.setOnClickListener {
            AnalyticsDelegate.logEvent("search", "tap_search_options")
            showSearchOptions()
        }

        // Both the suggestion loader and the results adapter receive mDoc, which may be null.
        mSuggestionLoader = SuggestionsLoader(context, mSearchView, mDoc)
        val adapter = SearchBookAdapter(context, this, mDoc)
        mAdapter = adapter
        mListView.adapter = adapter

        mListView.layoutManager = LinearLayoutManager(context)
        mListView.isFocusable = false

        // Start loading once the list has been laid out
        mListView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                loaderManager.restartLoader(mReloadId, null, adapter)
                // The listener removes itself, so the first load starts once, after the first
                // layout pass.
                mListView.removeOnLayoutChangeListener(this)
            }
        })

        // Both dismissing and cancelling a system search post DismissSoftKeyboardEvent. The
        // searchable info comes from the host activity's component.
        val searchManager = activity.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchManager.setOnDismissListener { EventBus.getDefault().post(DismissSoftKeyboardEvent()) }
        searchManager.setOnCancelListener { EventBus.getDefault().post(DismissSoftKeyboardEvent()) }
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.componentName))

        // Filter chips start empty; reloadFilters fills them asynchronously.
        mFilterAdapter = FilterAdapter(ArrayList<String>())
        mFilterRecyclerView.adapter = mFilterAdapter
        mFilterRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mFilterRecyclerView.isFocusable = false

        // Tapping the filter area opens either the range editor or the named filter list, as
        // chosen by decideEditOrNamedFilter.
        mClickArea.setOnClickListener {
            decideEditOrNamedFilter()
            AnalyticsDelegate.logEvent("search", "tap_search_filter")
        }

        // --------------------------------------------------------------------------------
        // ListOnly mode
        // --------------------------------------------------------------------------------
        if (mListOnly == true) {
            // In list-only mode the root is wrapped and the initial query is submitted, and the
            // method returns at this point.
            val ret = otFragmentViewWrapper(activity, this)
            this.wrapper = ret
            ret.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            ret.addView(mRootView)

            if (mSearchQuery != null) {
                mSearchView.setQuery(mSearchQuery, true)
                mSearchQuery = null
            }
            return ret
        }

        // Must be non-List Only mode from here on...
        mHeader = inflater.inflate(R.layout.search_filter_item, mListView, false)
        mHeader.isFocusable = false
        // The initial query is submitted here, before loadLastSearch. When the document has
        // history, that asynchronous load can later replace the query with the latest stored
        // search.
        if (mSearchQuery != null) {
            mSearchView.setQuery(mSearchQuery, true)
            mSearchQuery = null
        }

        mDoc?.let { loadLastSearch(it) }

        // Documents that are not Bibles hide the search tools row.
        if (!mDocIsBible) {
            mSearchTools.visibility = View.GONE
        }
        val wrapper = otFragmentViewWrapper(activity, this)
        this.wrapper = wrapper
        wrapper.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        wrapper.addView(mRootView)
        AnalyticsDelegate.logEvent(
            "search", "open",
            AnalyticsParam("product_id", mDoc?.GetObjectId() ?: mProductId),
            AnalyticsParam("product_type", _analyticsDocumentType())
        )
        return wrapper
    }

    override fun onResume() {
        super.onResume()
        // The filters and lastSearch are reapplied when the session reports a filter change, or
        // while no text change has happened yet. The session flag is then cleared so the next
        // resume does not repeat this.
        if (AppSession.getInstance().getSearchSettings().filterChanged || mFirstSearch) {
            reloadFilters()
            mSearchView.setQuery(lastSearch, true)
            AppSession.getInstance().getSearchSettings().filterChanged = false
        }
        if (mForceShowKeyBoard) {
            val context = activity ?: return
            // SHOW_FORCED is toggled on every resume while mForceShowKeyBoard stays true.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    override fun onDestroy() {
        // Destroys the results loader and drops the document reference before unregistering from
        // the UX bus.
        loaderManager.destroyLoader(mReloadId)
        mEPubResource = null

        UXEventBus.getDefault().unregister(this)

        // Without an activity, only super.onDestroy runs. Otherwise the SearchManager cancel
        // listener is removed and any system search is stopped first.
        val context = activity ?: return super.onDestroy()

        with(context.getSystemService(Context.SEARCH_SERVICE) as SearchManager) {
            setOnCancelListener(null)
            stopSearch()
        }

        super.onDestroy()
    }

    override fun onLoading(isLoading: Boolean) {
        spinner.visibility = if (isLoading) View.VISIBLE else View.GONE
        // When loading ends: dismiss the keyboard, refresh the hit count, then try to scroll back
        // to the last clicked result.
        if (!isLoading) {
            EventBus.getDefault().post(DismissSoftKeyboardEvent())
            updateNumberResults()
            if (!updatePositionFromLastSearch()) {

                // No matching saved result, so the saved click is forgotten and a non-empty list
                // is scrolled to the top.
                LastSearchPersister.lastClickedIndex = -1
                LastSearchPersister.lastClickedLocation = null

                val count = mAdapter.itemCount
                if (count > 0) {
                    val layoutManager = mListView.layoutManager
                    layoutManager?.scrollToPosition(0)
                }
            }
        }
    }

    // --------------------------------------------------------------------------------
    // onPrepareOptionsMenu
    // --------------------------------------------------------------------------------
    override fun onPrepareOptionsMenu(menu: Menu) {
        val activity: Activity = activity ?: return
        val inflater = activity.menuInflater
        inflater.inflate(R.menu.search, menu)

        // The range menu items are enabled only for Bible documents.
        if (mDocIsBible) {
            menu.findItem(R.id.book_search_range).isEnabled = true
            menu.findItem(R.id.saved_search_ranges).isEnabled = true
        } else {
            menu.findItem(R.id.book_search_range).isEnabled = false
            menu.findItem(R.id.saved_search_ranges).isEnabled = false
        }
    }

    // --------------------------------------------------------------------------------
    // onOptionsItemSelected
    // --------------------------------------------------------------------------------
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.book_search_range -> {
                // Opens the range editor with the same fixed filter id, -1879048192L, that
                // decideEditOrNamedFilter uses.
                editFilter(-1879048192L)
            }
            R.id.saved_search_ranges -> {
                chooseNamedFilter()
            }
            R.id.options -> {
                // On tablets the options screen is pushed with WindowID 2, either into an
                // OTFragmentPopup host or through FragmentStackManager. On phones it is launched
                // in a new OTFragmentActivity with WindowID 1. The history item below follows the
                // same pattern.
                if (UIUtils.isTablet()) {
                    val b = Bundle()
                    b.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                    b.putInt("WindowID", 2)
                    var activity: Activity? = activity
                    if (activity is OTFragmentPopup) {
                        activity.push(SearchOptionsFragment::class.java, b, this)
                    } else {
                        FragmentStackManager.Instance().push(SearchOptionsFragment::class.java, b, this)
                    }

                } else {
                    val b = Bundle()
                    b.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                    b.putInt("WindowID", 1)
                    OTFragmentActivity.launch(activity, SearchOptionsFragment::class.java, b)
                }
            }
            R.id.history -> {
                if (UIUtils.isTablet()) {
                    val b = Bundle()
                    b.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                    b.putInt("WindowID", 2)
                    var activity: Activity? = activity
                    if (activity is OTFragmentPopup) {
                        activity.push(SearchHistoryFragment::class.java, b, this)
                    } else {
                        FragmentStackManager.Instance().push(SearchHistoryFragment::class.java, b, this)
                    }
                } else {
                    val b = Bundle()
                    b.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                    b.putInt("WindowID", 1)
                    OTFragmentActivity.launch(activity, SearchHistoryFragment::class.java, b)
                }
            }
        }
        return true
    }

    // --------------------------------------------------------------------------------
    // CLOSE
    // --------------------------------------------------------------------------------

    private fun close() {
        // Pops this fragment from its container. The host activity is finished only when it is an
        // OTFragmentActivity or an OTFragmentPopup.
        val fragContainer = container
        fragContainer.pop(this)

        val activity: Activity? = activity
        if (activity != null && (activity is OTFragmentActivity || activity is OTFragmentPopup)) {
            activity.finish()
        }
    }

    /**
     * Pushes the settings screen with this fragment's source window and the query text as it is
     * currently typed.
     */
    private fun showSearchOptions() {
        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        b.putInt("WindowID", windowId)
        b.putString("current_search", mSearchView.query.toString())

        container.push(SearchSettingsFragment::class.java, b, this)
    }


    /**
     * The adapter gets the text before the loader restarts, because mAdapter is also the loader
     * callbacks for mReloadId. A null query still restarts the loader but leaves lastSearch
     * unchanged.
     */
    private fun fetchResults(query: String?) {
        mAdapter.setText(query)
        val manager = loaderManager
        manager.restartLoader(
            mReloadId,
            null,
            mAdapter
        )

        if (query != null) lastSearch = query
    }

    /**
     * Builds the chip labels on the IO dispatcher from the session's current filter, one book name
     * for each book number, in the filter's order. The list is swapped into the adapter on the
     * main dispatcher.
     */
    fun reloadFilters() {
        GlobalScope.launch(Dispatchers.IO) {
            var bookNames = ArrayList<String>();

            var filter = AppSession.getInstance().getSearchSettings().getCurrentFilter()
            if (null != filter) {
                val books = filter.getBookNumbers()
                bookNames = ArrayList<String>(books.items.size)

                //go through each book id and add the book name to the list
                (books.items as ArrayList<IntValue>).forEach {
                    val book = VerseLocationBase.getBookName(it.number)
                    bookNames.add(book!!)
                }

            }

            // A null or empty filter shows the "whole bible" label. If the fragment is detached or
            // has no context, an empty list is swapped in instead.
            if (0 == bookNames.size && null != context && !isDetached) {
                bookNames.add(getString(R.string.whole_bible))
            }

            launch(Dispatchers.Main) {
                mFilterAdapter.swapList(bookNames)
            }
        }
    }

    /**
     * Load the last search for the document onto the screen
     */

    private fun loadLastSearch(doc: LibraryProduct) {
        // Looks up the newest history row for the document's id off the main thread and applies it
        // on the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val res = SearchOptions.getInstance().findLatestHistory(doc.GetObjectId())
            launch(Dispatchers.Main) {
                // No history: the chips are refreshed and the saved click is cleared, so onLoading
                // will not scroll to a result from an earlier search.
                if (res == null) {
                    reloadFilters();
                    LastSearchPersister.lastClickedIndex = -1
                    LastSearchPersister.lastClickedLocation = null
                } else {
                    val search_string = res.getStringAtColumnNamed("search_string")
                    if (search_string != null) {
                        val query = search_string.ToPlatformString()
                        // The regex matches exactly one whitespace character. " " is therefore
                        // skipped, while "  " or "love" is submitted and cancels the forced
                        // keyboard.
                        val whitespace = Regex("^\\s$")
                        if (!whitespace.matches(query)) {
                            if (!isDetached) {
                                mSearchView.setQuery(query, true)
                                mForceShowKeyBoard = false
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * The first call only clears mFirstSearch. That first text change, often the programmatic
     * setQuery of an initial or restored query, starts no suggestion load.
     */
    private fun fetchSuggestions(query: String?) {
        if (!mFirstSearch) {
            mSuggestionLoader.setText(query)
            val manager = loaderManager
            manager.restartLoader(
                mSuggestionsReloadId,
                null,
                mSuggestionLoader
            )
        }
        mFirstSearch = false
    }

    /**
     * With no lastSearch the count shows 0. Otherwise a BookSearchQuery for the document id (0
     * when there is no document) gets the current filter on the IO dispatcher, and the hit counts
     * of all result entries are summed. For example, entries with 3 and 5 hits give 8.
     */
    private fun updateNumberResults() {
        var documentId = 0L
        mDoc?.let { documentId = it.GetObjectId() }
        val searchTerm = lastSearch
        if (searchTerm == null) {
            updateNumberResultsView(0)
            return
        }

        val searchQuery = BookSearchQuery(documentId, searchTerm)
        GlobalScope.launch(Dispatchers.IO) {

            val filter = AppSession.getInstance().getSearchSettings().getCurrentFilter()
            searchQuery.setFilter(filter)
            searchQuery.setDocumentId(documentId)
            var count: Long = 0L
            lastSearch?.let {
                searchQuery.results
                    .keys()
                    .forEach {
                        val searchResults = searchQuery.results.getValue(it) as VerseRangeResolver?
                        if (searchResults != null) {
                            count += searchResults!!.getHitCount()
                        }
                    }
            }
            launch(Dispatchers.Main) {
                updateNumberResultsView(count)
            }
        }
    }

    /**
     * Formats the count into the search_result_count_XSX string with OtString.format. Nothing is
     * done when the fragment is detached or has no context.
     */
    fun updateNumberResultsView(num: Long) {
        if (null != context && !isDetached) {
            val a = getString(R.string.search_result_count_XSX);
            val b = OtString.format(a, num);
            mResultsCountBox.text = b.ToPlatformString();
        }
    }

    /**
     * Returns true only when a saved index exists, the adapter item at that index is a
     * ChapterContent and its location equals the saved location. For example, saved index 4 with
     * the same location scrolls to 4, while a changed result list gives false.
     */
    private fun updatePositionFromLastSearch(): Boolean {
        val index = LastSearchPersister.lastClickedIndex
        if (index < 0) {
            return false
        }
        val item = mAdapter.getItem(index)
        if (item is ChapterContent) {
            if (item.GetLocation() == LastSearchPersister.lastClickedLocation) {
                val layoutManager = mListView.layoutManager
                layoutManager?.scrollToPosition(index)
                return true
            }
        }
        return false
    }

    // OnItemClick
    override fun onItemClicked(item: IRCItem, position: Int) {
        // The overload without a view delegates with a null view.
        onItemClicked(item, null, position)
    }

    override fun onItemClicked(item: IRCItem, viewTapped: View?, position: Int) {
        // Items that are not ChapterContent are ignored.
        val hit = ComparableObject.asType(item, ChapterContent::class.java)
        if (hit != null) {
            onSearchItemClicked(hit, windowId, position)
        }
    }

    /**
     * The parameter windowId selects the view to move, while this.windowId below is the fragment's
     * own source window. The index, location and window are saved before navigating, so a reopened
     * search can restore the scroll position and the close button can clear the highlights.
     */
    override fun onSearchItemClicked(hit: ChapterContent, windowId: Int, position: Int) {
        val loc = hit.GetLocation()

        val aVal = ComparableObject.asType(hit, ChapterContent::class.java)
        val it = aVal?.getNotes(true)

        LastSearchPersister.lastClickedIndex = position
        LastSearchPersister.lastClickedLocation = loc
        LastSearchPersister.lastWindowId = windowId

        val view = EPubWindowManager.Instance().getView(windowId.toLong())
        if (view != null) {
            close()

            // The hit's notes are copied into a TagList and handed to the view as search hits to
            // highlight before the location changes.
            if (it != null) {
                val values = TagList()
                val array = arrayListOf<Any?>()
                it.forEach {
                    array.add(it)
                }
                values.items = array
                view.SetSearchHitsToHighlight(values)
            }
            view.ChangeLocation(loc, true, true)
            container.pop(this)

            if (this.windowId == 1) {
                container?.popAllInWin1()
            }

            // Asks the main toolbar and study bar to close after navigating, then logs the tap.
            UXEventBus.getDefault().post(MainToolbarRepo.Companion.CloseToolbarAndStudyBar())
            AnalyticsDelegate.logEvent(
                "search", "tap_result",
                AnalyticsParam("product_id", mDoc?.GetObjectId() ?: mProductId),
                AnalyticsParam("product_type", _analyticsDocumentType())
            )
        } else {
            // Without a target view, this logs to Crashlytics and shows a toast, and the fragment
            // stays open.
            val crashlytics = CrashlyticsDelegate
            crashlytics.log("Couldn't find view for window id " + windowId);
            crashlytics.logException(NullPointerException());
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show()
        }
    }

    @Subscribe
    fun onEvent(event: SearchCommandEvent) {
        // Submits the event's query, which passes through the same submit handler as typed text.
        mSearchView.setQuery(event.query, true)
    }

    @Subscribe
    fun onEvent(event: SearchHistoryEvent) {
        EventBus.getDefault().post(DismissSoftKeyboardEvent())
        // Only stores the query. onResume resubmits it when the filters changed or before the
        // first text change.
        lastSearch = event.qurery
    }

    @Subscribe
    fun onEvent(e: SearchFilterChanged) {
        // A filter change refreshes the chips and reruns lastSearch under the new filter.
        reloadFilters()
        fetchResults(lastSearch)

    }

    override fun onStop() {
        EventBus.getDefault().post(DismissSoftKeyboardEvent())
        super.onStop()
    }

    private fun decideEditOrNamedFilter() {
        val filter = AppSession.getInstance().getSearchSettings().getCurrentFilter()
        // The range editor opens when the current filter has at least one book and a negative
        // user_priority. For example, 2 books with priority -1 opens the editor, while no filter
        // or no books opens the named list.
        if (filter != null && filter.getBookNumbers().items.size != 0 && filter.getInt64AtColumnNamed("user_priority") < 0L) {
            editFilter(-1879048192L)
        } else {
            chooseNamedFilter()
        }
    }

    private fun chooseNamedFilter() {
        // Each opening gets a new UID and this fragment's source window. On tablets the target
        // container is overridden with the split-window container.
        val uid = UidUtil.createUID()
        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        b.putLong("UID", uid)
        b.putInt("SourceWindowID", windowId)

        if (UIUtils.isTablet()) {
            b.putInt("WindowID", 2)
            b.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container)

            val activity = activity
            if (activity is OTFragmentPopup) {
                activity.push(NamedBookFilterListFragment::class.java, b, this)
            } else {
                FragmentStackManager.Instance().push(NamedBookFilterListFragment::class.java, b, this)
            }
        } else {
            b.putInt("WindowID", 1)
            OTFragmentActivity.launch(activity, NamedBookFilterListFragment::class.java, b)
        }
    }

    /**
     * Filter ids other than the fixed one are passed unchanged in "searchFilterId" to the editor.
     * The tablet and phone routing matches chooseNamedFilter, without the container override.
     */
    private fun editFilter(filterId: Long) {
        val uid = UidUtil.createUID()
        // The temporary filter is loaded into the session before editing
        if (filterId == -1879048192L) {
            val filter = SearchOptions.getInstance().loadFilter(filterId)
            AppSession.getInstance().getSearchSettings().setCurrentFilter(filter)
        }
        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        b.putLong("UID", uid)
        b.putLong("searchFilterId", filterId)
        b.putInt("SourceWindowID", windowId)

        if (UIUtils.isTablet()) {
            b.putInt("WindowID", 2)

            val activity = activity
            if (activity is OTFragmentPopup) {
                activity.push(BookFilterEditFragment::class.java, b, this)
            } else {
                FragmentStackManager.Instance().push(BookFilterEditFragment::class.java, b, this)
            }
        } else {
            b.putInt("WindowID", 1)
            OTFragmentActivity.launch(activity, BookFilterEditFragment::class.java, b)
        }
    }


    companion object {
        /**
         * Shared by every instance in the process, so an open without a source window reuses the
         * last one seen.
         */
        private var mLastSourceWindowId: Int = 0
        /**
         * Prefix removed from queries before submitting and before parsing a go-to location.
         */
        const val GO_TO_KEY = "Goto: "

        /**
         * Both sizes convert fixed pixel values to dp each time they are read.
         */
        val measuredHeight: Float
            get() = UIUtils.convertPixelsToDp(400f)

        val measuredWidth: Float
            get() = UIUtils.convertPixelsToDp(275f)
    }

}
