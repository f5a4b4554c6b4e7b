/*
 * Loads the volumes of one subscription as a searchable, paged list and publishes it as one state
 * model. Query changes pass a half-second debounce and trigger a fresh first-page fetch, while the
 * UI calls back through the model to change the query or load the next page. Each first-page fetch
 * bumps a generation counter so responses for older queries are dropped. A one-permit semaphore
 * keeps at most one next-page request in flight.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.library.data.SVProductResult
import quabevio.melvovio.fragments.library.data.SubscriptionVolumesGSON
import quabevio.melvovio.fragments.library.stateModels.SubscriptionVolumeSimpleBrowseStateModel

import com.google.gson.Gson

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

import unnamed.ApiClient
import unnamed.MelvoVioAuthHeaders
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.HttpResponse
import unnamed.UrlBuilder2

class SubscriptionVolumeSimpleBrowseViewModel (private val subscriptionId: Long): ViewModel() {

    private val searchText = MutableStateFlow("")
    /**
     * The UI gets the query read-only plus two callbacks, so it never writes searchText or paging
     * state directly.
     */
    private val _browseStateModel = MutableStateFlow<SubscriptionVolumeSimpleBrowseStateModel>(
        SubscriptionVolumeSimpleBrowseStateModel(emptyList(), searchText.asStateFlow(), false, false, this::onSearchTextChanged, this::requestMoreProducts)
    )
    val browseStateModel: StateFlow<SubscriptionVolumeSimpleBrowseStateModel> = _browseStateModel.asStateFlow()

    /**
     * Zero-based position of the last loaded page within pages; the next request uses
     * pages[pageIndex + 1].
     */
    private var pageIndex: Long = 0
    private var pages: List<String> = emptyList()
    private val loadMoreSemaphore = Semaphore(1)
    /**
     * Bumped by each first-page fetch; a response whose captured value no longer matches is
     * ignored.
     */
    @Volatile private var feedGeneration: Long = 0

    init {
        // The initial query value also passes the debounce, so the first unfiltered page loads
        // about half a second after construction.
        refetchForSearchTextChanged()
    }

    @OptIn(FlowPreview::class)
    private fun refetchForSearchTextChanged() {
        viewModelScope.launch (Dispatchers.IO) {
            // The generation check still guards any response a superseded collection step had
            // already enqueued.
            searchText.debounce(0.5.toDuration(DurationUnit.SECONDS)).collectLatest {
                getInitialSubVolumeFeed()
            }
        }
    }

    private fun getInitialSubVolumeFeed() {
        val generation = ++feedGeneration
        updateStateModel(loading = true)
        val fb = FormBodyBuilder(true)
        val query = searchText.value
        // Blank queries send no q parameter, so the feed is unfiltered.
        if (query.isNotBlank()) {
            fb.addStringParam(query, "q")
        }

        val client = ApiClient()
        val url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/store/", "subscription_variable_product_selection/", String.format("%1\$d", subscriptionId))
        val request = MelvoVioAuthHeaders(HttpMethod.POST, url, 0)
        request.applyRequest(fb)

        client.enqueue(request) { response ->
            if (generation == feedGeneration) {
                handleInitialFeedResponse(response as HttpResponse)
            }
        }
    }

    private fun onSearchTextChanged(newVal: String) {
        searchText.value = newVal
    }

    private fun handleInitialFeedResponse(response: HttpResponse) {
        val body = response.readString()
        try {
            val gson = Gson().fromJson(body, SubscriptionVolumesGSON::class.java)
            // A missing pageIndex keeps the old one, but missing pages clears paging so
            // requestMoreProducts stops.
            pageIndex = gson.pageIndex ?: pageIndex
            pages = gson.pages ?: emptyList()

            updateStateModel(
                volumeProducts = gson.productResults ?: emptyList(),
                loading = false
            )
        } catch (e: Exception) {
            // Unparseable feed: reset paging and show an empty list
            pageIndex = 0
            pages = emptyList()
            updateStateModel(
                volumeProducts = emptyList(),
                loading = false
            )
        }
    }

    private fun requestMoreProducts() {
        // Returns when no next page exists. With 3 pages, pageIndex 1 gives 2 > 2, false, and
        // loads pages[2]; pageIndex 2 gives 3 > 2 and returns. Empty pages always returns.
        if (pageIndex+1> pages.size-1) {
            return
        }
        else if (loadMoreSemaphore.tryAcquire()) {
            updateStateModel(loadingMoreItems = true)
            // Only a new search changes this, invalidating the pending request.
            val generation = feedGeneration

            val url = pages[(pageIndex+1).toInt()]

            val fb = FormBodyBuilder(true)
            val query = searchText.value
            if (query.isNotBlank()) {
                fb.addStringParam(query, "q")
            }
            val client = ApiClient()
            val request = MelvoVioAuthHeaders(HttpMethod.POST, url, 1)
            request.applyRequest(fb)

            client.enqueue(request) { response ->
                if (generation == feedGeneration) {
                    handleMoreProductsResponse(response as HttpResponse)
                } else {
                    // A stale response is discarded but must still free the permit, or no later
                    // page could load.
                    loadMoreSemaphore.release()
                    updateStateModel(loadingMoreItems = false)
                }
            }
        }
    }

    private fun handleMoreProductsResponse(response: HttpResponse) {
        try {
            val gson = Gson().fromJson(response.readString(), SubscriptionVolumesGSON::class.java)
            pageIndex = gson.pageIndex ?: pageIndex
            pages = gson.pages ?: emptyList()

            updateStateModel (
                volumeProducts = _browseStateModel.value.volumeProducts?.plus(gson.productResults ?: listOf()),
            )
        } finally {
            // The permit is released whether or not the parse succeeds.
            loadMoreSemaphore.release()
            updateStateModel(loadingMoreItems = false)
        }
    }

    private fun updateStateModel(
        volumeProducts: List<SVProductResult>? = null,
        loading: Boolean? = null,
        loadingMoreItems: Boolean? = null,
    ){
        // Null arguments mean keep the current value, so this helper cannot clear a field; update
        // applies the merge atomically across network callbacks.
        _browseStateModel.update { it->
            it.copy(
                volumeProducts = volumeProducts ?: it.volumeProducts,
                loading = loading ?: it.loading,
                loadingMoreItems = loadingMoreItems ?: it.loadingMoreItems
            )
        }
    }
}
