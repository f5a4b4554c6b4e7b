/*
 * Connects the book content search screen to the SearchOptions engine, the settings data store and
 * related-content queries. Filters are built from book id lists or loaded by object id. The
 * current filter is kept in the settings data store, and filters are edited by adding or removing
 * book ranges. A search runs a BookSectionsQuery on a worker thread and turns each section into a
 * SearchBookContentResults backed by Compose state, so loadMoreResults can later append verses to
 * the same list. The content, suggestion and load-more calls check a CancelToken and stop early
 * once it is cancelled.
 */
package quabevio.melvovio.fragments.search.repo

import androidx.annotation.WorkerThread
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.data.SearchBookContent
import quabevio.melvovio.fragments.search.data.SearchBookContentResults
import quabevio.melvovio.util.ActivityManager

import core.otBook.library.otLibrary
import core.otFoundation.application.otNotificationCenter
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.results.IRCSection
import core.otRelatedContent.results.RCMoreItem

import unnamed.CalendarDate
import unnamed.ChapterContent
import unnamed.ElementList
import unnamed.IntValue
import unnamed.LongValue
import unnamed.ManagedDataListCache
import unnamed.ObjectArray
import unnamed.ObjectList
import unnamed.BookSectionsQuery
import unnamed.SearchOptions
import unnamed.SearchFilter
import unnamed.SelectQuery
import unnamed.SettingsManager
import unnamed.CancelToken
import unnamed.OtString
import unnamed.MutableText
import unnamed.ProductSectionsQuery
import unnamed.SearchEventRecord
import unnamed.WhereClause

class SearchBookContentRepo {
    /**
     * A null list gives a filter with no books. Each id is narrowed with toInt, so ids beyond the
     * Int range wrap; for example, 4294967297 becomes 1.
     */
    fun createCustomFilter(books: List<Long>?): SearchFilter {
        val bookArray = ElementList()
        books?.let {
            for (bookId in it) {
                bookArray.add(IntValue(bookId.toInt()))
            }
        }

        return createCustomFilter(bookArray)
    }

    /**
     * The filter title is the localized my_custom_filter string, read from the main activity that
     * ActivityManager returns.
     */
    fun createCustomFilter(books: ObjectList): SearchFilter {
        val options = SearchOptions.getInstance()
        val mainActivity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity()
        val text = MutableText(mainActivity.getString(R.string.my_custom_filter))

        return options.createFilter(text, books)
    }

    fun getAnonymousBookFilter(): SearchFilter {
        val options = SearchOptions.getInstance()
        // Reserved object id of the anonymous book filter
        return options.loadFilter(-1879048192L)
    }

    fun addBookToFilterRange(
        filter: SearchFilter,
        book: Int,
    ) {
        filter.context.addBookRange(filter, book)
    }

    fun clearFilterRanges(filter: SearchFilter) {
        filter.removeFilters()
    }

    /**
     * Stores the filter, which may be null, as the current selection in the settings data store
     * and also saves it into the default SearchOptions.
     */
    fun setNewFilter(filter: SearchFilter?) {
        SettingsManager.getInstance().getDataStore().setObject(filter)
        val defaultOptions = SearchOptions.getInstance().loadDefaultOptions()
        defaultOptions.save(filter)
    }

    fun getCurrentFilter(): SearchFilter? = SettingsManager.getInstance().getDataStore().getObject()

    fun getFilterFromId(filterId: Long): SearchFilter? =
        SearchOptions.getInstance().loadFilter(filterId)

    /**
     * Returns a pair of non-default filters and default filters, each ordered by user_priority.
     * Only rows with user_priority above -1 are listed, and ids that fail to load are skipped.
     */
    fun getFilters(): Pair<List<SearchFilter>, List<SearchFilter>> {
        val options = SearchOptions.getInstance()
        val shortList = mutableListOf<SearchFilter>()
        val longList = mutableListOf<SearchFilter>()

        val query = SelectQuery(SearchFilter.TableName())
        query.setOrderTerms("user_priority")
        val whereClause = WhereClause()
        whereClause.addParamCondition("user_priority", -1L, " > ")
        query.whereClause = whereClause

        val objectIds = options.GetManagedDataContext().queryIuids(query, false)
        (objectIds.items as ArrayList<LongValue>).forEach { item ->
            options.loadFilter(item.value)?.let {
                if (it.IsADefaultObject()) {
                    longList.add(it)
                } else {
                    shortList.add(it)
                }
            }
        }

        return shortList to longList
    }

    /**
     * Walks every group and item of the search history cache and removes each loaded record
     * through the data context's delete rules. Null items, and records that fail to load, are
     * skipped.
     */
    fun deleteSearchHistory() {
        val previousSearchHistory =
            ManagedDataListCache(
                SearchOptions.getInstance(),
                SearchEventRecord.TableName(),
            )

        val groupCount = previousSearchHistory.count

        val context = SearchOptions.getInstance().GetManagedDataContext()

        for (groupIndex in 0L..<groupCount.toLong()) {
            val itemCount = previousSearchHistory.getItemCount(groupIndex)

            for (itemIndex in 0L..<itemCount) {
                val item = previousSearchHistory.getItem(groupIndex, itemIndex)

                if (item != null) {
                    SearchOptions.getInstance().loadSearchHistory(item.value)?.let { searchEvent ->
                        context.applyDeleteRules(searchEvent)
                    }
                }
            }
        }
    }

    /**
     * Default filters are left untouched. If the filter is the stored current selection, that
     * selection is cleared first so it does not refer to a deleted filter.
     */
    fun deleteCustomFilter(filter: SearchFilter) {
        if (!filter.IsADefaultObject()) {
            val repository = SettingsManager.getInstance().getDataStore()
            val currentFilter = repository.getObject()

            if (currentFilter != null && currentFilter.GetObjectId() == filter.GetObjectId()) {
                repository.setObject(null)
            }

            SearchOptions.getInstance().deleteFilter(filter)
        }
    }

    /**
     * Deletes each book range whose inclusive start_book to end_book span contains book. The whole
     * range is removed, so with a range of 10 to 20 and book 15, books 10 to 14 and 16 to 20 also
     * leave the filter.
     */
    fun removeBookToFilterRange(
        filter: SearchFilter,
        book: Int,
    ) {
        val searchRanges = filter.findFilterRecord()

        for (index in 0..<searchRanges.items.size) {
            val filterId = (searchRanges.getItem(index.toLong()) as LongValue).value

            val bookRange = filter.context.loadBookRange(filterId)

            if ((bookRange != null) && (book >= bookRange.getInt64AtColumnNamed("start_book")) && (book <= bookRange.getInt64AtColumnNamed("end_book"))) {
                filter.context.deleteBookRange(bookRange)
            }
        }

        // Posted even when no range matched.
        otNotificationCenter
            .Instance()
            .PostNotification(filter, "SearchRangesChanged")
    }

    fun setFilterTitle(
        filter: SearchFilter,
        title: String,
    ) {
        filter.putStringAtColumnNamed("filter_title", OtString(title))
        filter.Save()
    }

    /**
     * Must run off the main thread. Cached results for the product are loaded first. Each section
     * is then fetched with at most MAX_SECTION_LOAD_COUNT items, and its RCMoreItem is kept for
     * loadMoreResults.
     */
    @WorkerThread
    fun getSearchContent(
        productId: Long,
        searchBookNode: BookSectionsQuery,
        cancellationToken: CancelToken,
    ): SearchBookContent {
        searchBookNode.loadCachedResult(productId)

        val data = mutableListOf<SearchBookContentResults>()
        var numHits = 0L

        searchBookNode.GetSections(cancellationToken).forEach { section ->
            val verses = mutableStateListOf<ChapterContent>()
            val sectionData: ObjectArray = (section as IRCSection).LoadData(MAX_SECTION_LOAD_COUNT, cancellationToken)
            // Counts every loaded entry, including a more item itself.
            numHits += sectionData.length
            var moreItem: RCMoreItem? = null
            sectionData.forEach internalLoop@{
                if (it == null) {
                    return@internalLoop
                }
                val item = it as IRCItem
                if (item is ChapterContent) {
                    verses.add(item)
                }
                // LoadMore runs first if it has not already, and then GetMoreCount is added minus
                // one for the more item already counted. For example, 4 verses plus a more item
                // reporting 12 give 5 + 12 - 1 = 16 hits. Cached items are dropped only after the
                // count is read.
                if (item is RCMoreItem) {
                    moreItem = item
                    if (!item.HasLoadedMore()) {
                        item.LoadMore(cancellationToken)
                    }
                    // Add back any hits not yet fetched
                    numHits = numHits + item.GetMoreCount() - 1
                    item.DropCachedItems()
                }
            }

            val moreContent: MutableState<RCMoreItem?> = mutableStateOf(moreItem)

            data.add(
                SearchBookContentResults(
                    section = section,
                    data = verses,
                    moreItem = moreContent,
                ),
            )
            // Checked after each section is added. A cancelled search discards the partial
            // sections and reports 0 hits.
            if (cancellationToken.cancelled.get()) {
                return SearchBookContent(emptyList(), 0)
            }
        }

        return SearchBookContent(data, numHits)
    }

    fun getSearchSuggestions(
        productId: Long,
        query: String,
        cancellationToken: CancelToken,
    ): List<IRCItem> {
        val itemData = mutableListOf<IRCItem>()

        // Gives an empty list when no product is selected (-1, as in searchProductId) or the query
        // is empty.
        if (productId != -1L && query.length > 0) {
            val rcSectionQuery =
                ProductSectionsQuery(productId, otLibrary.getInstance(), query).also {
                    it.lock = Any()
                    synchronized(it.lock) {
                        it.title = query
                    }
                    it.library = otLibrary.getInstance()
                    it.productId = productId
                }

            rcSectionQuery.GetSections(cancellationToken).forEach {
                val section = it as IRCSection
                val suggestionData = section.LoadData(cancellationToken)
                // Only IRCItem entries are kept; nulls and other types are dropped.
                itemData.addAll(suggestionData.filterIsInstance<IRCItem>())

                if (cancellationToken.cancelled.get()) {
                    return emptyList()
                }
            }
        }

        return itemData
    }

    /**
     * The cache gets "timestamp DESC" via setColumns and is marked dirty before reading. Items and
     * records are dereferenced with !!, so a missing one throws NullPointerException instead of
     * being skipped.
     */
    fun getSearchHistory(): List<SearchEventRecord> {
        val previousSearchHistory =
            ManagedDataListCache(
                SearchOptions.getInstance(),
                SearchEventRecord.TableName(),
            ).apply {
                setColumns("timestamp DESC")
                markDirty()
            }

        val historyList = mutableListOf<SearchEventRecord>()

        for (groupIndex in 0L..<previousSearchHistory.count.toLong()) {
            val itemCount = previousSearchHistory.getItemCount(groupIndex)

            for (itemIndex in 0L..<itemCount) {
                val value = previousSearchHistory.getItem(groupIndex, itemIndex)!!.value
                val searchEvent = SearchOptions.getInstance().loadSearchHistory(value)
                historyList.add(searchEvent!!)
            }
        }

        return historyList
    }

    /**
     * Writes a new entry when the product has no latest entry, or the text differs by
     * equalsWithCase and is not blank, or the filter object ids differ, or the stored
     * database_type is missing or different. Repeating the same text with the same filter and type
     * adds nothing.
     */
    fun addToSearchHistoryIfNeeded(
        searchText: String,
        filter: SearchFilter?,
        databaseType: Long,
        productId: Long,
    ) {
        val latestSearch = SearchOptions.getInstance().findLatestHistory(productId)

        val latestSearchDatabaseType = latestSearch?.getInt64AtColumnNamed("database_type")
        val latestSearchFilter = latestSearch?.findFilter()

        if (latestSearch == null ||
            (
                !latestSearch.getStringAtColumnNamed("search_string").equalsWithCase(searchText, true) &&
                    !OtString.isNullOrBlank(searchText)
            ) ||
            filter?.GetObjectId() != latestSearchFilter?.GetObjectId() ||
            latestSearchDatabaseType == null ||
            databaseType != latestSearchDatabaseType
        ) {
            SearchOptions.getInstance().addSearchHistory(
                OtString(searchText),
                OtString(searchText),
                CalendarDate().toUnixSeconds(),
                productId,
            )
        }
    }

    /**
     * Treats LoadMore as returning the section's items from the start. The first data.size
     * chapters are skipped and only the rest are appended; for example, with 5 shown and 12
     * loaded, entries 6 to 12 are appended. Nothing is appended when cancelled or when the load
     * holds no more chapters than are already shown.
     */
    fun loadMoreResults(
        bookContentResult: SearchBookContentResults,
        cancellationToken: CancelToken,
    ) {
        bookContentResult.moreItem.value?.let { moreItem ->
            val itemData = moreItem.LoadMore(cancellationToken)

            val newContent =
                itemData
                    .mapNotNull { it }
                    .mapNotNull { it as? ChapterContent }

            val currentListSize = bookContentResult.data.size

            if (!cancellationToken.cancelled.get() && currentListSize < newContent.size) {
                val chaptersToDisplay = newContent.subList(currentListSize, newContent.size)
                bookContentResult.data.addAll(chaptersToDisplay)
            }
        }
    }

    companion object {
        /**
         * Items requested per section in the first pass of getSearchContent; the rest stay behind
         * the section's more item.
         */
        private const val MAX_SECTION_LOAD_COUNT = 5

        // -1 while no product is selected for searching
        var searchProductId: Long = -1L
    }
}
