/*
 * Drives a search screen for one product. It restores the last saved search settings for that
 * product into the shared settings data store. It exposes one immutable state flow whose callbacks
 * point back into this view model, and it turns typing, suggestion picks, load-more and result
 * taps into repository calls. Each suggestion lookup, search or load-more cancels the previous
 * token and makes a new one. Results are published only while their own token is uncancelled, so a
 * late reply to an older request cannot overwrite newer state. onPause writes the typed text back
 * to the data store, and onResume compares the data store with the last query's settings and
 * searches again when sort, filter, database type or text differ.
 */
package quabevio.melvovio.fragments.search.viewModels

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.search.data.SearchBookContent
import quabevio.melvovio.fragments.search.data.SearchBookContentModeEnum
import quabevio.melvovio.fragments.search.data.SearchBookContentResults
import quabevio.melvovio.fragments.search.repo.SearchBookContentRepo
import quabevio.melvovio.fragments.search.stateModels.SearchBookContentStateModel
import quabevio.melvovio.util.SearchCopyUtil
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otRelatedContent.items.IRCItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BookSectionsQuery
import unnamed.CalendarDate
import unnamed.CancelToken
import unnamed.ChapterContent
import unnamed.ComparableObject
import unnamed.FormatUtils
import unnamed.IntValue
import unnamed.ObjectList
import unnamed.OtString
import unnamed.SearchFilter
import unnamed.SearchOptions
import unnamed.SettingsManager
import unnamed.TemplateSettings
import unnamed.VerseSearchResult

/**
 * startingSearchText is used once: onResume searches for it and then clears it, so later resumes
 * use the data store's text. launchedFromWindowId is the window that "open in current window" and
 * verse-suggestion jumps target.
 */
class SearchBookContentViewModel(
    private var startingSearchText: String,
    private val productId: Long,
    private val launchedFromWindowId: Int
): ViewModel(), DefaultLifecycleObserver {

    /**
     * Set from the IO coroutine in getSearchContent and read in onResume to compare its settings
     * with the shared data store; null until the first search runs.
     */
    private var searchBookNode: BookSectionsQuery? = null
    private val repo = SearchBookContentRepo()

    /**
     * Replaced rather than reset: each operation cancels the current token and installs a new one,
     * keeping a local copy so its work checks its own token and not whatever the field holds
     * later.
     */
    private var cancellationToken = CancelToken()

    /**
     * Starts not loading, with empty text, unfocused, in suggestion mode with no suggestions or
     * hits. The filter is read from the data store before the init block below runs, so it does
     * not include the filter that block restores. The last flag is true only when the product's
     * content has verse info. Each callback is a bound reference to a private method below.
     */
    private val _searchStateModel = MutableStateFlow(
        SearchBookContentStateModel(
            false,
            "",
            false,
            SearchBookContentModeEnum.SUGGESTIONS,
            emptyList(),
            SearchBookContent(emptyList(), 0L),
            SettingsManager.getInstance().dataStore.getObject(),
            otLibrary.getInstance().getDocument(productId)?.content?.verseInfo != null,
            onFocusChanged = this::onFocusChanged,
            onSearchTextChanged = this::searchChanged,
            onSearchForTypedText = this::onSearchForTypedText,
            onSuggestionChosen = this::onSuggestionChosen,
            onCopyResult = this::onCopyResult,
            onOpenResultInCurrentWindow = this::onOpenResultInCurrentWindow,
            onOpenResultInMainWindow = this::onOpenResultInMainWindow,
            onOpenResultInSplitWindow = this::onOpenResultInSplitWindow,
            onLoadMore = this::onLoadMore,
        )
    )
    /**
     * Read-only view for the UI; all writes go through updateSearchStateModel or updateFilter.
     */
    val searchStateModel = _searchStateModel.asStateFlow()

    init {
        // Stored on the repository's shared companion property before any search runs.
        SearchBookContentRepo.searchProductId = productId
        val templateSettings = SettingsManager.getInstance().dataStore

        // Restore the last search settings saved for this product
        val searchOptions = SearchOptions.getInstance()
        // The newest history row for this product. When there is none, only the verse-data check
        // further down touches the data store.
        var savedSearchResult = searchOptions.findLatestHistory(productId)
        if (savedSearchResult != null) {
            val hidden = savedSearchResult.getInt64AtColumnNamed("hidden")
            // A nonzero hidden column clears the saved text but still restores sort, database type
            // and filter.
            if (hidden != 0L) {
                templateSettings.name = ""
            } else {
                templateSettings.name = savedSearchResult.getStringAtColumnNamed("search_string").value
                val displayString = savedSearchResult.getStringAtColumnNamed("display_string").value
            }

            templateSettings.sortOrder = savedSearchResult.getInt64AtColumnNamed("sort").toInt()
            templateSettings.databaseType = savedSearchResult.getInt64AtColumnNamed("database_type").toInt()
            templateSettings.dirty = true

            var filterObj = savedSearchResult.findFilter()
            // Filters with this priority are rebuilt from their book numbers
            if (filterObj != null && filterObj.getInt64AtColumnNamed("user_priority") == -1879048192L) {
                // The stored filter is dropped and a freshly loaded one for the same priority is
                // emptied and refilled with one book range per stored book number; filters with
                // any other priority are used as they are.
                val newFilter: SearchFilter = searchOptions.loadFilter(-1879048192L)
                newFilter.removeFilters()

                val bookNums = filterObj.getBookNumbers()
                for (i in 0..<bookNums.items.size) {
                    // Each list item is cast through ComparableObject.asType to IntValue to read
                    // its book number.
                    val bookNum = ComparableObject.asType(bookNums.getItem(i.toLong()), IntValue::class.java).number
                    newFilter.context.addBookRange(newFilter, bookNum)
                }

                filterObj = newFilter
            }

            // The resulting filter, or null when the history row has none, becomes the data
            // store's filter object.
            templateSettings.setObject(filterObj)
        }

        // Whatever was restored, a product missing from the library or lacking verse data gets no
        // filter.
        val doc = otLibrary.getInstance().getDocument(productId)
        if (doc != null) {
            if (!doc.HasVerseData()) {
                templateSettings.setObject((null))
            }
        } else {
            templateSettings.setObject((null))
        }

        // Logged once per view model, after the settings are restored.
        val productType = _analyticsDocumentType()
        AnalyticsDelegate.logEvent(
            "search",
            "open",
            AnalyticsParam("product_id", productId),
            AnalyticsParam("product_type", productType)
        )
    }

    /**
     * A missing document or content gives "unknown". The bible, commentary and dictionary
     * categories are checked in that order, so a product in several reports the first match.
     * Otherwise it is "ebook" when any resource type entry contains "ebook" ignoring case, for
     * example "EBook-Reader", and "other" when there are no entries or none match.
     */
    private fun _analyticsDocumentType(): String {
        val doc = otLibrary.getInstance().getDocument(productId) ?: return "unknown"
        val summary = doc.content ?: return "unknown"
        return when {
            summary.hasCategory("bible") -> "bible"
            summary.hasCategory("commentary") -> "commentary"
            summary.hasCategory("dictionary") -> "dictionary"
            else -> {
                val bookAttributes = summary.book?.resourceType
                val isEbook = bookAttributes?.takeIf { it.Length() > 0 }?.let { attrs ->
                    (0 until attrs.Length()).any { index ->
                        FormatUtils.indexOfIgnoreCase(0, OtString(attrs.get(index.toLong()) as String).value, "ebook") >= 0
                    }
                } ?: false
                if (isEbook) "ebook" else "other"
            }
        }
    }

    /**
     * Runs a full search: switches the UI to results mode with loading on and focus off, cancels
     * any running request, then builds and runs the query on the IO dispatcher.
     */
    private fun getSearchContent(searchText: String) {
        updateSearchStateModel(loading = true, inFocus = false, searchMode = SearchBookContentModeEnum.RESULTS)

        cancellationToken.RequestCancel()
        cancellationToken = CancelToken()

        // Captured so the coroutine keeps checking this request's token even after a later call
        // replaces the field.
        val copyOfCancellationToken = cancellationToken

        viewModelScope.launch(Dispatchers.IO) {
            val templateSettings = SettingsManager.getInstance().dataStore
            // The data store's text is set before it is copied, so both the query copy and the
            // history entry carry this text.
            templateSettings.name = searchText

            // The query works on its own copy of the current settings
            val searchSettings = TemplateSettings()
            searchSettings.copyFrom(templateSettings)

            val searchBookNode = BookSectionsQuery(
                productId,
                otLibrary.getInstance(),
                searchSettings
            )

            this@SearchBookContentViewModel.searchBookNode = searchBookNode

            // The history call runs before the results are fetched, so it happens even when this
            // request is cancelled later.
            repo.addToSearchHistoryIfNeeded(
                searchText = searchSettings.name,
                filter = searchSettings.getObject(),
                databaseType = searchSettings.getDatabaseType().toLong(),
                productId = productId
            )

            val result: SearchBookContent =
                repo.getSearchContent(
                    productId = productId,
                    searchBookNode = searchBookNode,
                    cancellationToken = copyOfCancellationToken
                )

            // A cancelled request publishes nothing, so loading stays on until the newer request
            // that cancelled it publishes.
            if (!copyOfCancellationToken.cancelled.get()) {
                updateSearchStateModel(loading = false, searchContent = result)
            }
        }
    }

    /**
     * Clipboard text is, for products with verse data, the hit's verse location as display text
     * plus a newline, followed by the hit's trimmed HTML fragment formatted by SearchCopyUtil and
     * trimmed again.
     */
    private fun onCopyResult(context: Context, hit: ChapterContent) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val position = hit.GetLocation()
        val productToCopy = position.productId
        val doc = otLibrary.getInstance().getDocument(productToCopy)
        val stringBuilder = StringBuilder()

        val summary = doc.content
        if (summary != null && summary.HasVerseData()) {
            stringBuilder.append(position.getVerseLocation().toDisplayString(false).value)
            stringBuilder.append('\n')
        }

        // If any step here throws, the copied text is empty rather than just the verse header,
        // because the builder's text is returned only on success.
        val copyText: String = try {
            val verseOrChapterName = hit.GetHtmlFragment().trim()
            val formattedVerseOrChapterTitle =
                SearchCopyUtil.getInstance().formatSearchCopyInput(verseOrChapterName)
            stringBuilder.append(formattedVerseOrChapterTitle.trim())
                .toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }

        val clipData = ClipData.newPlainText("Copied from Bible+", copyText)
        clipboardManager.setPrimaryClip(clipData)
    }

    private fun onFocusChanged(inFocus: Boolean) {
        updateSearchStateModel(inFocus = inFocus)
    }

    /**
     * Loads more hits for the given results object; the hits are not returned here, so the only
     * state change is the loading flag.
     */
    private fun onLoadMore(bookContentResult: SearchBookContentResults) {
        updateSearchStateModel(loading = true)

        cancellationToken.RequestCancel()
        cancellationToken = CancelToken()
        val copyOfCancellationToken = cancellationToken

        viewModelScope.launch(Dispatchers.IO) {
            repo.loadMoreResults(bookContentResult, copyOfCancellationToken)

            updateSearchStateModel(loading = false)

            // moreItem is cleared on the main dispatcher after the load returns.
            withContext(Dispatchers.Main) {
                bookContentResult.moreItem.value = null
            }
        }
    }

    /**
     * Highlights the hit's notes in the launching window, opens the hit's document at its location
     * there, closes the popup, then hides the toolbar from an IO coroutine.
     */
    private fun onOpenResultInCurrentWindow(result: ChapterContent) {
        setSearchHitsToHighlight(result, this.launchedFromWindowId)

        val document = otLibrary.getInstance().getDocument(result.GetLocation().productId)
        BibleWebViewRepo.openDocumentForWindowId(document, result.GetLocation(), this.launchedFromWindowId)
        MainViewPopupRepo.closeMainViewPopup()
        viewModelScope.launch(Dispatchers.IO) {
            MainToolbarRepo().setToolbarVisibility(false)
        }
    }

    /**
     * Same steps as opening in the current window, but highlighting window 1 and opening through
     * the main web view.
     */
    private fun onOpenResultInMainWindow(result: ChapterContent) {
        setSearchHitsToHighlight(result, 1)

        val document = otLibrary.getInstance().getDocument(result.GetLocation().productId)
        BibleWebViewRepo.openDocumentInMainWebView(document, result.GetLocation())
        MainViewPopupRepo.closeMainViewPopup()
        viewModelScope.launch(Dispatchers.IO) {
            MainToolbarRepo().setToolbarVisibility(false)
        }
    }

    /**
     * Same steps again, with window 2 for highlighting and the split web view for opening.
     */
    private fun onOpenResultInSplitWindow(result: ChapterContent) {
        setSearchHitsToHighlight(result, 2)

        val document = otLibrary.getInstance().getDocument(result.GetLocation().productId)
        BibleWebViewRepo.openDocumentInSplitWebView(document, result.GetLocation())
        MainViewPopupRepo.closeMainViewPopup()
        viewModelScope.launch(Dispatchers.IO) {
            MainToolbarRepo().setToolbarVisibility(false)
        }
    }

    /**
     * Searches the text the state holds, which searchChanged stores on each change.
     */
    private fun onSearchForTypedText() {
        getSearchContent(_searchStateModel.value.searchText)
    }

    /**
     * A verse result jumps straight to its location in the launching window without searching; a
     * verse result with no location looks up product id -1. Any other item's title becomes the
     * search text and runs a full search.
     */
    private fun onSuggestionChosen(index: Int, item: IRCItem) {
        if (item is VerseSearchResult) {
            val productType = _analyticsDocumentType()
            AnalyticsDelegate.logEvent(
                "search",
                "select_go_to_result",
                AnalyticsParam("product_id", productId),
                AnalyticsParam("product_type", productType),
            )

            BibleWebViewRepo.openDocumentForWindowId(
                doc = otLibrary.getInstance().getDocument(item.verseLocation?.productId ?: -1),
                bookRibbonRange = item.verseLocation,
                windowId = launchedFromWindowId
            )
            MainViewPopupRepo.closeMainViewPopup()
            viewModelScope.launch(Dispatchers.IO) {
                MainToolbarRepo().setToolbarVisibility(false)
            }
        } else {
            AnalyticsDelegate.logEvent(
                "search",
                "select_search_suggestion",
                AnalyticsParam("product_id", productId),
                AnalyticsParam("product_type", _analyticsDocumentType()),
                AnalyticsParam("suggestion_index", index)
            )
            updateSearchStateModel(searchText = item.GetTitle())
            getSearchContent(item.GetTitle())
        }
    }

    /**
     * Runs on each text change: clears earlier hits, returns to suggestion mode, cancels any
     * running request, and fetches suggestions on the calling thread rather than in a coroutine.
     */
    private fun searchChanged(query: String) {
        updateSearchStateModel(
            inFocus = true,
            searchMode = SearchBookContentModeEnum.SUGGESTIONS,
            searchContent = SearchBookContent(
                results = listOf(),
                numHits = 0
            )
        )

        cancellationToken.RequestCancel()
        cancellationToken = CancelToken()
        val copyOfCancellationToken = cancellationToken

        updateSearchStateModel(loading = true, searchText = query)

        val results = repo.getSearchSuggestions(
            productId = productId,
            query = query,
            cancellationToken = copyOfCancellationToken
        )

        // If a newer call cancelled this token during the lookup, these suggestions are dropped.
        if (!copyOfCancellationToken.cancelled.get()) {
            updateSearchStateModel(loading = false, suggestions = results)
        }
    }

    /**
     * Logs the tap, then hands the hit's notes to the given window's reader core. It does nothing
     * more when that window has no web view data, no value, no notes or no reader core.
     */
    private fun setSearchHitsToHighlight(result: ChapterContent, windowId: Int) {
        val productType = _analyticsDocumentType()
        AnalyticsDelegate.logEvent(
            "search",
            "tap_result",
            AnalyticsParam("product_id", productId),
            AnalyticsParam("product_type", productType),
        )

        val webviewData = BibleWebViewRepo.getWebViewDataForWindowId(windowId)
        if (webviewData != null) {
            val value = webviewData.value
            if (value != null) {
                val list = result.getNotes(true) ?: return
                val readerCoreInterface = value.readerCoreInterface
                if (readerCoreInterface != null) {
                    // Every note is copied into a new ObjectList, so the reader receives this list
                    // and not the one returned from the hit.
                    val hits = ObjectList()
                    hits.items = ArrayList<Any>()
                    for (hit in list.items as ArrayList<ComparableObject>) {
                        hits.items.add(hit)
                    }
                    readerCoreInterface.SetSearchHitsToHighlight(hits)
                }
            }
        }
    }

    /**
     * Changes only the filter field; onResume calls it when the data store's filter differs.
     */
    private fun updateFilter(filter: SearchFilter?) {
        _searchStateModel.update { state ->
            state.copy(filter = filter)
        }
    }

    /**
     * A null argument keeps the current value, so callers pass only what changes and no field can
     * be cleared through here.
     */
    private fun updateSearchStateModel(
        loading: Boolean? = null,
        searchText: String? = null,
        inFocus: Boolean? = null,
        searchMode: SearchBookContentModeEnum? = null,
        suggestions: List<IRCItem>? = null,
        searchContent: SearchBookContent? = null,
    ) {
        // update retries the copy when another thread changed the state in between, so calls from
        // IO coroutines and the calling thread do not lose each other's fields.
        _searchStateModel.update { state ->
            state.copy(
                loading = loading ?: state.loading,
                searchText = searchText ?: state.searchText,
                inFocus = inFocus ?: state.inFocus,
                searchMode = searchMode ?: state.searchMode,
                suggestions = suggestions ?: state.suggestions,
                searchContent = searchContent ?: state.searchContent,
            )
        }
    }

    /**
     * Writes the typed text into the shared data store; when it is empty or blank, an empty
     * history row stamped with the current time is added for this product.
     */
    override fun onPause(owner: LifecycleOwner) {
        SettingsManager.getInstance().dataStore.name = _searchStateModel.value.searchText

        val strSearch = SettingsManager.getInstance().dataStore.name
        if (strSearch == null || strSearch.isBlank() || strSearch.isEmpty()) {
            val searchOptions = SearchOptions.getInstance()
            searchOptions.addSearchHistory(
                OtString(""),
                OtString(""),
                CalendarDate().toUnixSeconds(),
                productId
            )
        }
    }

    /**
     * Compares the last query's settings with the shared data store, which may have changed while
     * paused. Before any search, a new TemplateSettings is compared instead, and changes made to
     * it are kept nowhere.
     */
    override fun onResume(owner: LifecycleOwner) {
        val templateSettings = SettingsManager.getInstance().dataStore
        var resultsChanged = false

        val searchBookNode = searchBookNode
        val nodeResultsToReturn = searchBookNode?.searchSettings

        var resultsToReturn = nodeResultsToReturn ?: TemplateSettings()
        if (resultsToReturn.getSortOrder() != templateSettings.getSortOrder()) {
            val sortOrder = templateSettings.getSortOrder()

            // Default options are saved only when the compared settings object is the data store
            // itself. Sort orders 1, 2 and 3 are each stored one lower, for example 3 is saved as
            // 2; other values leave the sort column as it is before Save.
            if (resultsToReturn === SettingsManager.getInstance().dataStore &&
                resultsToReturn.sortOrder != sortOrder
            ) {
                // Persist the new sort order in the default search options
                val searchOptions = SearchOptions.getInstance()
                val savedSearchResult = searchOptions.loadDefaultOptions()
                when (sortOrder) {
                    1 -> savedSearchResult.putInt64AtColumnNamed("sort", 0L)
                    2 -> savedSearchResult.putInt64AtColumnNamed("sort", 1L)
                    3 -> savedSearchResult.putInt64AtColumnNamed("sort", 2L)
                }

                savedSearchResult.Save()
            }

            if (resultsToReturn.sortOrder != sortOrder) {
                resultsToReturn.sortOrder = sortOrder
            }

            resultsChanged = true
        }

        val oldFilter = resultsToReturn.getObject()
        val newFilter = templateSettings.getObject()
        // The filters differ when exactly one is null, or when both exist and have different
        // ranges; a change is also pushed into the state.
        if ((oldFilter == null) != (newFilter == null) || (oldFilter != null && !oldFilter.sameRangesAs(newFilter))) {
            resultsToReturn.setObject(newFilter)
            updateFilter(newFilter)
            resultsChanged = true
        }

        if (resultsToReturn.getDatabaseType() != templateSettings.getDatabaseType()) {
            resultsToReturn.setDatabaseType(templateSettings.getDatabaseType())
            resultsChanged = true
        }

        val newSearchText = templateSettings.name
        // A nonblank starting text is searched once and then cleared, so the next resume uses the
        // data store's text.
        if (!startingSearchText.isBlank()) {
            resultsToReturn.name = startingSearchText
            updateSearchStateModel(searchText = resultsToReturn.name)
            getSearchContent(startingSearchText)
            startingSearchText = ""
        } else if (newSearchText.isBlank()) {
            resultsToReturn.name = ""
            updateSearchStateModel(searchMode = SearchBookContentModeEnum.SUGGESTIONS)
        } else {
            resultsToReturn.name = newSearchText
            // Searches again only when a setting changed or the state's text differs from the data
            // store; resuming with the same text and settings keeps the existing results.
            if (resultsChanged || _searchStateModel.value.searchText != newSearchText) {
                getSearchContent(newSearchText)
            }
            updateSearchStateModel(searchText = resultsToReturn.name)
        }
    }

}
