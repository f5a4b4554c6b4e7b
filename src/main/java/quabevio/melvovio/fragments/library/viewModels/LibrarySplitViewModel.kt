/*
 * Backs the split library screen: it loads the filtered and sorted library documents into state
 * flows, tracks the chosen filter and sort, and drives the book set detail screen's tabs, volume
 * lists and volume search. Loading starts on ON_RESUME through refreshData, and ON_STOP writes
 * filter and sort to preferences, so both depend on the host registering this object as a
 * lifecycle observer. Download and install callbacks from the core notification listener change
 * the cached Resource2 objects of the displayed book set's components. A FavoritesEdited
 * subscription reloads favorites lists. Open and download actions pass through canOpenOrDownload,
 * which may show subscription screens instead of proceeding.
 */
package quabevio.melvovio.fragments.library.viewModels

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.audio.AudioDownloadFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.common.scrolling.ScrollPositionStateModel
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.events.FavoritesEdited
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.libraryRepo.FavoritesEditCacheManager
import quabevio.melvovio.fragments.library.libraryRepo.LibraryCoreNotificationListener
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.LibrarySearch
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.BookSetVolumeProduct
import quabevio.melvovio.fragments.library.models.LibraryBookSetVolumesData
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation.SplitLibraryScreenRoutes
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.navigation.SplitLibraryBookSetMainScreenRoutes
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingToggle
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.store.product.ProductFragment
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus
import core.otReader.webTextView.otWebTextView
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import unnamed.BookComponentStore
import unnamed.BookCover
import unnamed.DownloadManager2
import unnamed.DrmItemState
import unnamed.LibraryProduct
import unnamed.RecentTextLocation
import unnamed.SubscriptionRecord
import unnamed.TimeRange

/**
 * navController is used only by openTextProduct when the engine is 2, to navigate to the Bible web
 * view route.
 */
class LibrarySplitViewModel(var navController: NavHostController): ViewModel(), LifecycleEventObserver {

    private val context = QuabeVioApplication.getInstance()
    /**
     * Engine 2 makes openTextProduct navigate with navController instead of opening in the main
     * web view; this value is used for the currently opened document lookup and by
     * onLastOpenedAndCurrentlyReadingClicked.
     */
    private val textEngine = 2

    //region important class members
    private var currentlyOpenedDocument: LibraryProduct? =
        LibraryRepo.currentlyOpenedDocument(textEngine)
    /**
     * Maps each product id to the library item most recently built for it by processDocuments or
     * the book set lookups. Only refreshData clears it.
     */
    private var allLibraryItems: MutableMap<Long, ILibraryItem> = mutableMapOf()
    /**
     * Holds the single Resource2 instance per book set component, so that download callbacks and
     * user actions change the same object the volume lists show. It is written from IO coroutines
     * and from UI calls, and refreshData does not clear it.
     */
    private var bookSetResourcesCache: MutableMap<Long, Resource2> = ConcurrentHashMap()
    //endregion

    //region data of the library
    private val _libraryItemsToDisplay = MutableStateFlow<List<ILibraryItem>>(emptyList())
    /**
     * Set only by updateDisplayDocuments, from the output of processDocuments.
     */
    val libraryItemsToDisplay = _libraryItemsToDisplay.asStateFlow()

    /**
     * Maps a book set product id to the tabIndex of its last visited tab. It is loaded from
     * preferences and changed in memory by onBookSetScreenTabSwitched and
     * initializeBookSetScreenDisplayData.
     */
    private val _bookSetLastTabs: HashMap<Long, Int> = LibraryPreferences.LIBRARY_BOOK_SET_LAST_TAB_MAP.getMap(context)

    /**
     * The book set id -1 with no recent resource serves as the empty value; cleanup and blank
     * searches reset to the same value.
     */
    private val _bookSetVolumesData = MutableStateFlow(LibraryBookSetVolumesData(-1, null, false))
    val bookSetVolumesData = _bookSetVolumesData.asStateFlow()

    private val _currentDisplayBookSet = MutableStateFlow<BookSet?>(null)
    val currentDisplayBookSet = _currentDisplayBookSet.asStateFlow()

    /**
     * Public and writable. onBookSetSearchTextChanged collects it with collectLatest for the whole
     * life of the ViewModel.
     */
    val bookSetSearchStringFlow = MutableStateFlow("")
    private val _bookSetSearchContent = MutableStateFlow(LibraryBookSetVolumesData(-1, null, false))
    val bookSetSearchContent = _bookSetSearchContent.asStateFlow()

    /**
     * Set to true at the start of initializeLibraryData and refreshBookSetScreenDisplayData, and
     * set back to false when each finishes.
     */
    private val _loadingData = MutableStateFlow(false)
    val loadingData = _loadingData.asStateFlow()

    /**
     * Null while no book set screen is shown. refreshBookSetScreenDisplayData reads it to choose
     * which volumes to list.
     */
    private val _currentBookSetTab = MutableStateFlow<SplitLibraryBookSetMainScreenRoutes?>(null)
    val currentBookSetTab = _currentBookSetTab.asStateFlow()

    private val _availableFilters = MutableStateFlow<List<LibraryFilter>>(emptyList())
    val availableFilters = _availableFilters.asStateFlow()

    /**
     * Maps a filter objectId to the number of available documents it matches, as computed by
     * updateFilterCounts.
     */
    private val _filterCounts = MutableStateFlow<Map<Long, Int>>(emptyMap())
    val filterCounts = _filterCounts.asStateFlow()

    /**
     * Maps a sort value to its label, from LibraryRepo.getAllSortsAsMap.
     */
    private val _availableSorts = MutableStateFlow<Map<Int, String>>(mutableMapOf())
    val availableSorts = _availableSorts.asStateFlow()

    private val _splitLibraryScreenRoute = MutableStateFlow(SplitLibraryScreenRoutes.SplitLibraryMainScreen.route)
    val splitLibraryScreenRoute = _splitLibraryScreenRoute.asStateFlow()

    /**
     * The filter type and object id are kept apart from _curFilter so that initializeLibraryData
     * can rebuild the full filter from them and so the ON_STOP handler can persist them.
     */
    private var _curFilterType = LibraryFilterType.getEnumFromOrdinal(LibraryPreferences.LIBRARY_SPLIT_FILTER.getInt(context))
    private var _curFilterObjId = LibraryPreferences.LIBRARY_SPLIT_FILTER_CATEGORY.getLong(context)
    /**
     * Starts as the all-books filter and is replaced by the stored filter when
     * initializeLibraryData first runs.
     */
    private val _curFilter = MutableStateFlow(LibraryFilter.withAllBooks(context))
    val curFilter = _curFilter.asStateFlow()

    /**
     * Sort values follow sortValueToString: 0 title, 1 author, 2 publisher, 3 recents.
     */
    private val _curSort = MutableStateFlow(LibraryPreferences.LIBRARY_SPLIT_SORT.getInt(context))
    val curSort = _curSort.asStateFlow()
    //endregion
    private val libraryCoreNotificationListener = LibraryCoreNotificationListener(
        updateDownloadProgress = { productId, progressPercent ->
            updateDownloadProgress(productId, progressPercent)
        },
        downloadFinished = { productId ->
            downloadFinished(productId)
        },
        installFinished = { productId ->
            installFinished(productId)
        },
        downloadFailed = { productId ->
            downloadFailed(productId)
        },
        downloadStarted = { productId ->
            downloadStarted(productId)
        },
        bookSetComponentChange = { args ->
            bookSetComponentChange(args)
        },
        scope = viewModelScope, dispatcher = Dispatchers.IO
    )

    /**
     * The model receives updateScrollPositionStateModel as its callback, so the UI can report the
     * last item index back into this flow.
     */
    private val _scrollStateModel = MutableStateFlow(ScrollPositionStateModel(0, { updateScrollPositionStateModel(it) }))
    val scrollStateModel: StateFlow<ScrollPositionStateModel> = _scrollStateModel.asStateFlow()

    /**
     * The search collector never finishes, because it collects a StateFlow, so it lives until
     * viewModelScope is cancelled. The notification listener and the event bus registrations made
     * here are undone in onCleared. Library data is not loaded here; the first load happens on
     * ON_RESUME.
     */
    init {
        viewModelScope.launch(Dispatchers.IO){
            onBookSetSearchTextChanged()
        }
        libraryCoreNotificationListener.registerForNotifications()
        LibraryEventBus.getDefault()?.register(this)
    }

    /**
     * Reports false when the document is null, is not available, or is blocked by
     * canOpenOrDownload. That check runs only for available documents, because the ||
     * short-circuits, and it may launch subscription screens as a side effect. Type 2 documents,
     * which isAudio treats as audio, also report false. Every other type goes to openTextProduct.
     */
    private fun openProductInEngine(
        doc: LibraryProduct?,
        engine: Int,
        callback: ((Boolean) -> Unit)
    ){
        if (doc == null || !doc.isAvailable() || !canOpenOrDownload(doc)) {
            callback(false)
        }
        else if (doc.getDocumentType() != 2) {
            openTextProduct(doc, engine, callback)
        } else{
            callback(false)
        }
    }

    /**
     * Resolves the id through otLibrary. An unknown id gives null, which the overload above
     * reports as false.
     */
    private fun openProductInEngine(
        productId: Long,
        engine: Int,
        callback: ((Boolean) -> Unit)
    ){
        openProductInEngine(otLibrary.getInstance().getDocument(productId), engine, callback)
    }

    /**
     * Reuses the cached item when it is a BookSet. Otherwise it builds a BookSet from the product
     * id, which replaces any non-BookSet item cached under that id. When no BookSet can be built,
     * nothing happens.
     */
    fun onBookSetScreenTabSwitched(bookSetId: Long, bookSetScreenRoute: SplitLibraryBookSetMainScreenRoutes){
        val bookSet = allLibraryItems[bookSetId]?.let {
            if(it is BookSet)
                it
            else null
        }?.let {
            allLibraryItems[bookSetId] = it
            onBookSetScreenTabSwitched(it, bookSetScreenRoute)
            return
        } ?: let {
            val bookSet = BookSet.createBookSetFromProductId(bookSetId) ?: return
            allLibraryItems[bookSetId] = bookSet
            onBookSetScreenTabSwitched(bookSet, bookSetScreenRoute)
        }
    }

    /**
     * The tab is stored before the refresh, because refreshBookSetScreenDisplayData reads
     * currentBookSetTab to decide which volumes to include.
     */
    fun onBookSetScreenTabSwitched(bookSet: BookSet, bookSetScreenRoute: SplitLibraryBookSetMainScreenRoutes){
        // don't remember the upgrades tab on return
        if(bookSetScreenRoute.tabIndex != SplitLibraryBookSetMainScreenRoutes.UpgradesScreen.tabIndex)
            _bookSetLastTabs[bookSet.productId] = bookSetScreenRoute.tabIndex
        _currentBookSetTab.value = bookSetScreenRoute
        refreshBookSetScreenDisplayData(bookSet)
    }

    /**
     * The TimeRange's startPosition carries the id of the book set that changed. Volumes are
     * recounted only for the displayed set. The list is rebuilt only on the device tab, the one
     * tab whose contents depend on download state.
     */
    internal fun bookSetComponentChange(args: TimeRange){
        currentDisplayBookSet.value?.apply{
            if (this.productId == args.startPosition){
                this.recountVolumes()
                if(currentBookSetTab.value == SplitLibraryBookSetMainScreenRoutes.DeviceScreen)
                    refreshBookSetScreenDisplayData(this)
            }
        }
    }

    /**
     * Returns true unless the document has availability 2 and no valid license. In that case it
     * always returns false. If any licenses exist, it also opens a subscription screen for the
     * first one: the in-app overview when the marketing toggle is active, otherwise the management
     * page. With no licenses it returns false and shows nothing.
     */
    private fun canOpenOrDownload(doc: LibraryProduct): Boolean {
        val dd = DrmItemState(doc)
        // not available on the device and no valid license
        val showSubscriptionManagementPage = dd.getAvailability() == 2 && dd.getValidLicense() == null
        if(!showSubscriptionManagementPage) return true

        // Display subscription library screen if we have a valid subscription for this document
        val items = dd.getLicenses()
        if (items.items.size > 0) {
            // The overview receives the record's subscription_id and billing_id columns along with
            // the requested document's id.
            val firstSubscription = items[0L] as SubscriptionRecord

            if(SubscriptionMarketingToggle.isActive()){
                SubscriptionLauncher.launchSubscriptionActivity(
                    context,
                    SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                        prefSubscriptionId = firstSubscription.getInt64AtColumnNamed("subscription_id"),
                        prefBasePlanId = firstSubscription.getInt64AtColumnNamed("billing_id"),
                        fromLocationEnum = SubscriptionLocationsEnum.EXPIRATION_WARNING,
                        desiredProductId = doc.GetObjectId()))
            }
            else
                SubscriptionUrlUtil.determineSubscriptionManagementPage(
                    context,
                    firstSubscription,
                    SubscriptionLocationsEnum.EXPIRATION_WARNING
                )

        }
        return false
    }

    private fun cancelDownload(resource: Resource2) {
        DownloadManager2.getInstance().cancelDownload(
            resource.productId
        )
    }

    /**
     * Builds a Resource2 only for document type 1 and stores it in bookSetResourcesCache,
     * replacing any existing entry. A missing document or any other type gives null, and nothing
     * is cached. The currently-open flag is captured at creation time.
     */
    private fun createBookSetComponentFromComponentIdAndAddToCache(componentId: Long): Resource2? =
        otLibrary.getInstance().getDocument(componentId)?.let {
            if(it.getDocumentType() == 1){
                val resource = Resource2.createResourceFromDocument(
                    doc = it, isCurrentlyOpen(it))
                bookSetResourcesCache[componentId] = resource
                // This return exits the whole function with the resource, so the null on the next
                // line is reached only for types other than 1.
                return resource
            }
            null
        }

    /**
     * Acts only when the displayed book set contains this product, and otherwise ignores the
     * event. It resets progress and both flags, so the volume shows as neither downloaded nor
     * downloading.
     */
    internal fun downloadFailed(productId: Long) {
        _currentDisplayBookSet.value?.takeIf { it.hasComponentId(productId) }?.let {
            (bookSetResourcesCache[productId] ?:
            createBookSetComponentFromComponentIdAndAddToCache(productId))?.let{
                it.downloadProgress = 0.0f
                it.downloaded = false
                it.currentlyDownloading = false
            }
        }
    }

    /**
     * Unlike installFinished, this leaves downloadProgress at its last reported value.
     */
    internal fun downloadFinished(productId: Long) {
        _currentDisplayBookSet.value?.takeIf { it.hasComponentId(productId) }?.let {
            (bookSetResourcesCache[productId] ?:
            createBookSetComponentFromComponentIdAndAddToCache(productId))?.let{
                it.currentlyDownloading = false
                it.downloaded = true
            }
        }
    }

    /**
     * A document that is already downloaded is refused unless it is a favorite. Only document type
     * 1 starts a download and reports true; for other types the callback is not called at all.
     */
    private fun downloadProduct(
        doc: LibraryProduct?,
        callback: ((Boolean) -> Unit)
    ) {
        val isFavorite = doc?.isFavorite ?: false
        if (doc == null || !canOpenOrDownload(doc) || (LibraryRepo.isDownloaded(doc) && !isFavorite)) {
            callback(false)
            return
        }
        if (doc.getDocumentType() == 1) {
            downloadTextProduct(doc)
            callback(true)
        }
    }

    /**
     * Launched on IO without waiting for the result. The false argument differs from the true
     * passed by onDownloadAllVolumes for a whole book set.
     */
    private fun downloadTextProduct(
        doc: LibraryProduct
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            DownloadManager2.getInstance().downloadProduct(doc.GetObjectId(), false)
        }
    }

    /**
     * Marks the cached component as downloading, only when the displayed book set contains it.
     */
    fun downloadStarted(productId: Long) {
        _currentDisplayBookSet.value?.takeIf {
            bookSet -> bookSet.hasComponentId(productId)
        }?.let {
                (bookSetResourcesCache[productId] ?:
                createBookSetComponentFromComponentIdAndAddToCache(productId))?.let{
                    it.currentlyDownloading = true
                }
        }
    }

    private fun resolveDescriptionForAuthorSort(libraryItem: ILibraryItem): String? =
        libraryItem.otDocument?.description?.value

    /**
     * Versified items prefer the component name and fall back to the description; other items
     * prefer the description and fall back to the component name. A blank value counts as missing
     * only for the preferred field.
     */
    private fun getPublisherOrAuthorLibraryItemDescription(libraryItem: ILibraryItem): String? {
        val document = libraryItem.otDocument
        return if (libraryItem.getIsVersified()) {
            document?.componentName?.ToPlatformString()?.let {
                it.ifBlank { null }
            }
                ?: document?.description?.value
        } else {
            document?.description?.value?.let {
                it.ifBlank { null }
            }
                ?: document?.componentName?.ToPlatformString()
        }
    }

    /**
     * Shows progress whenever LibraryRepo reports any. For example, a progress of 42.4 on a
     * non-audio document gives the reading_progress label followed by ": 42%". Type 2 documents
     * format the listening progress string instead. With no progress, the author or publisher text
     * is used.
     */
    private fun resolveDescriptionForTitleSort(libraryItem: ILibraryItem): String? {
        val document = libraryItem.otDocument
        val completionProgress = getLibraryItemCompletionProgress(libraryItem)
        return when{
            completionProgress != null -> {
                if(document?.getDocumentType() == 2){
                    context.getString(R.string.library_listening_progress_percent).format(completionProgress)
                }
                else context.getString(R.string.reading_progress).let { "%s: %.0f%%".format(it, completionProgress) }
            }
            else -> getPublisherOrAuthorLibraryItemDescription(libraryItem)
        }
    }

    fun getLibraryItemCompletionProgress(libraryItem: ILibraryItem): Double? =
        LibraryRepo.getCompletionProgressForDocument(libraryItem.otDocument)

    /**
     * Reads the current sort at call time: 1 author, 2 publisher, 3 recents, and any other value,
     * 0 included, uses the title sort.
     */
    fun getLibraryItemDescription(libraryItem: ILibraryItem): String? {
        return when(_curSort.value){
            1 -> resolveDescriptionForAuthorSort(libraryItem)
            2 -> resolveDescriptionForPublisherSort(libraryItem)
            3 -> resolveDescriptionForRecentsSort(libraryItem)
            else -> resolveDescriptionForTitleSort(libraryItem)
        }
    }

    private fun resolveDescriptionForPublisherSort(libraryItem: ILibraryItem): String? =
        libraryItem.otDocument?.componentName?.ToPlatformString()

    private fun resolveDescriptionForRecentsSort(
        libraryItem: ILibraryItem
    ): String? {
        // last_opened is treated as seconds and multiplied by 1000 for Date. A missing value, zero
        // or a negative value shows the never-opened string.
        val lastOpened = libraryItem.otDocument?.getInt64AtColumnNamed("last_opened")?:0
        if(lastOpened <= 0) return context.getString(R.string.library_never_opened)
        return context.getString(R.string.library_last_opened_date).format(
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(Date(lastOpened * 1000))
        )
    }

    /**
     * Resolves the book set from allLibraryItems or builds it, and returns early when neither
     * works. It then publishes the set, recounts its volumes and picks the starting tab.
     */
    fun initializeBookSetScreenDisplayData(bookSetId: Long){
        val bookSet = allLibraryItems[bookSetId]?.let{
            it as? BookSet
        }?.also {
            allLibraryItems[bookSetId] = it
        } ?: let {
            BookSet.createBookSetFromProductId(bookSetId)?.also {
                allLibraryItems[bookSetId] = it
            }
        } ?: return

        _currentDisplayBookSet.value = bookSet
        bookSet.recountVolumes()

        // Map of book set product Ids to the last visited tabs
        val startingTab = _bookSetLastTabs[bookSet.productId]
            ?.takeIf{
                // A saved tab is used only when at least one volume is downloaded and the tab is
                // not upgrades. For example, a saved device tab with 0 downloaded volumes falls
                // back to the cloud tab, which is then recorded as the last tab.
                bookSet.totalVolumesDownloaded.value.toInt() != 0
                        && it != SplitLibraryBookSetMainScreenRoutes.UpgradesScreen.tabIndex
            }
        if (startingTab != null) {
            onBookSetScreenTabSwitched(
                bookSet = bookSet,
                bookSetScreenRoute = SplitLibraryBookSetMainScreenRoutes.getValidSavedTabFromTabIndex(
                    startingTab
                )
            )
            return
        }
        val cloudTab = SplitLibraryBookSetMainScreenRoutes.CloudScreen
        _bookSetLastTabs[bookSet.productId] = cloudTab.tabIndex
        onBookSetScreenTabSwitched(
            bookSet = bookSet,
            bookSetScreenRoute = cloudTab
        )
    }

    /**
     * When the displayed set contains the product, marks it fully installed at progress 1.0. When
     * no set is displayed or the product is not one of its components, the whole library is
     * reloaded through refreshData. If the set matches but no resource can be built, also still
     * yields the set, so no reload happens.
     */
    internal fun installFinished(productId: Long) {
        _currentDisplayBookSet.value?.takeIf { it.hasComponentId(productId) }?.also {
            (bookSetResourcesCache[productId] ?:
            createBookSetComponentFromComponentIdAndAddToCache(productId))?.let{
                it.downloadProgress = 1.0f
                it.downloaded = true
                it.currentlyDownloading = false
            }
        } ?: refreshData()
    }

    private fun isAudio(document: LibraryProduct) =
        document.getDocumentType() == 2

    /**
     * Audio is never treated as open. Text is compared by object id against the document captured
     * when this ViewModel was created.
     */
    private fun isCurrentlyOpen(document: LibraryProduct) =
        !isAudio(document) &&
        (
            currentlyOpenedDocument
                ?.takeIf{
                    it.GetObjectId() == document.GetObjectId()
                }
            != null
        )

    /**
     * Deletes content only for document type 1; a null document or any other type is ignored.
     */
    private fun offloadDocument(doc: LibraryProduct?) {
        doc?.also{
            if(it.getDocumentType() == 1) {
                it.deleteContent()
            }
        }
    }

    /**
     * A blank query resets the results to the empty value. With no displayed book set, the
     * previous results are left in place. Each matching component row becomes a Resource2, taken
     * from LibraryItemsCache or built, or, when none can be built, a plain product entry with its
     * volume name. Every entry is keyed by component_order.
     */
    private suspend fun onBookSetSearchTextChanged() {
        bookSetSearchStringFlow.collectLatest { searchText ->
            if(searchText.isBlank()){
                _bookSetSearchContent.value = LibraryBookSetVolumesData(-1, null, false)
                return@collectLatest
            }

            currentDisplayBookSet.value?.also { bookSet ->
                val collectionsComponents = LibrarySearch.getBookSetSearchResults(searchText, bookSet)
                val libraryBookSetVolumesData = LibraryBookSetVolumesData(bookSet.productId, null, false)
                collectionsComponents.forEach { co ->
                    val resource: Resource2? = LibraryItemsCache.getLibraryItemAsResource(
                        co.getInt64AtColumnNamed("component_product_id")
                    ) ?: let {
                        // Resources built here are also stored in bookSetResourcesCache.
                        createBookSetComponentFromComponentIdAndAddToCache(
                            co.getInt64AtColumnNamed("component_product_id")
                        )
                    }

                    if(resource != null)
                        libraryBookSetVolumesData.addResource(
                            co.getInt64AtColumnNamed("component_order"),
                            resource
                        )
                    else{
                        libraryBookSetVolumesData.addProduct(
                            co.getInt64AtColumnNamed("component_order"),
                            BookSetVolumeProduct(
                                co.getInt64AtColumnNamed("component_product_id"),
                                co.getStringAtColumnNamed("volume_name").ToPlatformString()
                            )
                        )
                    }
                }
                _bookSetSearchContent.value = libraryBookSetVolumesData
            }
        }
    }

    /**
     * Uses the cached instance when one exists, so clearing the flag affects the object the list
     * displays. Otherwise the given resource becomes the cached one.
     */
    private fun onCancelDownload(resource: Resource2){
        (bookSetResourcesCache[resource.productId] ?: let {
            bookSetResourcesCache[resource.productId] = resource
            resource
        }).also {
            cancelDownload(it)
            it.currentlyDownloading = false
        }
    }

    private fun onCancelDownloadAllVolumes(bookSet: BookSet){
        DownloadManager2.getInstance().cancelDownload(bookSet.productId)
        bookSet.currentlyDownloading = false
    }

    /**
     * Requests the whole set by its own product id. Per-component downloading flags are cleared so
     * that only the set shows progress; this reaches only components that are already cached.
     */
    private fun onDownloadAllVolumes(bookSet: BookSet){
        DownloadManager2.getInstance().downloadProduct(
            bookSet.productId,
            true
        )

        bookSet.currentlyDownloading = true
        bookSet.bookSetComponents.forEach{
            bookSetResourcesCache[it]?.currentlyDownloading = false
        }
    }

    /**
     * The callback result becomes the cached resource's downloading flag: true once a type 1
     * download has started, false when downloadProduct refuses.
     */
    private fun onDownloadResource(resource: Resource2){
        (bookSetResourcesCache[resource.productId] ?: let {
            bookSetResourcesCache[resource.productId] = resource
            resource
        }).also {
            downloadProduct(it.otDocument) { downloadInProgress: Boolean ->
                bookSetResourcesCache[resource.productId]?.also {
                    it.currentlyDownloading = downloadInProgress
                }
            }
        }
    }

    /**
     * The resource is marked not downloaded even when its document is not available; the offload,
     * the volume recount and the analytics event happen only for available documents.
     */
    private fun onOffloadResource(resource: Resource2){
        resource.downloaded = false
        if(resource.otDocument.isAvailable()){
            offloadDocument(resource.otDocument)
            _currentDisplayBookSet.value?.recountVolumes()
            AnalyticsDelegate.logEvent(
                "library_offload",
                "offload_product",
                AnalyticsParam("product_id", resource.productId)
            )
        }
    }

    /**
     * Acts only on type 1 resources: opens available ones with engine 2 and downloads the rest.
     * Other types are ignored.
     */
    private fun onOpenOrDownloadResource(resource: Resource2){
        if(resource.otDocumentType == 1){
            if(resource.otDocument.isAvailable())
                openProductInEngine(resource.otDocument, 2) { }
            else{
                downloadProduct(resource.otDocument) { downloadInProgress ->
                    bookSetResourcesCache[resource.productId]?.also {
                        it.currentlyDownloading = downloadInProgress
                    }
                }
            }
        }
    }

    /**
     * Engine 1 opens the document in the main web view and engine 2 navigates to the Bible web
     * view route. Any other engine value opens nothing but still reports true.
     */
    private fun openTextProduct(
        doc: LibraryProduct,
        engine: Int,
        callback: ((Boolean) -> Unit)
    ) {
        if (doc.isAvailable()) {
            when (engine) {
                1 ->
                    BibleWebViewRepo.openDocumentInMainWebView(doc, null)

                2 ->
                    navController
                        .navigate(
                            BibleWebViewRoutes.BibleWebView.withArgs(
                                productId = doc.GetObjectId(),
                                null
                            )
                        )
            }
            callback(true)
        } else
            callback(false)
    }

    /**
     * Keeps the order given by LibraryRepo, which already applied the filter and sort. Each item
     * it keeps is also recorded in allLibraryItems, without clearing earlier entries. Type 1
     * documents are kept only when available. Types 3 and 4 are kept only as book sets with at
     * least one downloaded volume. Type 5 is kept only as a study Bible whose notes are
     * downloaded. Other types are dropped.
     */
    private fun processDocuments(docs: Iterable<LibraryProduct>): List<ILibraryItem> {
        val currentlySelectedLibraryItem = mutableListOf<ILibraryItem>()
        docs.forEach{ document ->
            // notes components (book set kind 3) are not listed
            if (document.getBookSetKind() == 3) return@forEach
            when(document.getDocumentType()){
                1 -> {
                    document
                        .takeIf{ it.isAvailable() }
                        ?.also{
                            val resource = Resource2.createResourceFromDocument(
                                doc = document,
                                isCurrentlyOpened = isCurrentlyOpen(document)
                            )
                            allLibraryItems[resource.productId] = resource
                            currentlySelectedLibraryItem.add(resource)
                        }
                }
                3, 4 -> {
                    BookSet.createBookSetFromProductId(document.GetObjectId())
                        ?.takeIf {
                            it.totalVolumesDownloaded.value.toInt() != 0
                        }
                        ?.also {
                            allLibraryItems[it.productId] = it
                            currentlySelectedLibraryItem.add(it)
                        }
                }
                5 -> {
                    StudyBible.createStudyBibleFromProductId(document.GetObjectId())
                        ?.takeIf{ it.notesDownloaded }
                        ?.also{
                            allLibraryItems[it.productId] = it
                            currentlySelectedLibraryItem.add(it)
                        }
                }
            }
        }
        return currentlySelectedLibraryItem
    }

    /**
     * Clearing first forces the item lookups to rebuild. The library loads on IO while any open
     * book set screen is rebuilt at once; the elvis return skips that rebuild when no book set is
     * displayed.
     */
    private fun refreshData() {
        allLibraryItems.clear()
        initializeLibraryData()
        initializeBookSetScreenDisplayData(currentDisplayBookSet.value?.productId ?: return)
    }

    fun updateBookSetSearchText(searchText: String) {
        bookSetSearchStringFlow.value = searchText
    }

    /**
     * A null route leaves the current route unchanged.
     */
    fun onSplitLibraryScreenRouteChanged(route: String?) {
        _splitLibraryScreenRoute.value = route ?: return
    }

    /**
     * Clears the book set state, then reloads the main list synchronously on the caller's thread
     * with the current filter and sort.
     */
    fun cleanupBookSetScreenDisplayData(){
        _currentDisplayBookSet.value = null
        _currentBookSetTab.value = null
        _bookSetVolumesData.value = LibraryBookSetVolumesData(-1, null, false)
        updateDisplayDocuments(curFilter.value, curSort.value)
    }

    fun cleanupBookSetSearchScreen(){
        // An empty string makes the search collector publish the empty results value.
        bookSetSearchStringFlow.value = ""
    }

    /**
     * Item kinds other than Resource2 and BookSet are ignored.
     */
    fun onCancelDownloadLibraryItem(libraryItem: ILibraryItem){
        when(libraryItem){
            is Resource2 -> {
                onCancelDownload(libraryItem)
            }
            is BookSet -> {
                onCancelDownloadAllVolumes(libraryItem)
            }
        }
    }

    /**
     * viewModelScope is cancelled by the framework after this, which ends the search collector.
     */
    public override fun onCleared() {
        libraryCoreNotificationListener.unregisterAndClearBridge()
        LibraryEventBus.getDefault()?.unregister(this)
    }

    fun onDownloadLibraryItem(libraryItem: ILibraryItem){
        when(libraryItem){
            is Resource2 -> {
                onDownloadResource(libraryItem)
            }
            is BookSet -> {
                onDownloadAllVolumes(libraryItem)
            }
        }
    }

    /**
     * Called through the greenrobot EventBus. The reload happens only under a favorites filter,
     * and because sort is omitted it uses 0, the sort updateDisplayDocuments forces for favorites
     * anyway.
     */
    @Subscribe
    fun onEvent(event: FavoritesEdited) {
        if(LibraryFilterType.isFavoritesFilterType(_curFilter.value.filterType)){
            updateDisplayDocuments(_curFilter.value)
        }
    }

    /**
     * Type and object id are kept for persistence on ON_STOP. The list reloads synchronously.
     */
    fun onFilterChange(filter: LibraryFilter) {
        _curFilterType = filter.filterType
        _curFilterObjId = filter.objectId
        _curFilter.value = filter
        updateDisplayDocuments(filter, _curSort.value)
    }

    /**
     * Requires a non-null otDocument; the !! throws otherwise. Unavailable items are downloaded
     * rather than opened.
     */
    fun onLastOpenedAndCurrentlyReadingClicked(libraryItem: ILibraryItem){
        if(!libraryItem.otDocument!!.isAvailable())
            onDownloadLibraryItem(libraryItem)
        else
            onOpenLastOpenedAndCurrentlyReadingInEngine(libraryItem = libraryItem, textEngine)
    }

    fun onLibraryItemClicked(libraryItem: ILibraryItem){
        when(libraryItem){
            is Resource2 -> {
                onOpenOrDownloadResource(libraryItem)
            }
            is BookSet -> {

            }
        }
    }

    fun onOffloadLibraryItem(libraryItem: ILibraryItem){
        when(libraryItem){
            is Resource2 -> {
                onOffloadResource(libraryItem)
            }
            is BookSet -> {

            }
        }
    }

    /**
     * When the item's parent_bookset_id resolves to a cached BookSet, the whole set is opened
     * instead of the item.
     */
    fun onOpenLastOpenedAndCurrentlyReadingInEngine(libraryItem: ILibraryItem,
                                                    engine: Int){


        val parentBookSetId = libraryItem.otDocument!!.getInt64AtColumnNamed("parent_bookset_id")
        LibraryItemsCache.getLibraryItemAsBookSet(parentBookSetId)
            .also{
                if(it != null){
                    onOpenLibraryItem(it, engine)
                    return
                }
                else{
                    onOpenLibraryItem(libraryItem, engine)
                }
            }
    }

    /**
     * A StudyBible opens its notes component. When it has no notes component, the method returns
     * without opening anything or logging.
     */
    fun onOpenLibraryItem(libraryItem: ILibraryItem, textEngine: Int) {
        val productId = if(libraryItem is StudyBible)  libraryItem.notesComponent?.let {
                studyBibleComponent -> studyBibleComponent.getInt64AtColumnNamed("component_product_id")
        } else libraryItem.productId

        if (productId == null) return

        // The empty callback discards the open result, so the analytics event below is logged
        // whether or not the open succeeded.
        openProductInEngine(productId, engine = textEngine) { }

        // a later category match takes precedence over an earlier one
        val contentType: String = libraryItem.otDocument?.getContent()?.let {book ->
            when {
                // The when stops at the first category the book has, in the order dictionary,
                // bible, commentary. A book tagged both bible and commentary is logged as bible.
                book.hasCategory("dictionary") -> "dictionary"
                book.hasCategory("bible") -> "bible"
                book.hasCategory("commentary") -> "commentary"
                else -> null
            }
        } ?: "unknown"

        AnalyticsDelegate.logEvent(
            "study_center",
            "drill_in",
            AnalyticsParam("tab", "parallel"),
            AnalyticsParam("type", contentType),
            AnalyticsParam("item_id", libraryItem.productId),
            AnalyticsParam("level", "1")
        )
    }

    /**
     * Opens the audio downloads of a resource in a dialog over the main activity, as the library
     * does.
     */
    fun onManageAudioDownload(resource: Resource2) {
        val params = arrayOf(AnalyticsParam("product_id", resource.productId))
        AnalyticsDelegate.logEvent("library", "open_audio_downloads", *params)

        // TargetKey tells the dialog which container receives the fragment, and ProductID selects
        // the resource.
        val fragmentBundle = Bundle()
        fragmentBundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
        fragmentBundle.putLong("ProductID", resource.productId)

        // The dialog is launched over the main activity obtained from ActivityManager, not over
        // the calling screen.
        DialogActivity.launch(
            ActivityManager.Instance().GetAsQuabeVioMainActivity(),
            AudioDownloadFragment::class.java,
            fragmentBundle
        )
    }

    fun onPlayAudioInBackground(resource: Resource2) {
        // Starts playback of the resource's product id in the background, passing null for two
        // optional arguments and true as the last flag.
        AudioPlayerFragment.launchPlayerInBackground(context, resource.productId, null, null, true)
    }

    /**
     * The new sort is published before reloading. Under a favorites filter the reload still uses
     * sort 0.
     */
    fun onSortChange(sort: Int){
        _curSort.value = sort
        updateDisplayDocuments(_curFilter.value, _curSort.value)
    }

    /**
     * Refreshing on every ON_RESUME picks up library changes made elsewhere. ON_STOP is where the
     * filter and sort choices are persisted.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                refreshData()
            }
            Lifecycle.Event.ON_STOP -> {
                saveFilterAndSortPreferencesForNextLaunch()
            }
            else -> {}
        }
    }

    private fun saveFilterAndSortPreferencesForNextLaunch(){
        LibraryPreferences.LIBRARY_SPLIT_FILTER.setInt(context, _curFilterType.ordinal) // persist changes
        LibraryPreferences.LIBRARY_SPLIT_FILTER_CATEGORY.setLong(context, _curFilterObjId) // persist changes
        LibraryPreferences.LIBRARY_SPLIT_SORT.setInt(context, _curSort.value) // persist changes
    }

    /**
     * Flips the flag locally, then writes the new status and commits it at once. otDocument must
     * be non-null.
     */
    fun onToggleFavorite(libraryItem: ILibraryItem){
        libraryItem.isFavorite = !libraryItem.isFavorite
        FavoritesEditCacheManager.changeDocumentFavoriteStatus(libraryItem.otDocument!!, libraryItem.isFavorite)
        FavoritesEditCacheManager.commitFavoritesEditChanges()
    }

    /**
     * Does nothing when no book set is displayed. The upgrades tab is shown but not stored as the
     * last tab.
     */
    fun onUpgradesButtonPressed(){
        currentDisplayBookSet.value?.also {
            onBookSetScreenTabSwitched(
                bookSet = it,
                bookSetScreenRoute = SplitLibraryBookSetMainScreenRoutes.UpgradesScreen
            )
        }
    }

    /**
     * Records the button source in the session status before launching the product page from the
     * given context, with launch_source set to library.
     */
    fun openStoreProductPage(context: Context, productId: Long, otStoreButtonSource: String) {
        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", otStoreButtonSource)
        val fragmentArgs = Bundle()
        fragmentArgs.putLong("ProductID", productId)
        fragmentArgs.putString("launch_source", "library")
        OTFragmentActivity.launch(context, ProductFragment::class.java, fragmentArgs)
    }

    /**
     * Runs on IO and reads the current tab when the coroutine executes, not when it is called. The
     * recent volume comes from RecentTextLocation. For book sets of kind 1 it is replaced by the
     * volume being read in the main web view when that location is in the same chapter, and only
     * then is isRecentVolume set to true.
     */
    fun refreshBookSetScreenDisplayData(bookSet: BookSet){

        viewModelScope.launch(Dispatchers.IO){
            _loadingData.value = true
            _currentDisplayBookSet.value = bookSet

            var recentTextLocationResource: Resource2? =
                RecentTextLocation.locationFor(bookSet.otDocument)?.let { recentLocation ->
                    bookSetResourcesCache[recentLocation.productId]
                        ?: createBookSetComponentFromComponentIdAndAddToCache(recentLocation.productId)
                }
            var isRecentVolume = false
            if(bookSet.otDocument.bookSetKind == 1){
                bookSet.otDocument?.getContent()?.manager
                    ?.let {
                        if(it is BookComponentStore)
                            it
                        else null
                    }
                    ?.also{ bookSetSqliteCompStore ->
                        val readerInterface = (BibleWebViewRepo.mainWebViewData.value as WebViewDataModel).readerCoreInterface
                        val currentVerse = readerInterface?.GetCurrentStartLocation()?.verseLocation
                        val recentLocation = otWebTextView.GetInitialDocumentOpenLocation(bookSet.otDocument, readerInterface)?.wordLocation
                        val activelyReadingWordLocation = bookSetSqliteCompStore.loadWordLocation(
                            recentLocation
                        )

                        // A null word location is rejected here even when the current verse is
                        // also null and both chapters would compare equal as null.
                        if(activelyReadingWordLocation?.verseLocation?.chapter == currentVerse?.chapter
                            && activelyReadingWordLocation != null) {

                            recentTextLocationResource =
                                LibraryItemsCache.getLibraryItemAsResource(activelyReadingWordLocation.productId)
                                    ?: createBookSetComponentFromComponentIdAndAddToCache(activelyReadingWordLocation.productId)

                            isRecentVolume = true
                        }
                    }
            }


            val libraryBookSetVolumeData = LibraryBookSetVolumesData(bookSet.productId, recentTextLocationResource, isRecentVolume)

            // only the upgrades tab lists volumes that are not yet owned
            val includeUpsells = currentBookSetTab.value == SplitLibraryBookSetMainScreenRoutes.UpgradesScreen

            // Cloud lists every component resource, device lists only downloaded ones, and
            // upgrades lists no resources, only the upsell products added below. A null or unknown
            // tab lists everything.
            val applyFilterBasedOnCurrentSelectedTab: (Resource2) -> Boolean = currentBookSetTab.value
                .let { bookSetTab ->
                    when(bookSetTab){
                        SplitLibraryBookSetMainScreenRoutes.CloudScreen ->
                            { _ -> true }

                        SplitLibraryBookSetMainScreenRoutes.DeviceScreen ->
                            { resource -> resource.downloaded }

                        SplitLibraryBookSetMainScreenRoutes.UpgradesScreen ->
                            { _ -> false }

                        else ->
                            { _ -> true }
                    }
                }

            // load all resources downloaded and procure the supplement resources if not downloaded
            bookSet.bookSetComponents.forEach { componentId ->
                (
                    bookSetResourcesCache[componentId] ?: otLibrary.getInstance().getDocument(componentId)
                        .let { next ->
                            if (next != null)
                                createBookSetComponentFromComponentIdAndAddToCache(next.GetObjectId())
                            else {
                                if (includeUpsells && bookSet.validUpsells.value.contains(componentId)) {
                                    bookSet.otBookSet.getComponent(componentId).let { component ->
                                        libraryBookSetVolumeData.addProduct(
                                            order = component.getInt64AtColumnNamed("component_order"),
                                            product = BookSetVolumeProduct(
                                                volumeId = component.getInt64AtColumnNamed("component_product_id"),
                                                volumeTitle = component.getStringAtColumnNamed("volume_name").ToPlatformString()
                                            )
                                        )
                                    }
                                }
                                null
                            }
                        }
                ).also {
                    // Resources are keyed by their component order within the set, so the list
                    // follows the set's ordering and not the iteration order.
                    if(it != null && applyFilterBasedOnCurrentSelectedTab(it)) {
                        libraryBookSetVolumeData
                            .addResource(
                                order = bookSet.otBookSet.getComponentOrder(componentId).toLong(),
                                resource = it
                            )
                    }
                }
            }

            _bookSetVolumesData.value = libraryBookSetVolumeData
            _loadingData.value = false
        }
    }

    /**
     * Favorites filters always use sort 0 whatever sort is passed. This runs on the caller's
     * thread, which is IO from initializeLibraryData and the caller's own thread from the other
     * callers.
     */
    private fun updateDisplayDocuments(filter: LibraryFilter, sort: Int = 0){
        val finalSort = when(LibraryFilterType.isFavoritesFilterType(filter.filterType)){
            true -> 0
            false -> sort
        }
        _libraryItemsToDisplay.value = processDocuments(LibraryRepo.fetchFilteredDocuments(filter, finalSort))
    }

    /**
     * Converts whole percent to a fraction, for example 45 becomes 0.45f, and marks the component
     * as downloading.
     */
    internal fun updateDownloadProgress(productId: Long, progressPercent: Int) {
        _currentDisplayBookSet.value?.takeIf { it.hasComponentId(productId) }?.let {
            (bookSetResourcesCache[productId] ?:
            createBookSetComponentFromComponentIdAndAddToCache(productId))?.let{
                it.currentlyDownloading = true
                it.downloadProgress = progressPercent / 100.0f
            }
        }
    }

    /**
     * Counts the available documents each filter matches, using sort 0. If two filters share an
     * objectId, associate keeps the later count.
     */
    private fun updateFilterCounts() {
        _filterCounts.value = _availableFilters.value.associate { filter ->
            filter.objectId to filter.fetchDocuments(0).count { it.isAvailable() }
        }
    }

    /**
     * The loading flag is raised before the launch, on the calling thread. Inside the coroutine,
     * the filter is rebuilt from the stored type and object id after the filters are loaded, and
     * the list and counts are computed from it.
     */
    private fun initializeLibraryData(){
        _loadingData.value = true
        viewModelScope.launch(Dispatchers.IO) {
            _availableFilters.value = LibraryRepo.getAllSplitFilters(context).toList()
            _curFilter.value = LibraryRepo.getFilterByFilterType(context, _curFilterType, _curFilterObjId)
            _availableSorts.value = LibraryRepo.getAllSortsAsMap(context)
            updateDisplayDocuments(_curFilter.value, _curSort.value)
            updateFilterCounts()
            _loadingData.value = false
        }
    }

    /**
     * A null index keeps the previously reported index.
     */
    private fun updateScrollPositionStateModel(lastItemIndex: Int?): Unit{
        _scrollStateModel.update { currentState ->
            currentState.copy(
                lastItemIndex = lastItemIndex ?: currentState.lastItemIndex
            )
        }
    }

    /**
     * Maps the sort values 0 to 3 to their labels, and any other value to the unknown string.
     */
    fun sortValueToString(sort: Int): String = context.resources.let{
        when (sort) {
            0 -> it.getString(R.string.title)
            1 -> it.getString(R.string.library_author)
            2 -> it.getString(R.string.library_publisher)
            3 -> it.getString(R.string.library_recents)
            else -> it.getString(R.string.unknown)
        }
    }
}
