/*
 * Backs a screen where the user picks volumes for a variable subscription record. It fetches a
 * paged product feed that can be filtered, sorted and searched, tracks chosen products against the
 * record's free slots, and submits the chosen ids. All data the UI reads sits in one immutable
 * state model in a MutableStateFlow, and that model's callbacks point back at this class's private
 * handlers. Every network callback sends its results through updateStateModel, which merges only
 * non-null arguments into the prior state. A generation counter ties each page response to the
 * query that started it, so responses for an older query are ignored.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.library.data.SVFilter
import quabevio.melvovio.fragments.library.data.SVFilterItem
import quabevio.melvovio.fragments.library.data.SVProductResult
import quabevio.melvovio.fragments.library.data.SVSortItem
import quabevio.melvovio.fragments.library.data.SubscriptionVolumesGSON
import quabevio.melvovio.fragments.library.libraryRepo.SubscriptionVolumesRepo
import quabevio.melvovio.fragments.library.models.SubscriptionVolume
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.util.StoreUtils

import com.google.gson.Gson

import core.otBook.library.otLibrary
import core.otFoundation.tasks.otTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import org.json.JSONObject

import unnamed.ApiClient
import unnamed.BookCover
import unnamed.FormBodyBuilder
import unnamed.HttpResponse
import unnamed.HttpMethod
import unnamed.MelvoVioAuthHeaders
import unnamed.JsonObjectWrapper
import unnamed.LibraryChangeListener2
import unnamed.ObjectList2
import unnamed.Subscription2
import unnamed.SubscriptionRecord
import unnamed.UrlBuilder2

class SubscriptionVolumePickerViewModel(val productId: Long) : ViewModel(), DefaultLifecycleObserver {
    /**
     * The record is looked up once, by billing id, when the model is built. If nothing matches it
     * stays null: both request URLs then fall back to -1, and slot counting allows no new choices.
     */
    internal val librarySub: SubscriptionRecord? = SubscriptionRecord.forBillingId(
        productId, otLibrary.getInstance()
    ).firstOrNull() as? SubscriptionRecord
    /**
     * Index of the last page loaded, as reported by the feed; requestMoreProducts loads
     * pages[pageIndex + 1] next.
     */
    private var pageIndex = 0L
    /**
     * URLs for every page of the current query, as sent by the server. Each response replaces this
     * list rather than merging into it.
     */
    private var pages = listOf<String>()
    /**
     * Raised by each first-page fetch and compared inside response callbacks, which may run on
     * another thread; hence the volatile read.
     */
    @Volatile private var feedGeneration: Long = 0

    // Filtering selections
    private val filterItemsChosen = arrayListOf<SVFilterItem>()
    /**
     * Watched by the debounce collector. The state model only gets a read-only view, so text
     * changes must come through onSearchTextChanged.
     */
    private val searchText = MutableStateFlow("")
    /**
     * Snapshot map keyed by product id. The state model holds this same instance, so Compose sees
     * toggles without a new state copy.
     */
    private val volumesChosen = mutableStateMapOf<Long, ILibraryProduct>()
    private var sortItemChosen: SVSortItem? = null

    /**
     * Starts in the loading state with no products. Each UI action is wired to a private handler
     * through a function reference.
     */
    private val _volumesStateModel =
        MutableStateFlow(
            LibrarySubscriptionVolumePickerStateModel(
                librarySub = librarySub,
                volumesLockedIn = emptyList(),
                volumesChosen = volumesChosen,
                lastMonthsChosen = emptyList(),
                openSlots = 0,
                loading = true,
                loadingMoreItems = false,
                sortOptions = null,
                filterItemsChosen = filterItemsChosen,
                sortItemChosen = null,
                volumeProducts = null,
                filters = null,
                searchText = searchText.asStateFlow(),
                chosenVolumesLockedInSuccess = null,
                onToggleVolumeChosen = ::onToggleVolumeChosen,
                onLockInChosenVolumes = ::onLockInChosenVolumes,
                onRequestMoreProducts = ::requestMoreProducts,
                onFilterItemsChanged = ::onFilterItemToggled,
                onSortItemChosen = ::onSortItemChosen,
                onSearchTextChanged = ::onSearchTextChanged
            )
        )

    val volumesStateModel = _volumesStateModel.asStateFlow()

    /**
     * The first feed fetch starts at once. The StateFlow collector also gets the initial empty
     * text, so about half a second later it starts a second first-page fetch, and the first
     * response is dropped if it has not arrived by then.
     */
    init {
        reloadVolumesChosen()
        getInitialSubVolumeFeed()
        refetchForSearchTextChanged()
    }

    @OptIn(FlowPreview::class)
    private fun refetchForSearchTextChanged() {
        viewModelScope.launch(Dispatchers.IO) {
            // Typing "a" then "ab" within half a second yields one fetch, for "ab". Setting the
            // same text again emits nothing, because StateFlow skips equal values. collectLatest
            // only cancels the enqueue step; older responses are stopped by the generation check.
            searchText.debounce(0.5.toDuration(DurationUnit.SECONDS)).collectLatest {
                getInitialSubVolumeFeed()
            }
        }
    }

    // Requests the first page of volumes and updates the state model with the results
    private fun getInitialSubVolumeFeed() {
        // Raised before the request is built, so any response still pending from an earlier query
        // fails its generation check.
        val generation = ++feedGeneration
        updateStateModel(loading = true)
        val request = FormBodyBuilder(true)
        // Filter items with a null id are dropped. Items with ids 3 and 7 are sent as
        // productFilters "3,7".
        if (filterItemsChosen.isNotEmpty()) {
            val listOfIds = filterItemsChosen.mapNotNull { it.id }
            val idsAsString = listOfIds.joinToString(",")
            request.addStringParam(idsAsString, "productFilters")
        }

        // Optional sort item
        _volumesStateModel.value.sortItemChosen?.let {
            it.id ?: return@let
            request.addStringParam(it.id, "sort")
        }

        // Blank or whitespace-only search text adds no q parameter.
        if (searchText.value.isNotBlank()) {
            request.addStringParam(searchText.value, "q")
        }

        val apiRequest = ApiClient()
        // The last path part is the record's subscription_id in decimal, or -1 when there is no
        // record.
        val url = UrlBuilder2.buildUrl(
            "www.",
            "bookstore.example",
            "/store/br5/app/json/store/",
            "subscription_variable_product_selection/",
            String.format("%1\$d", librarySub?.getInt64AtColumnNamed("subscription_id") ?: -1L)
        )
        val httpRequest = MelvoVioAuthHeaders(HttpMethod.POST, url, 1)
        httpRequest.applyRequest(request)

        apiRequest.enqueue(httpRequest) { response ->
            // A response for an older query is dropped, so it cannot overwrite the newer results.
            if (generation != feedGeneration) return@enqueue
            val json = (response as HttpResponse).readString()
            try {
                val volumesFeed = Gson().fromJson(json, SubscriptionVolumesGSON::class.java)
                // If the feed omits pageIndex, the old value is kept. A missing pages list becomes
                // empty, which stops requestMoreProducts from loading further pages.
                pageIndex = volumesFeed.pageIndex ?: pageIndex
                pages = volumesFeed.pages ?: emptyList()
                val products = volumesFeed.productResults ?: emptyList()
                val filters = volumesFeed.filters ?: emptyList()
                val sortOptions = volumesFeed.sort
                // The sort the server marks as current becomes the chosen sort. If none is marked,
                // passing null keeps the earlier choice.
                val currentSort = volumesFeed.sort?.firstOrNull { it.current == true }
                updateStateModel(
                    loading = false,
                    filters = filters,
                    sortOptions = sortOptions,
                    sortItemChosen = currentSort,
                    volumeProducts = products
                )
            } catch (e: Exception) {
                // When parsing fails, paging is reset and the product list is emptied, so the
                // screen shows no results rather than the last query's results.
                pageIndex = 0L
                pages = emptyList()
                updateStateModel(loading = false, volumeProducts = emptyList())
            }
        }
    }

    /**
     * The UI's list replaces the whole selection in place. The state model holds this same list
     * instance, so it reflects the change before page one is fetched again.
     */
    private fun onFilterItemToggled(filters: List<SVFilterItem>) {
        filterItemsChosen.clear()
        filterItemsChosen.addAll(filters)
        getInitialSubVolumeFeed()
    }

    private fun onLockInChosenVolumes() {
        // The keys of the chosen map, which are product ids, are the only data sent. The chosen
        // products themselves stay in the map.
        val productIds = ObjectList2(Long::class.java)
        volumesChosen.keys.forEach {
            productIds.addItem(it)
        }

        updateStateModel(loading = true)
        librarySub?.addVariableSubscriptionSelections(productIds) { result -> onLockInResult(productIds, result) }
    }

    /**
     * Result 0 counts as success: the library change listener runs through otTask, then success is
     * reported. Result 2 leads to a billing check and at most one retry. Every other value is a
     * failure. Each path ends by clearing loading.
     */
    fun onLockInResult(productIds: ObjectList2, result: Any?) {
            val librarySub = librarySub!!
            when (result) {
                0 -> {
                    val listener = LibraryChangeListener2.LIBRARY_FACTORY.get() as LibraryChangeListener2
                    otTask.Run(listener::onLibraryChanged)
                    updateStateModel(loading = false, chosenVolumesLockedInSuccess = true)
                }

                2 -> {
                    // The server reports the subscription as expired; verify it with the billing client
                    val subscription = SubscriptionFeedRepo().getSubscriptionForSubscriptionId(
                        librarySub.getInt64AtColumnNamed("subscription_id"),
                        SubscriptionFeedParser.subscriptionMarketingFeed.value
                    )
                    // The base plan is found by the record's billing_id. If the marketing feed has
                    // no matching subscription or plan, the lock-in is reported as failed.
                    val basePlan =
                        subscription?.getBasePlanForBasePlanId(librarySub.getInt64AtColumnNamed("billing_id"))
                    if (basePlan != null) {
                        GooglePlayBillingManager.verifySubscriptionServerSaysExpired(
                            librarySub.getInt64AtColumnNamed("subscription_id"),
                            basePlan
                        ) { verified ->
                            if (verified) {
                                // The retry sends the same ids once. Any result other than 0,
                                // including another 2, is reported as failure, with no further
                                // retries.
                                librarySub.addVariableSubscriptionSelections(productIds) { retryResult ->
                                    if (retryResult == 0) {
                                        val listener =
                                            LibraryChangeListener2.LIBRARY_FACTORY.get() as LibraryChangeListener2
                                        otTask.Run(listener::onLibraryChanged)
                                    }
                                    updateStateModel(
                                        loading = false,
                                        chosenVolumesLockedInSuccess = retryResult == 0
                                    )
                                }
                            } else {
                                updateStateModel(loading = false, chosenVolumesLockedInSuccess = false)
                            }
                        }
                    } else {
                        updateStateModel(loading = false, chosenVolumesLockedInSuccess = false)
                    }
                }

                else -> updateStateModel(loading = false, chosenVolumesLockedInSuccess = false)
            }
    }

    /**
     * Only the flow is updated here; the debounce collector starts the refetch.
     */
    private fun onSearchTextChanged(searchText: String) {
        this.searchText.value = searchText
    }

    /**
     * The sort is stored first because getInitialSubVolumeFeed reads it from the state model. The
     * server's current sort in the response may replace it.
     */
    private fun onSortItemChosen(sort: SVSortItem) {
        updateStateModel(sortItemChosen = sort)
        getInitialSubVolumeFeed()
    }

    /**
     * Returns whether the toggle took effect, and removing a product always does. Example:
     * selection_slot_count 3 with 1 volume locked in leaves 2 choices, so with 2 products already
     * chosen a third add returns false.
     */
    private fun onToggleVolumeChosen(
        productId: Long, iProduct: ILibraryProduct
    ): Boolean {
        if (volumesChosen.containsKey(productId)) {
            volumesChosen.remove(productId)
            return true
        }

        val chosenVolumesToLockIn =
            librarySub?.getInt64AtColumnNamed("selection_slot_count")
                ?.minus(volumesStateModel.value.volumesLockedIn.size) ?: 0L
        return if (volumesChosen.size < chosenVolumesToLockIn) {
            volumesChosen[productId] = iProduct
            true
        } else {
            false
        }
    }

    /**
     * Fetches the subscription to rebuild two lists: last cycle's products, through a batch
     * product request, and the volumes currently locked in, which come from local library
     * documents. The update sets loading before the coroutine starts.
     */
    private fun reloadVolumesChosen() {
        updateStateModel(loading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val requestBuilder = FormBodyBuilder(true)
            val apiRequest = ApiClient()
            val url = UrlBuilder2.getSubscriptionUrl(librarySub?.GetObjectId() ?: -1L)
            val httpRequest = MelvoVioAuthHeaders(HttpMethod.POST, url, 1)
            httpRequest.applyRequest(requestBuilder)

            apiRequest.enqueue(httpRequest) { response ->
                try {
                    val json = JSONObject((response as HttpResponse).readString())
                    val subscription = Subscription2.parse(JsonObjectWrapper(json).getObject("subscription"))
                    val lastMonthsIds = subscription.previousSelections
                    val lastMonthsProducts: List<Product> = if (lastMonthsIds.length > 0) {
                        StoreUtils.requestProductInformationBatchRequest(lastMonthsIds.toList() as List<Long>)
                    } else {
                        emptyList()
                    }
                    val lockedInIds = subscription.currentSelections
                    val volumes = arrayListOf<SubscriptionVolume>()
                    if (lockedInIds != null) {
                        for (id in lockedInIds as Iterable<Long>) {
                            val document = otLibrary.getInstance().getDocument(id)
                            val path = BookCover.getCoverFile(document)?.file?.absolutePath.orEmpty()
                            // The cover path is an empty string when a document has no cover file.
                            volumes.add(SubscriptionVolume(id, document, true, true, path))
                        }
                    }
                    // A null lockedInIds counts as no volumes locked in; the catch below logs any
                    // exception and clears loading.
                    val openSlots = subscription.selectionSlotCount - (lockedInIds?.length ?: 0)
                    // Example: 5 selection slots with 2 current selections give 3 open slots.
                    updateStateModel(
                        loading = false,
                        volumeItems = volumes,
                        lastMonthsChosen = lastMonthsProducts,
                        openSlots = openSlots
                    )
                } catch (e: Exception) {
                    // Logged at level 4 under the tag SUB. Only loading is cleared, so the lists
                    // from the last good load stay visible.
                    CoreLogger.LogMessage(
                        "error trying to get last months subscription: " + e.message,
                        "SUB",
                        4
                    )
                    updateStateModel(loading = false)
                }
            }
        }
    }

    /**
     * A null argument means "keep the prior value", so this method can never set a field back to
     * null. A lock-in result, once set, stays until it is overwritten. update reruns the copy if
     * another thread changed the state in the meantime.
     */
    private fun updateStateModel(
        loading: Boolean? = null,
        loadingMoreItems: Boolean? = null,
        volumeItems: List<SubscriptionVolume>? = null,
        lastMonthsChosen: List<ILibraryProduct>? = null,
        openSlots: Long? = null,
        filters: List<SVFilter>? = null,
        filterItemsChosen: List<SVFilterItem>? = null,
        sortOptions: List<SVSortItem>? = null,
        sortItemChosen: SVSortItem? = null,
        volumeProducts: List<SVProductResult>? = null,
        chosenVolumesLockedInSuccess: Boolean? = null
    ) {
        _volumesStateModel.update { priorState ->
            priorState.copy(
                volumesLockedIn = volumeItems ?: priorState.volumesLockedIn,
                lastMonthsChosen = lastMonthsChosen ?: priorState.lastMonthsChosen,
                openSlots = openSlots ?: priorState.openSlots,
                loading = loading ?: priorState.loading,
                loadingMoreItems = loadingMoreItems ?: priorState.loadingMoreItems,
                filters = filters ?: priorState.filters,
                filterItemsChosen = filterItemsChosen ?: priorState.filterItemsChosen,
                sortOptions = sortOptions ?: priorState.sortOptions,
                sortItemChosen = sortItemChosen ?: priorState.sortItemChosen,
                volumeProducts = volumeProducts ?: priorState.volumeProducts,
                chosenVolumesLockedInSuccess = chosenVolumesLockedInSuccess
                    ?: priorState.chosenVolumesLockedInSuccess
            )
        }
    }

    public override fun onCleared() {
        // Clears the picker reference held by SubscriptionVolumesRepo when this model is
        // destroyed.
        SubscriptionVolumesRepo.subscriptionPickerViewModel = null
    }

    override fun onResume(owner: LifecycleOwner) {
        // Rebuilds the locked-in and last-cycle lists on each resume, so changes made elsewhere
        // show up.
        reloadVolumesChosen()
    }

    /**
     * Has one permit, so at most one next-page load runs at a time. tryAcquire returns false at
     * once instead of waiting.
     */
    private val loadMoreSemaphore: Semaphore = Semaphore(1)
    private fun requestMoreProducts() {
        // A next page exists only within the pages list. With 4 pages and pageIndex 2 it loads
        // pages[3]; with pageIndex 3 it does nothing.
        if (pageIndex + 1 <= pages.size - 1) {
            if (loadMoreSemaphore.tryAcquire()) {
                updateStateModel(loadingMoreItems = true)
                // Captured without raising the counter, so a new first-page fetch started during
                // this load makes its response stale.
                val generation = feedGeneration
                val newPageUrl = pages[(pageIndex + 1).toInt()]

                val requestBuilder = FormBodyBuilder(true)
                if (filterItemsChosen.isNotEmpty()) {
                    val idsAsString = filterItemsChosen.mapNotNull { it.id }.joinToString(",")
                    requestBuilder.addStringParam(idsAsString, "productFilters")
                }

                // Optional sort item
                _volumesStateModel.value.sortItemChosen?.let {
                    it.id ?: return@let
                    requestBuilder.addStringParam(it.id, "sort")
                }

                if (searchText.value.isNotBlank()) {
                    requestBuilder.addStringParam(searchText.value, "q")
                }

                val apiRequest = ApiClient()
                val httpRequest = MelvoVioAuthHeaders(HttpMethod.POST, newPageUrl, 1)
                httpRequest.applyRequest(requestBuilder)
                apiRequest.enqueue(httpRequest) { response ->
                    try {
                        // A page of an older query is dropped; the finally below still frees the
                        // permit.
                        if (generation != feedGeneration) return@enqueue
                        val json = (response as HttpResponse).readString()
                        val volumesFeed = Gson().fromJson(json, SubscriptionVolumesGSON::class.java)
                        pageIndex = volumesFeed.pageIndex ?: pageIndex
                        pages = volumesFeed.pages ?: emptyList()
                        // New results are appended to the current list. If no first page has
                        // loaded yet, that list is null, the sum stays null, and the product list
                        // is left unchanged.
                        val products = _volumesStateModel.value.volumeProducts
                            ?.plus(volumesFeed.productResults ?: emptyList())
                        updateStateModel(volumeProducts = products)
                    } finally {
                        // The permit is released only after the new products are appended, so a
                        // scroll-triggered call cannot fetch the same next page twice. It is also
                        // released when the parse throws, so later loads still run.
                        loadMoreSemaphore.release()
                        // Runs even when the response was dropped as stale, so the loading-more
                        // indicator never stays on.
                        updateStateModel(loadingMoreItems = false)
                    }
                }
            }
        }
    }
}
