/*
 * Holds the library screen's state as Compose State and StateFlow values, seeds most of it from
 * LibraryPreferences, and turns screen intents into calls on the library core, DownloadManager2
 * and the library repos. Core and audio notifications arrive through the listeners registered in
 * init, update items held in LibraryItemsCache, and trigger a rebuild of the displayed list. That
 * rebuild runs on Dispatchers.IO: updateDisplayDocuments fetches the filtered documents, wraps
 * them as library items and syncs the cache flow the screen reads. Search text is collected with
 * collectLatest. The whole list is reloaded on every ON_RESUME, and onCleared persists state and
 * unregisters the listeners.
 */
package quabevio.melvovio.fragments.library.viewModels

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import core.otBook.library.otLibrary
import core.otBook.location.otEPubWordLocation
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus
import core.otReader.webTextView.otWebTextView
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.audio.dash.util.AudioCache
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.audio.AudioDownloadFragment
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.FavoritesEdited
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.events.navigate.LibraryToggleTabletViewMode
import quabevio.melvovio.fragments.library.events.navigate.OpenProductPage
import quabevio.melvovio.fragments.library.events.navigate.OpenStore
import quabevio.melvovio.fragments.library.events.navigate.ShowNetworkSettings
import quabevio.melvovio.fragments.library.libraryRepo.FavoritesEditCacheManager
import quabevio.melvovio.fragments.library.libraryRepo.LibraryCoreNotificationListener
import quabevio.melvovio.fragments.library.libraryRepo.LibraryHiddenItemsRepo
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.LibrarySearch
import quabevio.melvovio.fragments.library.libraryRepo.LibrarySubscriptionTutorial
import quabevio.melvovio.fragments.library.libraryRepo.RecommendedRepo
import quabevio.melvovio.fragments.library.libraryRepo.UpdatesCacheManager
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.libraryRepo.UpsellsManager
import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.BookSetVolumeProduct
import quabevio.melvovio.fragments.library.models.DeviceStorage
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryBookSetVolumesData
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.LibraryOffloadStorageData
import quabevio.melvovio.fragments.library.models.LibraryScrubberData
import quabevio.melvovio.fragments.library.models.LibraryStorage
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.ManageAudioData
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.SubscriptionLibraryItem
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingToggle
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.util.ActivityManager
import unnamed.OtString
import unnamed.BookComponentStore
import unnamed.BookProduct
import unnamed.BookCover
import unnamed.LibraryCategory
import unnamed.DownloadManager2
import unnamed.DrmItemState
import unnamed.LibraryChangedEventArgs
import unnamed.LibraryProduct
import unnamed.ProductComponents
import unnamed.ProductModel
import unnamed.ReadingLocation
import unnamed.RecentTextLocation
import unnamed.RecommendedFeed
import unnamed.SubscriptionRecord
import unnamed.TimeRange


/**
 * The unchecked-cast suppression covers the casts of untyped core collections such as
 * failedIds.items and getQueuedDocuments().items. The class must be added as an observer to a
 * lifecycle, because its only entry to initializeLibraryData is the ON_RESUME handler.
 * closeLibraryCallback is called after an open succeeds and after toggleTabletViewMode.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class LibraryViewModel(
    context: Application,
    closeLibraryCallback: () -> Unit
) : AndroidViewModel(context), AudioProgressListener.Callback, LifecycleObserver {



    /**
     * The Application is kept for string resources, the default shared preferences and launching
     * the audio download and subscription screens.
     */
    private val context = context

    val closeLibraryCallback = closeLibraryCallback

    /**
     * The reader window ids: 1 is the main reader, 2 the split reader (see LibraryRepo.isCurrentlyOpen).
     */
    private val mainTextEngine = 1

    /**
     * openTextProduct compares the engine against this value. Any other value, including
     * mainTextEngine, opens the document in the main web view.
     */
    internal val splitTextEngine = 2

    /**
     * True when the saved tab index is the device tab's. It changes only in mainScreenTabSwitched.
     * processDisplayDocuments and updateFilterCounts read it to drop documents that are not on the
     * device.
     */
    private var showOnlyDownloaded =
        LibraryPreferences.LIBRARY_TAB.getInt(getApplication()) == LibraryMainScreenRoutes.DeviceScreen.tabIndex

    private val bookSetUpgradeScreenExpiration = 60 * 60 * 24 * 30

    /**
     * Maps a book set product id to the index of its last shown tab. It is loaded once and changed
     * only in memory by saveLibraryTab and onBookSetScreenTabSwitched. It is written back to
     * preferences only in onCleared.
     */
    private val _bookSetLastTabs =
        LibraryPreferences.LIBRARY_BOOK_SET_LAST_TAB_MAP.getMap(context) as HashMap<Long, Int>

    //settings
    private val _autoDownloadDocs = mutableStateOf(
        LibraryPreferences.AUTO_DOWNLOAD.getBoolean(
            getApplication()
        )
    )

    /**
     * Each setting here pairs a private mutable state, seeded from its preference at construction,
     * with a public read-only State. The matching toggle method flips the value and writes it
     * back, so the state and the stored preference agree as long as changes go through those
     * toggles.
     */
    val autoDownloadDocs: State<Boolean> = _autoDownloadDocs

    private val _autoDownloadDocsOverCellData = mutableStateOf(
        LibraryPreferences.AUTO_DOWNLOAD_OVER_CELL_DATA.getBoolean(
            getApplication()
        )
    )

    val autoDownloadDocsOverCellData: State<Boolean> = _autoDownloadDocsOverCellData

    private val _furthestLocationPopupEnabled = mutableStateOf(
        LibraryPreferences.FURTHEST_LOCATION_POPUP.getBoolean(getApplication())
    )

    val furthestLocationPopupEnabled: State<Boolean> = _furthestLocationPopupEnabled

    private val _useCellForAudioDownloads = mutableStateOf(
        LibraryPreferences.USE_CELL_FOR_AUDIO_DOWNLOADS.getBoolean(getApplication())
    )

    val useCellForAudioDownloads: State<Boolean> = _useCellForAudioDownloads

    private val _showExpiredSubscriptionDocs = mutableStateOf(
        LibraryPreferences.SHOW_EXPIRED_SUBSCRIPTION_DOCUMENTS.getBoolean(getApplication())
    )

    val showExpiredSubscriptionDocs: State<Boolean> = _showExpiredSubscriptionDocs

    private val _storeSearchEnabled = mutableStateOf(
        LibraryPreferences.SHOW_STORE_SEARCH_RESULTS.getBoolean(getApplication())
    )

    /**
     * onSearchTextChanged reads this value when a search runs. A toggle changes the results of the
     * next search text, not the results already shown.
     */
    val storeSearchEnabled: State<Boolean> = _storeSearchEnabled

    /*** General UI state controls ***/
    internal val _loadingLibraryData = mutableStateOf(false)

    /**
     * initializeLibraryData and updateDisplayDocumentsWorkerThreadWrapper set this to true before
     * their background work. The wrapper clears it on Main once the list has been rebuilt.
     */
    val loadingLibraryData: State<Boolean> = _loadingLibraryData

    /**
     * This is the cache's own flow, so updateDisplayDocuments publishes through LibraryItemsCache
     * (clearDisplayLibraryItemsKeys, addDisplayLibraryItem, syncAll) rather than through a field
     * of this class.
     */
    val libraryItemsToDisplay: StateFlow<List<ILibraryItem>> = LibraryItemsCache.displayLibraryItems

    /**
     * A bookSetId of -1 with no resource marks "no book set loaded".
     * cleanupBookSetScreenDisplayData restores this shape, and refreshBookSetScreenDisplayData
     * replaces it with real volumes.
     */
    private val _bookSetVolumesData = MutableStateFlow(
        LibraryBookSetVolumesData(
            bookSetId = -1,
            lastOpenedResource = null,
            currentlyOpen = false
        )
    )

    val bookSetVolumesData: StateFlow<LibraryBookSetVolumesData> = _bookSetVolumesData

    /**
     * Set by viewBookSet, initializeBookSetScreenDisplayData and refreshBookSetScreenDisplayData,
     * and cleared by cleanupBookSetScreenDisplayData. updateBookSetTabs and the book set search
     * return without results while it is null.
     */
    val _currentDisplayBookSet = MutableStateFlow(null as BookSet?)

    val currentDisplayBookSet: StateFlow<BookSet?> = _currentDisplayBookSet

    val _loadingBookSetVolumeData = mutableStateOf(false)

    val loadingBookSetVolumeData: State<Boolean> = _loadingBookSetVolumeData

    /**
     * Keyed by product id. The LinkedHashMap keeps the feed's order. refreshRecommendedData
     * replaces the whole map. Price updates change elements in place, so those changes do not make
     * this StateFlow emit.
     */
    private val _recommendedElements = MutableStateFlow(
        LinkedHashMap<Long, RecommendedElement2>()

    )

    final val recommendedElements: StateFlow<LinkedHashMap<Long, RecommendedElement2>> = _recommendedElements

    /**
     * Filled by onSequenceResult from the product ids the update check returns.
     */
    val libraryItemUpdates: StateFlow<List<ILibraryItem>> = LibraryItemsCache.updateLibraryItems

    /**
     * updateFilterCounts counts documents for whatever filters this holds when it runs. While the
     * list is empty, the counts map becomes empty.
     */
    val _availableFilters = mutableStateOf(listOf<LibraryFilter>())

    val availableFilters: State<List<LibraryFilter>> = _availableFilters

    /**
     * Keyed by each filter's objectId and rebuilt whole by updateFilterCounts.
     */
    private val _filterCounts = mutableStateOf(mapOf<Long, Int>())

    val filterCounts: State<Map<Long, Int>> = _filterCounts

    /**
     * Maps a sort id to its label. The ids used in this class are 0 (title), 1 (author) and 3
     * (recent).
     */
    val _availableSorts = mutableStateOf(LinkedHashMap<Int, String>())

    val availableSorts: State<LinkedHashMap<Int, String>> = _availableSorts

    val _deviceStorage = MutableStateFlow(null as DeviceStorage?)

    val deviceStorage: StateFlow<DeviceStorage?> = _deviceStorage

    val _libraryStorage = MutableStateFlow(null as LibraryStorage?)

    val libraryStorage: StateFlow<LibraryStorage?> = _libraryStorage

    val _offloadStorageData = MutableStateFlow(null as LibraryOffloadStorageData?)

    val offloadStorageData: StateFlow<LibraryOffloadStorageData?> = _offloadStorageData

    /**
     * Replaced by refreshUnhideScreenData with the hidden items read from LibraryHiddenItemsRepo.
     */
    val _hiddenLibraryItems = MutableStateFlow(mutableListOf<ILibraryItem>())

    val hiddenLibraryItems: StateFlow<List<ILibraryItem>> = _hiddenLibraryItems

    /**
     * Null until refreshManageAudioStorageData loads a product. While it is null,
     * audioBookDownloadItemStatusUpdate and the whole-product audio methods do nothing.
     */
    val _manageAudioStorageData  = MutableStateFlow(null as ManageAudioData?)

    val manageAudioStorageData: StateFlow<ManageAudioData?> = _manageAudioStorageData

    //vm settings
    private val _libraryViewMode = mutableStateOf(
        LibraryViewModeEnum.values()[LibraryPreferences.LIBRARY_VIEW_MODE.getInt(getApplication())]
    )

    /**
     * The mode is read by indexing values() with the stored int, which toggleTabletViewMode writes
     * as an ordinal. toggleTabletViewMode only writes the preference and does not change this
     * state.
     */
    val libraryViewMode: State<LibraryViewModeEnum> = _libraryViewMode

    /**
     * Read once at construction, so a later change to the preference is seen only by a new view
     * model.
     */
    val allowTabletViewToggle = LibraryPreferences.LIBRARY_TABLET_ALLOW_VIEW_MODE_TOGGLE.getBoolean(getApplication())

    private val _showLibraryFirstRunTutorial = mutableStateOf(
       LibraryPreferences.LIBRARY_SHOW_FIRST_RUN_TUTORIAL.getBoolean(getApplication())
               && libraryViewMode.value != LibraryViewModeEnum.FULLSCREEN
    )

    /**
     * True only when the preference is set and the view mode is not FULLSCREEN.
     * onLibraryFirstRunTutorialShown clears it and its preference, so the tutorial is not offered
     * again.
     */
    val showLibraryFirstRunTutorial: State<Boolean> = _showLibraryFirstRunTutorial

   private val _libraryFirstRunTutorialFilterSize = mutableStateOf<Size?>(null)

    /**
     * The tutorial overlay uses these. Both stay null until onFilterGlobalPositionFound reports
     * the filter control's size and offset.
     */
    val libraryFirstRunTutorialFilterSize: State<Size?> = _libraryFirstRunTutorialFilterSize

    private val _libraryFirstRunTutorialFilterOffset =  mutableStateOf<Offset?>(null)

    val libraryFirstRunTutorialFilterOffset: State<Offset?> = _libraryFirstRunTutorialFilterOffset

    /**
     * The stored tab index indexes getTabScreens() directly. The same preference also seeds
     * showOnlyDownloaded.
     */
    private val _currentLibraryTab = mutableStateOf(
        LibraryMainScreenRoutes.getTabScreens()[LibraryPreferences.LIBRARY_TAB.getInt(getApplication())]
    )

    val currentLibraryTab: State<LibraryMainScreenRoutes> = _currentLibraryTab

    /**
     * Null while no book set screen is shown. refreshBookSetScreenDisplayData chooses its volume
     * filter from this value and falls back to defaultScreenFilter when it is null.
     */
    private val _currentBookSetTab = mutableStateOf(null as BookSetMainScreenRoutes?)

    val currentBookSetTab = _currentBookSetTab

    /**
     * Either the tab list with the Upgrades tab or the list without it, chosen by the network
     * check and valid upsells in updateBookSetTabs and initializeBookSetScreenDisplayData.
     */
    val _bookSetTabsAvailable = MutableStateFlow(listOf<BookSetMainScreenRoutes>())

    val bookSetTabsAvailable = _bookSetTabsAvailable

    private val _isGridView = mutableStateOf(LibraryPreferences.LIBRARY_IS_GRID.getBoolean(getApplication()))

    val isGridView = _isGridView

    /**
     * Read from preferences once, at construction.
     */
    var _curFilterType =
        LibraryFilterType.getEnumFromOrdinal(LibraryPreferences.LIBRARY_FILTER.getInt(getApplication()))

    val curFilterType get() = _curFilterType

    /**
     * Stored under LIBRARY_FILTER_CATEGORY. Together with _curFilterType it rebuilds the filter in
     * initializeLibraryData. onFilterChange updates both fields and both preferences.
     */
    var _curFilterObjId = LibraryPreferences.LIBRARY_FILTER_CATEGORY.getLong(getApplication())

    val curFilterObjId get() = _curFilterObjId

    /**
     * Built from the type and object id read above. onFilterChange replaces it with the filter the
     * screen passes in.
     */
    internal val _curFilter = mutableStateOf(LibraryRepo.getFilterByFilterType(context,
        _curFilterType,
        _curFilterObjId))

    val curFilter = _curFilter

    /**
     * Holds a sort id: 0 sorts by title, 1 by author and 3 by recent use, as
     * getSortNameForAnalytics maps them.
     */
    private val _curSort =
        mutableStateOf(LibraryPreferences.LIBRARY_SORT.getInt(getApplication()))

    val curSort = _curSort

    private val _filterExpanded = mutableStateOf(false)

    val filterExpanded = _filterExpanded

    private val _sortExpanded = mutableStateOf(false)

    val sortExpanded = _sortExpanded

    /**
     * False only on the recommended tab. mainScreenTabSwitched keeps it in step as tabs change.
     */
    private val _showFilterSortAndSearch = mutableStateOf(
       _currentLibraryTab.value.tabIndex != LibraryMainScreenRoutes.RecommendedScreen.tabIndex
    )

    val showFilterSortAndSearch = _showFilterSortAndSearch

    private val _loadingRecommendedElements = MutableStateFlow(false)

    val loadingRecommendedElements = _loadingRecommendedElements.asStateFlow()

    /**
     * While true, toggleItemAsFavorite leaves favorite changes in FavoritesEditCacheManager.
     * toggleEditFavorites commits them when editing ends.
     */
    private val _isEditingFavorites = mutableStateOf(false)

    val isEditingFavorites = _isEditingFavorites

    /**
     * Replaced as a whole by updateScrubberData after each list rebuild.
     */
    private val _scrubberData = mutableStateOf(LibraryScrubberData())

    val scrubberData = _scrubberData

    //search
    val searchStringFlow = MutableStateFlow("")

    /**
     * Both search flows are written by the update*SearchText methods and collected by the
     * coroutines launched in init. A StateFlow skips a value equal to its current one, so setting
     * the same text twice does not run the search again.
     */
    val bookSetSearchStringFlow = MutableStateFlow("")

    /**
     * Holds library items for the last non-blank search, and an empty list for blank text.
     */
    val _librarySearchContent = MutableStateFlow(listOf<ILibraryItem>())

    val librarySearchContent = _librarySearchContent.asStateFlow()

    /**
     * Filled from the store part of the search results. It stays empty when store search is turned
     * off or the text is blank.
     */
    private val _storeSearchContent = MutableStateFlow<List<Product>>(listOf())

    val storeSearchContent = _storeSearchContent.asStateFlow()

    /**
     * A bookSetId of -1 means there is no book set search result. It is reset to that shape when
     * the search text becomes blank.
     */
    private val _bookSetSearchContent = MutableStateFlow(
        LibraryBookSetVolumesData(
            bookSetId = -1,
            lastOpenedResource = null,
            currentlyOpen = false
        )
    )

    val bookSetSearchContent = _bookSetSearchContent.asStateFlow()

    /*** Updates Screen State Controls ***/
    private val _updatesBadged = MutableStateFlow(false) //derived state (from updateCacheManager)

    /**
     * onSequenceResult sets it from UpdatesCacheManager.isThereAnyNewUpdates(). Both
     * screen-dismiss methods clear it.
     */
    val updatesBadged = _updatesBadged

    /**
     * Exposed straight from UpsellsManager. initializeLibraryData calls initializeUpsellItemData
     * to fill it.
     */
    val upsellItemData = UpsellsManager.allUpsellItemData

    /**
     * downloadStarted and the two-argument updateDownloadProgress set it to the item that
     * reported, creating that item in the cache when it was missing.
     */
    private val _currentlyDownloadingLibraryItem = MutableStateFlow(null as ILibraryItem?)

    val currentlyDownloadingLibraryItem = _currentlyDownloadingLibraryItem

    /**
     * Index and count come from DownloadManager2.currentIndex and getDownloadCount in
     * updateDownloadsNotifications and are handed on to publishDownloadsNotifications.
     */
    internal val _currentSessionDownloadIndex = mutableStateOf(0)

    val currentSessionDownloadIndex = _currentSessionDownloadIndex

    internal val _currentSessionDownloadCount = mutableStateOf(0)

    val currentSessionDownloadCount = _currentSessionDownloadCount

    /**
     * Fed from DownloadManager2.lastCompletedId by way of publishDownloadsNotifications.
     */
    internal val _lastDownloadedLibraryItem = MutableStateFlow(null as ILibraryItem?)

    val lastDownloadedLibraryItem = _lastDownloadedLibraryItem

    /**
     * Built in updateDownloadsNotifications from DownloadManager2.failedIds. Ids that resolve to
     * no library item are left out.
     */
    internal val _failedLibraryItemDownloads = MutableStateFlow(listOf<ILibraryItem>())

    val failedLibraryItemDownloads = _failedLibraryItemDownloads

    /**
     * A remaining-shows counter. Starting at 2, two calls to onShowRestoreResourceTutorialShown
     * take it to 0 and store 0, and later calls change nothing.
     */
    private val _restoreResourceTutorialsToShow = mutableStateOf( LibraryPreferences.LIBRARY_SHOW_RESTORE_RESOURCE_TUTORIAL.getInt(getApplication()))

    val restoreResourceTutorialsToShow = _restoreResourceTutorialsToShow

    /**
     * The three loading flags below are set to true by refreshStorageOverviewData,
     * refreshOffloadResourcesData and refreshUnhideScreenData before their IO work starts.
     */
    internal val _storageOverviewLoading = mutableStateOf( false)

    val storageOverviewLoading = _storageOverviewLoading

    internal val _offloadStorageDataLoading = mutableStateOf( false)

    val offloadStorageDataLoading = _offloadStorageDataLoading

    internal val _unhideScreenLoading = mutableStateOf( false)

    val unhideScreenLoading = _unhideScreenLoading

   /**
    * Set to true by refreshManageAudioStorageData before ManageAudioStorageRefresh runs on IO.
    */
   internal val _manageAudioStorageLoading = mutableStateOf(false)

   val manageAudioStorageLoading = _manageAudioStorageLoading

   /**
    * A snapshot of LibrarySubscriptionTutorial.event taken at construction.
    * onSubscriptionResourcePopupAccepted downloads that event's productsToDownload.
    */
   val _subscriptionTutorialEvent = mutableStateOf(LibrarySubscriptionTutorial.event)

   val subscriptionTutorialEvent = _subscriptionTutorialEvent

   /**
    * Refreshed from LibrarySubscriptionTutorial after onSubscriptionResourcePopupShown calls
    * tutorialShown.
    */
   val _shouldShowSubscriptionTutorial  = mutableStateOf(LibrarySubscriptionTutorial.showSubscriptionTutorial)

   val shouldShowSubscriptionTutorial  = _shouldShowSubscriptionTutorial

   /**
    * Routes library core notifications to the method references listed here and is given
    * viewModelScope and Dispatchers.IO. It is registered in init and released in onCleared with
    * unregisterAndClearBridge.
    */
   val libraryCoreNotificationListener = LibraryCoreNotificationListener(
       libraryChangeEvent = ::libraryChangeEvent,
       downloadFilesCountChanged = ::downloadFilesCountChanged,
       updateDownloadProgress = ::updateDownloadProgress,
       downloadStarted = ::downloadStarted,
       downloadFinished = ::downloadFinished,
       downloadFailed = ::downloadFailed,
       installFinished = ::installFinished,
       updateBookSetDownloadProgress = ::updateCollectionDownloadProgress,
       bookSetComponentChange = ::bookSetComponentChange,
       this.viewModelScope, Dispatchers.IO)

   /**
    * Passes this view model as the AudioProgressListener.Callback. It is registered in init and
    * unregistered in onCleared.
    */
   val audioProgressListener = AudioProgressListener(this)

    init {
        //on create
        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest does not complete, so each search collector gets its own coroutine and
            // runs until viewModelScope is cancelled.
            onSearchTextChanged()
        }
        viewModelScope.launch(Dispatchers.IO) {
            onBookSetSearchTextChanged()
        }
        libraryCoreNotificationListener.registerForNotifications()
        audioProgressListener.register()
        // The registration is needed for the @Subscribe methods onEvent and
        // onPostProductPurchasedRecommended. onCleared undoes it.
        EventBusIap.getDefault().register(this)
        // The values logged are the filter, display mode and sort as they stand at construction.
        AnalyticsDelegate.logEvent(
            "library",
            "open",
            AnalyticsParam(
                "filter_type",
                curFilter.value.title
            ),
            AnalyticsParam("display_mode", if(isGridView.value) "grid" else "list"),
            AnalyticsParam("sort", availableSorts.value.get(curSort.value).toString())
        )
    }

    //intents
    fun viewBookSet(bookSet: BookSet, shouldShowPaywalledCollection: Boolean, onLoading: (Boolean) -> Unit,
                    navigate: (Int, Long)-> Unit, navigateToPaywalledCollection: () -> Unit) {
        // A paywalled collection goes straight to its screen and leaves the current book set state
        // alone. Otherwise the work runs on IO and navigate is called on Main with the index of
        // _currentBookSetTab, or 0 when that tab is null, for example after
        // cleanupBookSetScreenDisplayData.
        if(shouldShowPaywalledCollection) {
            navigateToPaywalledCollection()
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                // With no volumes on hand, the set is looked up again by id in the library before
                // the screen opens. Each path clears onLoading, including a failed lookup, so the
                // loading indicator does not stay on.
                if (bookSet.bookSetComponents.isEmpty()) {
                    onLoading(true)
                    BookSet.createBookSetFromProductId(bookSet.productId).let {
                                if (it != null) {
                                    var bookSet = it
                                    _currentDisplayBookSet.value = bookSet
                                    // updateBookSetTabs reads _currentDisplayBookSet, so it must
                                    // run after the set is stored or it would build tabs for the
                                    // previous set.
                                    updateBookSetTabs()
                                    withContext(Dispatchers.Main) {
                                        navigate(_currentBookSetTab.value?.tabIndex ?: 0, bookSet.productId)
                                    }
                                }
                                onLoading(false)
                    }
                } else {
                    // The volumes are already known here, so the set is used as given and
                    // onLoading is not called.
                    _currentDisplayBookSet.value = bookSet
                    updateBookSetTabs()
                    withContext(Dispatchers.Main) {
                        navigate(_currentBookSetTab.value?.tabIndex ?: 0, bookSet.productId)
                    }
                }
            }
        }
    }

    /**
     * Returns null when no book set is displayed. The Upgrades tab is offered only while the
     * network is connected and the set has at least one valid upsell.
     */
    suspend fun updateBookSetTabs() : MutableList<BookSetMainScreenRoutes>? {
        // The run block returns from the method with the new tabs. The same list instance is both
        // published and returned.
        _currentDisplayBookSet.value?.run {
            val newTabs = (if (QuabeVioApplication.getInstance().networkConnected() && validUpsells.value.isNotEmpty())
                BookSetMainScreenRoutes.getTabScreensWithUpgradesTab()
            else
                BookSetMainScreenRoutes.getTabScreensWithoutUpgradesTab()).toMutableList()
            _bookSetTabsAvailable.value = newTabs
            return newTabs
        }
        return null
    }

    /**
     * With a bookSetId the tab is kept only in memory until onCleared persists the map. Without
     * one it is written to the preference at once. Neither path changes _currentLibraryTab or
     * showOnlyDownloaded.
     */
    fun saveLibraryTab(tab: LibraryMainScreenRoutes, bookSetId: Long?) {
        if(bookSetId != null) {
            _bookSetLastTabs[bookSetId] = tab.tabIndex
        } else {
            LibraryPreferences.LIBRARY_TAB.setInt(getApplication(), tab.tabIndex)
        }
    }

    //listeners
    fun onThemeUpdated() {

    }

    /**
     * The playback values are ignored. Each progress callback reloads library storage data on the
     * calling thread and republishes only its libraryStorage part.
     */
    fun onAudioProgress(
        playbackProgress: Float,
        currentPlaybackPosition: Float,
        totalPlaybackDuration: Int
    ) {
        _libraryStorage.value = LibraryRepo.fetchLibraryStorageData(getApplication()).libraryStorage
    }

    /**
     * Set by toggleTabletViewMode. isOLTCurrentLibraryPopup reads and clears it, and onCleared
     * posts the toggle event only while it is still set.
     */
    private var sendToggleTabletViewModeEvent = false

    /**
     * Starts a download only for a non-null document that passes the DRM check and is either not
     * downloaded or a favorite. Audio also needs the cell-data preference or Wi-Fi. For example,
     * an undownloaded audio book with the preference off and no Wi-Fi reports false and starts
     * nothing. The callback gets true as soon as a download has been requested.
     */
    private fun downloadProduct(doc: LibraryProduct?, callback: (Boolean) -> Unit) {
        // A favorite is downloaded again even when it is already on the device
        val existingFavorite = doc?.isFavorite ?: false

        // canOpenOrDownload runs before the download check and can launch a subscription screen,
        // so an expired product opens that screen even when it is already downloaded.
        if (doc != null && canOpenOrDownload(doc) && (!LibraryRepo.isDownloaded(doc) || existingFavorite)) {
            // document type 2 is audio
            if (doc.documentType == 2) {
                val useCellForAudioDownloadsPrefName =
                    context.resources.getString(R.string.use_cell_for_audio_downloads)

                // The preference is read from the default shared preferences under the
                // string-resource key, not from _useCellForAudioDownloads.
                val useCellForAudioDownloads =
                    PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(useCellForAudioDownloadsPrefName, false)

                if (useCellForAudioDownloads || QuabeVioApplication.getInstance()
                        .wifiConnected()
                ) {
                    downloadAudioProduct(doc)
                    callback(true)
                } else {
                    callback(false)
                }
            } else {
                downloadTextProduct(doc)
                callback(true)
            }
            // The notifications refresh on every path inside this branch, including audio that was
            // held back for lack of Wi-Fi.
            updateDownloadsNotifications()
        } else {
            callback(false)
        }
    }

    /**
     * initializeLibraryData skips the update check once this is set, so later resumes during the
     * view model's life do not fetch updates again.
     */
    internal var alreadyCheckedForUpdates = false

    /**
     * Set by onRecommendedItemsShown so the feed items are marked seen only once for this view
     * model.
     */
    private var alreadyMarkRecommendedAsSeen = false

    /**
     * Does nothing for a null id or an id that is not in the cache. It does not create an item,
     * unlike most lookups in this class.
     */
    private fun recountCollectionComponentsDownloaded(collectionId: Long?) {
        collectionId?.let { cId ->
            LibraryItemsCache.getLibraryItem(cId)?.let { collection ->
                recountCollectionComponentsDownloaded(collection)
            }
        }
    }

    /**
     * A BookSet recounts its volumes, and the book set screen is rebuilt only on the device tab,
     * because that tab's filter depends on download state. A StudyBible rechecks its components.
     * Any other item type is ignored.
     */
    private fun recountCollectionComponentsDownloaded(collectionItem: ILibraryItem) {

        if (collectionItem is BookSet) {
            collectionItem.recountVolumes()

            if (_currentBookSetTab.value == BookSetMainScreenRoutes.DeviceScreen) {
                refreshBookSetScreenDisplayData(collectionItem)
            }
        } else if (collectionItem is StudyBible) {
            collectionItem.recheckDownloadedComponents()
        }
    }

    /**
     * Looks the set up in the cache and otherwise creates it. When neither gives a BookSet it
     * returns without switching tabs.
     */
    fun onBookSetScreenTabSwitched(
        bookSetId: Long,
        bookSetScreenRoute: BookSetMainScreenRoutes
    ) {
        val bookSet =
            LibraryItemsCache.getLibraryItemAsBookSet(bookSetId)
                ?: (LibraryItemsCache.createCollectionFromProductIdAndAddToCache(bookSetId)
                    as? BookSet) ?: return
        onBookSetScreenTabSwitched(bookSet, bookSetScreenRoute)
    }

    /**
     * Records the tab in the in-memory last-tab map, makes it the current tab and reloads the
     * volumes that tab filters.
     */
    fun onBookSetScreenTabSwitched(
        bookSet: BookSet,
        bookSetScreenRoute: BookSetMainScreenRoutes
    ) {
        // The upgrades tab is not remembered as the book set's last tab
        if (bookSetScreenRoute.tabIndex != BookSetMainScreenRoutes.UpgradesScreen.tabIndex)
            _bookSetLastTabs[bookSet.productId] = bookSetScreenRoute.tabIndex
        _currentBookSetTab.value = bookSetScreenRoute
        refreshBookSetScreenDisplayData(bookSet)
    }

    /**
     * Converts a 0–100 percentage to the 0–1 fraction the items hold, for example 45 → 0.45. A
     * missing item is created in the cache, and the item is published as the one currently
     * downloading.
     */
    internal fun updateDownloadProgress(
        productId: Long,
        progressPercent: Int
    ) {
        var libraryItem = LibraryItemsCache.getLibraryItem(productId)
        if (libraryItem == null)
            libraryItem =
                LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)

        libraryItem?.currentlyDownloading = true
        libraryItem?.downloadProgress = progressPercent / 100f
        _currentlyDownloadingLibraryItem.value = libraryItem
    }

    /**
     * Only resources already in the cache are updated. A cancel clears currentlyDownloading but
     * leaves the last progress value, for example 0.3 after 30%.
     */
    override fun updateDownloadProgress(
        productId: Long,
        percentProgress: Int,
        isCanceled: Boolean
    ) {
        val libraryItemAsResource = LibraryItemsCache.getLibraryItemAsResource(productId)
        libraryItemAsResource?.currentlyDownloading =
            !isCanceled
        libraryItemAsResource?.downloadProgress =
            percentProgress / 100f
    }

    /*** Library Drm Functions ***/
    private fun canOpenOrDownload(doc: LibraryProduct): Boolean {
        // Returns false only when the DRM state reports availability 2 with no valid license. In
        // that case the first license, when one exists, is cast to SubscriptionRecord and used to
        // open the in-app subscription screen when marketing is active, or the management page
        // otherwise. With no licenses it returns false without showing anything.
        val sts = DrmItemState(doc)

        //no valid license for this product
        if (sts.availability == 2 && sts.validLicense == null) {
            val licenses = sts.licenses

            //prompt user to update your subscription
            if (licenses.items.size > 0) {
                val lic = licenses.get(0) as SubscriptionRecord
                if (SubscriptionMarketingToggle.isActive()) {
                    SubscriptionLauncher.launchSubscriptionActivity(
                        getApplication<Application>(),
                        SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                            prefSubscriptionId = lic.getInt64AtColumnNamed("subscription_id"),
                            prefBasePlanId = lic.getInt64AtColumnNamed("billing_id"),
                            fromLocationEnum = SubscriptionLocationsEnum.EXPIRATION_WARNING,
                            desiredProductId = doc.GetObjectId(),
                        )
                    )
                } else {
                    SubscriptionUrlUtil.determineSubscriptionManagementPage(context, lic,
                        SubscriptionLocationsEnum.EXPIRATION_WARNING)
                }
            }
            return false
        }
        return true
    }

    /**
     * Scans every collection in the library and recounts each one that contains the resource, so a
     * resource shared by two collections recounts both. Keys are cast to Long.
     */
    private fun ifResourceHasParentCollectionRecountTheCollection(resourceId: Long) {
        val library = otLibrary.getInstance()
        val collections = library.getCollections()
        for (key in collections.keys()) {
            val pc = collections.getValue(key) as ProductComponents
            if (pc.containsComponent(resourceId)) {
                recountCollectionComponentsDownloaded(key as Long)
            }
        }
    }

    /*** Library Related CRUD Operations ***/

    private fun downloadAudioProduct(doc: LibraryProduct) {
        // Does nothing when GetAudioBook returns null. A product with the Bible flag opens the
        // book picker instead of downloading. Any other product downloads, and logs analytics,
        // only when its mp3 list file is missing or the product is not downloaded.
        AudioUtil.GetAudioBook(doc.GetObjectId())?.also {
            //if Audio Bible is the product then launch the download fragment so they can pick the book to download
            if ((it as ProductModel).hasBibleFlag() == true) {
                LibraryUtil.launchAudioDownloadFragment(context, doc.GetObjectId())

                //else the audio downloads not as a individual product
            } else {
                //continue saving file (with DownloadProductUtils.downLoadProduct())
                //6: the mp3 list file
                if (doc.findFile(6) == null || !LibraryRepo.isDownloaded(
                        doc)) {
                    DownloadProductUtils.downloadProduct(context, doc.GetObjectId())
                    AnalyticsDelegate.logEvent(
                        "library",
                        "download_audio_book",
                        AnalyticsParam("product_id", doc.GetObjectId()))
                }
            }
        }
    }

    /**
     * The download task runs on IO inside viewModelScope, so it is cancelled with the view model.
     */
    private fun downloadTextProduct(doc: LibraryProduct) {
        viewModelScope.launch(Dispatchers.IO) {
            DownloadTextProductTask(doc).run()
        }
    }

    /**
     * Cancels the product in DownloadManager2, clears the resource's flag and logs the cancel.
     */
    private fun cancelDownload(resource: Resource2) {
        DownloadManager2.getInstance().cancelDownload(resource.productId)
        resource.currentlyDownloading = false
        AnalyticsDelegate.logEvent("library", "cancel_product_download", AnalyticsParam("product_id", resource.productId))
    }

    /**
     * A null document is ignored. Audio removes the cached files keyed by the product id string
     * and cancels any pending download of it. Other types delete their content. Library item state
     * is left to the callers.
     */
    private fun offloadDocument(doc: LibraryProduct?) {
        if (doc == null) return

        //2: audio document
        if (doc.documentType == 2) {
            val id = doc.GetObjectId()

            //delete mp3 files
            val aCache = AudioCache.getInstance()
            aCache.delete(id.toString())

            //delete any file that you are downloading previously
            val x = getApplication<Application>()
            DownloadProductUtils.cancelDownloadProduct(x, id)
        } else {
            doc.deleteContent()
        }
    }

    /*** Library Related Analytics ***/
    private fun getFilterNameForAnalytics(filter: LibraryFilter): String {
        // Both favorites filter types report "favorites". A category reports its display name when
        // the library and its managed data context are present and the category row exists, and
        // "unknown" otherwise.
        return when (filter.filterType) {
            LibraryFilterType.FilterTypeAllBooks -> "all"
            LibraryFilterType.FilterTypeFavorites, LibraryFilterType.FilterTypeEditFavorites -> "favorites"
            LibraryFilterType.FilterTypeAudio -> "audio"
            LibraryFilterType.FilterTypeSubscription -> "subscription"
            LibraryFilterType.FilterTypeCategory -> {
                val catId = filter.objectId

                val theCategory = run {
                    val library = otLibrary.getInstance()
                    val mdc = library?.GetManagedDataContext()
                    if (library != null && mdc != null && mdc.isObjectAvailable(catId,
                            LibraryCategory.TableName(),
                            false)) LibraryCategory(catId,
                        library) else null
                }

                theCategory?.displayName?.value ?: "unknown"
            }
            else -> "unknown"
        }
    }

    /**
     * Any other sort id, 2 for example, gives null, and onLibraryItemClicked then leaves sort_by
     * out of the event.
     */
    private fun getSortNameForAnalytics(sortType: Int): String? {
        return when (sortType) {
            0 -> "title"
            1 -> "author"
            3 -> "recent"
            else -> null
        }
    }

    /**
     * Three groups of change codes are handled. The first rebuilds the whole list with the current
     * filter and sort. 24 reloads cover paths for the listed ids. The last group swaps in a fresh
     * document for each listed cached item. Codes not listed are ignored, and product ids are cast
     * to Long.
     */
    internal fun libraryChangeEvent(event: LibraryChangedEventArgs) {

        when (event.changeType) {
            //actions that refresh the displayed list
            9, 10, 12, 13, 28, 29, 31 -> {
                updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
            }

            //cover images retrieved
            24 -> {
                val items = event.productIds
                for (id in items) {
                    updateCoverImageForLibraryItem(id as Long)
                }
            }

            //actions that refresh the affected items
            16, 17, 22, 25, 26 ->
                for (id in event.productIds) {
                    updateDocumentForLibraryItem(id as Long)
                }
            else -> return
        }
    }

    /**
     * Static so it can run as the per-position callback in manageAudioDownloadAll. An index past
     * the end is ignored: with 3 items, a start index of 3 changes nothing.
     */
    companion object {
    @JvmStatic
    fun markAudioBookDownloadStarted(audioData: ManageAudioData, startIndex: Int) {
        if (startIndex < audioData.audioBookItems.size) {
            val i = startIndex
            val item = audioData.audioBookItems[i] as AudioBookDownloadItem
            item.downloading.value = true
            item.canceled.value = false
        }
    }
    }

    /**
     * A missing item is created so the failure shows on it: progress is reset to 0 and the item is
     * marked not downloaded and not downloading.
     */
    internal fun downloadFailed(productId: Long) {
        val li = LibraryItemsCache.getLibraryItem(productId)
            ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
        li?.downloadProgress = 0f
        li?.downloaded = false
        li?.currentlyDownloading = false
        updateDownloadsNotifications()
    }

    /**
     * Marks the item downloaded and clears its update flag. Progress is left for installFinished,
     * which sets it to 1.
     */
    internal fun downloadFinished(productId: Long) {
        val li = LibraryItemsCache.getLibraryItem(productId)
            ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
        li?.setHasAvailableUpdate(false) //FIXME is this correct behavior?
        li?.currentlyDownloading = false
        li?.downloaded = true
        updateDownloadsNotifications()
    }

    /**
     * The product is removed from the previously seen updates first, then its parent collections
     * are recounted and its state is set to installed. On the device tab the list is rebuilt so
     * the newly installed item appears.
     */
    internal fun installFinished(productId: Long) {
        //remove items from updates (if it is an update that was just downloaded)
        UpdatesCacheManager.libraryItemUpdatedRemoveFromPreviouslySeen(productId)

        val li = LibraryItemsCache.getLibraryItem(productId)
            ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)

        ifResourceHasParentCollectionRecountTheCollection(productId)

        li?.setHasAvailableUpdate(false) //FIXME is this correct behavior?
        li?.downloadProgress = 1f
        li?.downloaded = true
        li?.currentlyDownloading = false
        updateDownloadsNotifications()
        //If device list is currently being shown and device list changes
        //we update what is being displayed
        if (currentLibraryTab.value.tabIndex == LibraryMainScreenRoutes.DeviceScreen.tabIndex) {
            updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
        }
    }

    /**
     * The range's startPosition is passed on as the collection id to recount.
     */
    internal fun bookSetComponentChange(ipChange: TimeRange) {
        recountCollectionComponentsDownloaded(ipChange.startPosition)
    }

    /*** Library Library Records Management Functions ***/

    private fun initializeLibraryData() {
        // Called from refreshData. The flag is set on the calling thread. updateDisplayDocuments
        // is called directly rather than through the wrapper, so this method does not clear the
        // loading flag itself.
        _loadingLibraryData.value = true

        viewModelScope.launch(Dispatchers.IO) {
            //check for updates if should
            if (!alreadyCheckedForUpdates) {
                // Runs while alreadyCheckedForUpdates is false; InitializeLibraryDataTask sets it.
                initializeUpdatesData()
            }

            //UpsellsManager data
            UpsellsManager.initializeUpsellItemData(getApplication<Application>())

            // The filter is rebuilt from _curFilterType and _curFilterObjId rather than taken from
            // _curFilter. The filters, filter and sorts are then handed to
            // InitializeLibraryDataTask on Main.
            val allAvailableFilters = LibraryRepo.getAllFilters(getApplication<Application>())
            val curFilter = LibraryRepo.getFilterByFilterType(getApplication<Application>(), _curFilterType, _curFilterObjId)
            val allSorts = LibraryRepo.getAllSortsAsMap(getApplication<Application>())

            updateDisplayDocuments(curFilter, _curSort.value)
            withContext(Dispatchers.Main) {
                InitializeLibraryDataTask(this@LibraryViewModel, allAvailableFilters, curFilter, allSorts).run()
            }
        }
    }

    /**
     * The cache is cleared before the stored previously seen ids are parsed back in, so each call
     * starts from the persisted set only. The fetched ids arrive later in onSequenceResult.
     */
    private fun initializeUpdatesData() {
        //AT START UP UPDATE THIS line updatesQuantity (_updatesBadged) to SHOW CORRECT Updates
        UpdatesCacheManager.clearCache()

        UpdatesCacheManager.parseStringAndAddToPreviouslySeenUpdates(LibraryPreferences.ALREADY_SHOWN_UPDATES.getString(
            getApplication<Application>()) as String)

        unnamed.UpdateManager.getInstance().fetchUpdates(true
        ) { ids -> onSequenceResult(ids) }
    }

    /**
     * A null result changes nothing. Otherwise the ids are recorded, the badge is recomputed and
     * each id is resolved to a library item. The update keys are cleared only after that, and only
     * resolved items are re-added: ids [5, 7] where 7 cannot be created leave just 5 in the
     * updates list.
     */
    fun onSequenceResult(ids: Any?) { val productIds = ids as Iterable<Long>?
            if (productIds != null) {
                UpdatesCacheManager.addUpdatesNeeded(productIds)
                _updatesBadged.value = UpdatesCacheManager.isThereAnyNewUpdates()
                val upds = productIds.map { LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(it) }
                LibraryItemsCache.clearUpdateLibraryItemsKeys()
                for (x in upds) {
                    if (x != null) {
                        LibraryItemsCache.addUpdateLibraryItem(x)
                    }
                }
                LibraryItemsCache.syncUpdateLibraryItems()
            }
    }

    /*** Library General Callback Functions ***/
    internal fun downloadFilesCountChanged() {
        // A change in the number of files only requires republishing the download counters.
        updateDownloadsNotifications()
    }

    /**
     * collectLatest cancels a search still running when new text arrives. Blank text resets the
     * results, while non-blank text with no displayed book set leaves the previous results in
     * place. Each row resolves to a cached or newly created resource, or otherwise to a bare
     * product with its volume name, placed at its component_order.
     */
    private suspend fun onBookSetSearchTextChanged() {
        bookSetSearchStringFlow.collectLatest { searchText ->
            if (searchText.isNotBlank()) {
                currentDisplayBookSet.value?.let { bookSet ->
                    val results = LibrarySearch.getBookSetSearchResults(searchText, bookSet)
                    val libraryBookSetVolumesData = LibraryBookSetVolumesData(bookSet.productId, null, false)
                    for (containedProduct in results) {
                        var componentResource: Resource2? = LibraryItemsCache.getLibraryItemAsResource(containedProduct.getInt64AtColumnNamed("component_product_id"))
                        if (componentResource == null) {
                            componentResource = LibraryItemsCache.createResourceFromProductIdAndAddToCache(containedProduct.getInt64AtColumnNamed("component_product_id"))
                        }

                        componentResource?.let {
                            libraryBookSetVolumesData.addResource(containedProduct.getInt64AtColumnNamed("component_order"), it)
                        } ?: run {
                            libraryBookSetVolumesData.addProduct(
                                containedProduct.getInt64AtColumnNamed("component_order"),
                                BookSetVolumeProduct(
                                    containedProduct.getInt64AtColumnNamed("component_product_id"),
                                    containedProduct.getStringAtColumnNamed("volume_name").ToPlatformString()
                                )
                            )
                        }
                    }
                    _bookSetSearchContent.value = libraryBookSetVolumesData
                }
            } else {
                _bookSetSearchContent.value = LibraryBookSetVolumesData(-1, null, false)
            }
        }
    }

    /**
     * The flag is set before the request is queued, so the screen shows the download at once.
     */
    private fun onDownloadStudyBible(studyBible: StudyBible) {
        studyBible.currentlyDownloading = true
        DownloadManager2.getInstance().downloadProduct(studyBible.productId, true)
    }

    /**
     * Audio is opened directly. Text is opened when available and otherwise downloaded first, then
     * opened when the download callback reports true. The library closes only after a successful
     * open.
     */
    private fun onOpenOrDownloadResource(resource: Resource2) {
        // Document type 2 is audio
        if (resource.otDocumentType == 2) {
            openProductInEngine(resource.otDocument, mainTextEngine) { openedDocument ->
                if (openedDocument) {
                    closeLibraryCallback.invoke()
                }
            }
        } else {
            if (resource.otDocument.isAvailable()) {
                openProductInEngine(resource.otDocument, mainTextEngine) { openedDocument ->
                    if (openedDocument) {
                        closeLibraryCallback.invoke()
                    }
                }
            } else {
                downloadProduct(resource.otDocument) { downloadedProduct ->
                    if (downloadedProduct == true) {
                        openProductInEngine(
                            resource.otDocument,
                            mainTextEngine
                        ) { openedDocument ->
                            if (openedDocument) {
                                closeLibraryCallback.invoke()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A downloaded study bible opens with the Bible in the main engine and the notes in the split
     * engine. Otherwise only its download starts.
     */
    private fun onOpenOrDownloadStudyBible(studyBible: StudyBible) {
        if (studyBible.downloaded) {
            onOpenStudyBible(studyBible, OpenStudyBibleViewModeEnum.BIBLE_IN_MAIN_NOTES_IN_SPLIT)
        } else {
            onDownloadStudyBible(studyBible)
        }
    }

    /**
     * Product ids that resolve to no library item are skipped. Store results are included
     * according to _storeSearchEnabled at the time this search runs.
     */
    private suspend fun onSearchTextChanged() {
        searchStringFlow.collectLatest { searchText ->
            if (searchText.isNotBlank()) {
                val librarySearchResultsData = LibrarySearch.getSearchResults(searchText, _storeSearchEnabled.value)
                val libraryResults = mutableListOf<ILibraryItem>()
                for (productId in librarySearchResultsData.librarySearchContent) {
                    val libraryItem = LibraryItemsCache.getLibraryItem(productId) ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
                    libraryResults.add(libraryItem ?: continue)
                }

                _librarySearchContent.value = libraryResults
                _storeSearchContent.value = librarySearchResultsData.storeSearchContent
            } else {
                _librarySearchContent.value = listOf()
                _storeSearchContent.value = listOf()
            }
        }
    }

    /**
     * Queues the product again in DownloadManager2, whatever its downloaded state.
     */
    private fun onUpdateAudioItem(item: ILibraryItem) {
        DownloadManager2.getInstance().downloadProduct(item.productId, true)
    }

    /**
     * engine is unused: audio always goes to the player. The main activity must exist, since the
     * `!!` throws otherwise. The document is marked opened and a reload event is posted before the
     * player launches, and the callback always gets true.
     */
    private fun openAudioProduct(doc: LibraryProduct, engine: Int, callback: (Boolean) -> Unit) {
        val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        val docId = doc.GetObjectId()
        otLibrary.getInstance().markOpened(doc)
        EventBusLibrary.getDefault().post(LibraryReloadEvent())
        AudioPlayerFragment.launchProduct(mainActivity!!, docId, null, "library", false)
        callback(true)
    }

    /**
     * Reports false for a null document, one that is not available, or one the DRM check blocks.
     * The DRM check may open a subscription screen on the way. Type 2 goes to the audio player and
     * every other type to a text engine.
     */
    internal fun openProductInEngine(doc: LibraryProduct?, engine: Int, callback: (Boolean) -> Unit) {
        if (doc == null || !doc.isAvailable() || !canOpenOrDownload(doc)) {
            callback(false)
        } else {
            when (doc.getDocumentType()) {
                2 -> openAudioProduct(doc, engine, callback)
                else -> openTextProduct(doc, engine, callback)
            }
        }
    }

    /**
     * Availability is checked again here. The split engine id opens the split web view, and any
     * other id the main one.
     */
    private fun openTextProduct(doc: LibraryProduct, engine: Int, callback: (Boolean) -> Unit) {
        if (doc.isAvailable()) {
            if (engine == splitTextEngine) {
                BibleWebViewRepo.openDocumentInSplitWebView(doc, null)
            } else {
                BibleWebViewRepo.openDocumentInMainWebView(doc, null)
            }
            callback(true)
        } else {
            callback(false)
        }
    }

    /**
     * Turns each document into the library item type for its document type. The caller rebuilds
     * the cache from this list in this order.
     */
    private fun processDisplayDocuments(docs: Iterable<LibraryProduct>): List<ILibraryItem> {
        val displayDocuments = mutableListOf<ILibraryItem>()
        for (doc in docs) {
            // Documents whose book set kind is 3 never appear, whatever the filter or tab.
            if (doc.getBookSetKind() == 3) continue
            when (doc.getDocumentType()) {
                // Book sets
                3, 4 -> {
                    val orphanedBookSet = BookSet.createBookSetFromProductId(doc.GetObjectId())
                    // On the device tab a set with 0 downloaded volumes is skipped, while the
                    // cloud tab shows it. A set that cannot be created is skipped on both tabs.
                    if (showOnlyDownloaded && orphanedBookSet != null && orphanedBookSet.totalVolumesDownloaded.value.toInt() == 0) continue
                    displayDocuments.add(orphanedBookSet ?: continue)
                }
                // Study bibles
                5 -> {
                    val studyBible = StudyBible.createStudyBibleFromProductId(doc.GetObjectId())
                    if (showOnlyDownloaded && studyBible != null && !studyBible.downloaded) continue
                    displayDocuments.add(studyBible ?: continue)
                }
                // Videos
                7 -> {
                    // Videos, like subscriptions, are added without the device-tab download check.
                    displayDocuments.add(Video.createVideoFromDocument(doc))
                    continue
                }
                // Subscriptions
                8 -> {
                    SubscriptionRecord.forBillingId(doc.GetObjectId(), otLibrary.getInstance())
                    val subscriptionVolumes = SubscriptionLibraryItem.createSubscriptionVolumesFromOtDocument(doc)
                    if (subscriptionVolumes != null) displayDocuments.add(subscriptionVolumes)
                    continue
                }
                else -> {
                    if (showOnlyDownloaded && !doc.isAvailable()) continue
                    // The resource is built with whether it is currently open in a reader, which
                    // LibraryRepo.isCurrentlyOpen decides.
                    val rsrc = Resource2.createResourceFromDocument(doc, LibraryRepo.isCurrentlyOpen(doc))
                    displayDocuments.add(rsrc)
                }
            }
        }

        return displayDocuments
    }

    /**
     * Both caches are cleared before the rebuild so no stale item objects are reused. The download
     * notifications are refreshed at the same time.
     */
    private fun refreshData() {
        LibraryRepo.clearCoreLibraryCache()
        LibraryItemsCache.clearCache()
        initializeLibraryData()
        updateDownloadsNotifications()
    }

    private fun resolveDescriptionForAuthorSort(libraryItem: ILibraryItem): String? {
        return libraryItem.otDocument.formatAuthors()
    }

    private fun resolveDescriptionForRecentsSort(libraryItem: ILibraryItem): String {
        val context = getApplication<Application>()
        // last_opened is in seconds and is multiplied by 1000 for Date. A value of 0 or less shows
        // the never-opened text instead.
        val mLastOpened = libraryItem.otDocument.getInt64AtColumnNamed("last_opened")
        return if (mLastOpened > 0) {
            val dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT
            )
            val dateText = dateFormat.format(Date(mLastOpened * 1000))
            context.getString(R.string.library_last_opened_date).format(dateText)
        } else {
            context.getString(R.string.library_never_opened)
        }
    }

    private fun resolveDescriptionForTitleSort(libraryItem: ILibraryItem): String? {
        // With known progress, audio uses the listening-progress string and text uses "<label>:
        // %.0f%%", so 42.6 becomes "<label>: 43%". Without progress the description falls back to
        // publisher or author.
        val percentage = getLibraryItemCompletionProgress(libraryItem)
        return if (percentage != null) {
            if (libraryItem.otDocument.getDocumentType() == 2) {
                val context = getApplication<Application>()
                val progress = context.getString(R.string.library_listening_progress_percent).format(percentage)
                progress
            } else {
                val context = getApplication<Application>()
                val progress = "%s: %.0f%%".format(context.getString(R.string.reading_progress), percentage)
                progress
            }
        } else {
            getPublisherOrAuthorLibraryItemDescription(libraryItem)
        }
    }

    /**
     * Called from onCleared, so previously seen updates survive to the next launch, where
     * initializeUpdatesData parses them back.
     */
    private fun saveAlreadyShownUpdatesPreferencesForNextLaunch() {
        LibraryPreferences.ALREADY_SHOWN_UPDATES.setString(getApplication<Application>(), UpdatesCacheManager.getPreviouslySeenUpdatesAsStringList())
    }

    /**
     * The in-memory last-tab map reaches preferences only through this call in onCleared.
     */
    private fun saveBookSetLastTabsForNextLaunch() {
        LibraryPreferences.LIBRARY_BOOK_SET_LAST_TAB_MAP.setMap(getApplication<Application>(), this._bookSetLastTabs)
    }

    /**
     * Sort 0 gives the title and sort 1 the first author name. Any other sort, or an author list
     * with no entries, gives null.
     */
    private fun scrubberSortStringToUse(doc: LibraryProduct, sort: Int): String? {
        when (sort) {
            0 -> return doc.GetTitle()
            1 -> {
                val objectList = doc.getAuthorNames()
                if (objectList.items.size > 0) {
                    // This cast throws if the first object is not an OtString. An empty list
                    // falls through and returns null.
                    return (objectList.getItem(0L) as OtString).value
                }
            }
        }

        return null
    }

    /**
     * The value is a fraction, not a percentage: 0.5 is stored as 0.5. At 1.0 or more the item is
     * reset to not downloading with progress 0 and the collection is recounted. A product that is
     * not cached changes nothing.
     */
    internal fun updateCollectionDownloadProgress(productId: Long, downloadPercent: Double) {
        val libraryItem = LibraryItemsCache.getLibraryItem(productId)
        libraryItem?.currentlyDownloading = true
        libraryItem?.let { it.downloadProgress = downloadPercent.toFloat() }

        if (downloadPercent >= 1.0) {
            libraryItem?.currentlyDownloading = false
            libraryItem?.downloadProgress = 0f
            recountCollectionComponentsDownloaded(productId)
        }
    }

    /**
     * Only cached items are updated. A missing cover file sets the path to null.
     */
    private fun updateCoverImageForLibraryItem(productId: Long) {
        val item = LibraryItemsCache.getLibraryItem(productId)
        item?.let {
            it.imageFilePath = BookCover.getCoverFile(it.otDocument)?.file?.absolutePath
        }
    }

    /**
     * Favorites filters always fetch with sort 0, whatever sort is chosen. The display keys are
     * cleared before the new entries are added and synced. Scrubber data is computed from
     * _curFilterType and _curSort rather than from the arguments.
     */
    private fun updateDisplayDocuments(filter: LibraryFilter, sort: Int = 0) {
        val sortFixed = if (LibraryFilterType.isFavoritesFilterType(filter.filterType)) 0 else sort
        val docs = LibraryRepo.fetchFilteredDocuments(filter, sortFixed)
        val entries = processDisplayDocuments(docs)
        LibraryItemsCache.clearDisplayLibraryItemsKeys()
        for (entry in entries) {
            LibraryItemsCache.addDisplayLibraryItem(entry)
        }
        LibraryItemsCache.syncAll()
        updateScrubberData(entries, _curFilterType, _curSort.value)
    }

    // Rebuilds the displayed documents on the IO dispatcher, then refreshes the filter counts
    private fun updateDisplayDocumentsWorkerThreadWrapper(filter: LibraryFilter, sort : Int = 0) {
        // The flag is set on the caller's thread and cleared on Main after the rebuild. Filter
        // counts are refreshed afterwards in their own coroutine.
        _loadingLibraryData.value = true
        viewModelScope.launch(Dispatchers.IO) {
            updateDisplayDocuments(filter, sort)
            withContext(Dispatchers.Main) {
                _loadingLibraryData.value = false
            }
            updateFilterCounts()
        }
    }

    /**
     * Only cached items get a fresh document from otLibrary. Uncached ids are ignored.
     */
    private fun updateDocumentForLibraryItem(productId: Long) {
        LibraryItemsCache.getLibraryItem(productId)?.let { item ->
            item.otDocument =
                otLibrary.getInstance().getDocument(item.productId)
        }
    }

    /**
     * The DownloadManager2 values are read on IO, failed ids are resolved to library items
     * (creating missing ones and dropping those that cannot be made), and everything is published
     * on Main.
     */
    private fun updateDownloadsNotifications() {
        viewModelScope.launch(Dispatchers.IO) {
            val currentDownloadIndex = DownloadManager2.getInstance().currentIndex
            val downloadCount = DownloadManager2.getInstance().getDownloadCount()
            val lastSuccessfullyDownloadedProductId =
                DownloadManager2.getInstance().lastCompletedId
            val failedLibraryItemDownloadProductIds =
                DownloadManager2.getInstance().failedIds.items as List<Long>
            val failedLibraryItemDownloads =
                arrayListOf<ILibraryItem>().apply {
                    failedLibraryItemDownloadProductIds.toList().forEach { productId ->
                        var foundItem =
                            LibraryItemsCache.getLibraryItem(productId)
                        if (foundItem == null) {
                            foundItem = LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
                        }
                        if(foundItem != null) {
                            add(foundItem)
                        }
                    }
                }
            withContext(Dispatchers.Main) {
                publishDownloadsNotifications(
                    currentDownloadIndex,
                    downloadCount,
                    lastSuccessfullyDownloadedProductId,
                    failedLibraryItemDownloads
                )
            }
        }
    }

    /**
     * Each filter is fetched with sort 0. On the cloud tab every document counts; on the device
     * tab only available ones do. A filter with 10 documents, 3 of them downloaded, counts 10 on
     * the cloud tab and 3 on the device tab.
     */
    internal fun updateFilterCounts() {
        viewModelScope.launch(Dispatchers.IO) {
            val tempMap = mutableMapOf<Long, Int>()
            _availableFilters.value.forEach { filter ->
                val count = filter.fetchDocuments(0).count { doc ->
                    doc.isAvailable() || !showOnlyDownloaded
                }
                tempMap[filter.objectId] = count
            }
            _filterCounts.value = tempMap
        }
    }

    /**
     * Favorites filters and sort 3 get empty scrubber data. Otherwise every item's sort string,
     * null included, is passed with its list index to addStringAndPositionIfAbsent, in list order.
     */
    private fun updateScrubberData(documents: List<ILibraryItem>, type: LibraryFilterType, sort : Int) {
        val scrubberData = LibraryScrubberData()
        val shouldAddContextualInfo = !LibraryFilterType.isFavoritesFilterType(type) && sort != 3

        if(shouldAddContextualInfo) {
            documents.forEachIndexed { index, libraryItem ->
                val sort = scrubberSortStringToUse(libraryItem.otDocument, sort)
                scrubberData.addStringAndPositionIfAbsent(sort, index)
            }
        }
        _scrubberData.value = scrubberData
    }

    /**
     * Applies only while the manage-audio data is loaded for the same product. An index beyond the
     * item list is ignored.
     */
    override fun audioBookDownloadItemStatusUpdate(
        productId: Long,
        bookIndex: Int,
        currentSize: Float,
        downloaded: Boolean,
        downloading: Boolean
    ) {
        val audioData = _manageAudioStorageData.value ?: return
        if(audioData.resource.productId != productId) return
        if(bookIndex < audioData.audioBookItems.size) {
            val item = audioData.audioBookItems[bookIndex]
            item.currentSize.value = currentSize
            item.downloaded.value = downloaded
            item.downloading.value = downloading
        }
    }

    /**
     * Resets a cached resource to not downloaded and idle. Unlike a failure, a cancel does not
     * refresh the download notifications.
     */
    override fun audioDownloadCancelled(productId: Long) {
        val resource = LibraryItemsCache.getLibraryItemAsResource(productId)
        resource?.downloadProgress = 0f
        resource?.downloaded = false
        resource?.currentlyDownloading = false
    }

    /**
     * Same reset as a cancel, followed by a notifications refresh so the failed-downloads list is
     * republished.
     */
    override fun audioDownloadFailed(productId: Long) {
        val resource = LibraryItemsCache.getLibraryItemAsResource(productId)
        resource?.downloadProgress = 0f
        resource?.downloaded = false
        resource?.currentlyDownloading = false
        updateDownloadsNotifications()
    }

    /**
     * Marks a cached resource fully downloaded and clears its update flag.
     */
    override fun audioDownloadFinished(productId: Long) {
        val resource = LibraryItemsCache.getLibraryItemAsResource(productId)
        resource?.downloadProgress = 1f
        resource?.downloaded = true
        resource?.currentlyDownloading = false
        resource?.setHasAvailableUpdate(false)
    }

    /**
     * Resets all four book set states to their initial shapes, including the -1 placeholder for
     * volumes.
     */
    fun cleanupBookSetScreenDisplayData() {
        _currentDisplayBookSet.value = null
        _currentBookSetTab.value = null
        _bookSetVolumesData.value = LibraryBookSetVolumesData(-1L, null, false)
        _bookSetTabsAvailable.value = listOf()
    }

    // region Download Service Callback Methods
    fun downloadStarted(productId: Long) {
        // A missing item is created in the cache so the download has something to show, then it is
        // published as the current download and the counters are refreshed.
        var item =
            LibraryItemsCache.getLibraryItem(productId)
        if (item == null) {
            item = LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
        }
        item?.currentlyDownloading = true
        _currentlyDownloadingLibraryItem.value = item
        updateDownloadsNotifications()
    }

    /**
     * Delegates to LibraryRepo. Null means no progress is known, and callers then fall back to
     * another description. Title descriptions format the value directly as a percent.
     */
    fun getLibraryItemCompletionProgress(libraryItem: ILibraryItem): Double? {
        val document = libraryItem.otDocument
        return LibraryRepo.getCompletionProgressForDocument(document)
    }

    /**
     * The description shown under an item follows the current sort.
     */
    fun getLibraryItemDescription(libraryItem: ILibraryItem): String? {
        // sort 3 is by most recent, sort 1 by author
        return when (_curSort.value) {
            3 -> {
                resolveDescriptionForRecentsSort(libraryItem)
            }
            1 -> {
                resolveDescriptionForAuthorSort(libraryItem)
            }
            else -> {
                resolveDescriptionForTitleSort(libraryItem)
            }
        }
    }

    /**
     * Finds the set in the cache or creates it, and returns without effect when no BookSet
     * results. The tab list is chosen the same way as in updateBookSetTabs.
     */
    fun initializeBookSetScreenDisplayData(bookSetId: Long, optStartTabIndex: Int) {
        var bookSetItem: ILibraryItem? = LibraryItemsCache.getLibraryItemAsBookSet(bookSetId)
        if (bookSetItem == null) {
            bookSetItem =
                LibraryItemsCache.createCollectionFromProductIdAndAddToCache(bookSetId)
            if (bookSetItem == null || bookSetItem !is BookSet) {
                return
            }
        }

        // The creation branch already returned unless the item is a BookSet, so this cast holds on
        // both paths.
        bookSetItem = bookSetItem as BookSet

        if (QuabeVioApplication.getInstance().networkConnected() && bookSetItem.validUpsells.value.isNotEmpty())
            _bookSetTabsAvailable.value = BookSetMainScreenRoutes.getTabScreensWithUpgradesTab()
        else
            _bookSetTabsAvailable.value = BookSetMainScreenRoutes.getTabScreensWithoutUpgradesTab()

        _currentDisplayBookSet.value = bookSetItem
        // Recounting before totalVolumesDownloaded is read keeps the start-tab decision below
        // based on current download state.
        bookSetItem.recountVolumes()
        val lastTabIndex = _bookSetLastTabs.get(bookSetId)

        // A start index that maps to an available tab wins. Otherwise a set with downloaded
        // volumes and a saved tab reopens that tab, except that a saved Upgrades tab becomes
        // Cloud. Anything else opens Cloud. For example, an unmapped start index with 2 volumes
        // downloaded and the device tab saved opens Device.
        var route = BookSetMainScreenRoutes.getTabFromTabIndex(optStartTabIndex)
        //make sure the optional tabIndex is valid & exists for this bookset
        if (route == null || !_bookSetTabsAvailable.value.contains(route)) {
            //optional tabIndex doesnt exist so use downloaded booksets last selected or cloud if none
            if (bookSetItem.totalVolumesDownloaded.value != 0 && lastTabIndex != null) {
                if (lastTabIndex != BookSetMainScreenRoutes.UpgradesScreen.tabIndex)
                    route = BookSetMainScreenRoutes.getValidSavedTabFromTabIndex(lastTabIndex)
                else
                    route = BookSetMainScreenRoutes.CloudScreen
            } else
                route = BookSetMainScreenRoutes.CloudScreen
        }
        // The id overload looks the set up again in the cache before switching tabs.
        onBookSetScreenTabSwitched(bookSetItem.productId, route,)
    }

    /**
     * The tab is stored at once. The cloud and device tabs set showOnlyDownloaded and rebuild the
     * list. The recommended tab only hides filter, sort and search, leaving the list and the flag
     * as they were.
     */
    fun mainScreenTabSwitched(tab : LibraryMainScreenRoutes) {

        _currentLibraryTab.value = tab
        LibraryPreferences.LIBRARY_TAB.setInt(
            getApplication<Application>(), _currentLibraryTab.value.tabIndex
        )

        when (tab.route) {
            LibraryMainScreenRoutes.CloudScreen.route -> {
                _showFilterSortAndSearch.value = true
                showOnlyDownloaded = false
                updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
            }
            LibraryMainScreenRoutes.DeviceScreen.route -> {
                _showFilterSortAndSearch.value = true
                showOnlyDownloaded = true
                updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
            }
            LibraryMainScreenRoutes.RecommendedScreen.route -> {
                _showFilterSortAndSearch.value = false
            }
        }
        AnalyticsDelegate.logEvent("library", "switch_tab")
    }

    /**
     * Versified items prefer the component name and fall back to authors. Other items prefer
     * authors and fall back to the component name. A blank value counts as missing: a
     * non-versified item with blank authors shows its component name.
     */
    fun getPublisherOrAuthorLibraryItemDescription(libraryItem: ILibraryItem): String? {
        val otDocument = libraryItem.otDocument

        if (libraryItem.getIsVersified()) {
            val t = if (otDocument != null) otDocument.componentName.value else null
            if (t != null && t.isNotBlank())
                return t
            return otDocument?.formatAuthors()

        } else {
            val t = otDocument?.formatAuthors()
            if (t != null && t.isNotBlank())
                return t
            return if (otDocument != null) otDocument.componentName.value else null
        }
    }

    /**
     * Does nothing while no manage-audio data is loaded. DownloadProductUtils calls back with each
     * position it starts, and that item is marked as downloading. The analytics event depends on
     * whether the resource is versified.
     */
    fun manageAudioDownloadAll() {

        val manageAudioData = _manageAudioStorageData.value
        if (manageAudioData != null) {
            DownloadProductUtils.downloadAll(
                getApplication<Application>(),
                manageAudioData.resource.productId,
                { position ->
                    markAudioBookDownloadStarted(manageAudioData, position)
                }
            )
            if (manageAudioData.resource.isVersified)
                AnalyticsDelegate.logEvent("audio", "download_whole_bible", AnalyticsParam("product_id", manageAudioData.resource.productId))
            else
                AnalyticsDelegate.logEvent("audio", "download_audio_book", AnalyticsParam("product_id", manageAudioData.resource.productId))
        }
    }

    /**
     * The item is marked as downloading right after the request, without waiting for a status
     * callback. Only Bible items log analytics.
     */
    fun manageAudioDownloadItem(audioDownloadItem: AudioBookDownloadItem) {
        DownloadProductUtils.downloadBook(
            getApplication<Application>(),
            audioDownloadItem.productId,
            audioDownloadItem.isBible,
            audioDownloadItem.bookOrTrack.toInt(),
            audioDownloadItem.index
        )

        audioDownloadItem.downloading.value = true
        audioDownloadItem.canceled.value = false

        if (audioDownloadItem.isBible)
            AnalyticsDelegate.logEvent("audio", "download_book_of_audio_bible", AnalyticsParam("product_id", audioDownloadItem.productId) , AnalyticsParam("book_num", audioDownloadItem.bookOrTrack.toInt()))
    }

    /**
     * After the request the item is marked canceled, not downloading, and its size is reset to 0.
     */
    fun manageAudioCancelDownload(audioDownloadItem: AudioBookDownloadItem) {
        DownloadProductUtils.cancelDownloadBook(
            getApplication<Application>(),
            audioDownloadItem.productId,
            audioDownloadItem.isBible,
            audioDownloadItem.bookOrTrack.toInt(),
            audioDownloadItem.index
        )

        audioDownloadItem.downloading.value = false
        audioDownloadItem.canceled.value = true
        audioDownloadItem.currentSize.value = 0f
    }

    /**
     * Cancels the whole product, then marks every item canceled and not downloading, including
     * items already downloaded. Sizes are left as they are.
     */
    fun manageAudioCancelAllDownload() {
        val manageAudioData = _manageAudioStorageData.value
        if (manageAudioData != null) {
            DownloadProductUtils.cancelDownloadProduct(
                getApplication<Application>(),
                manageAudioData.resource.productId
            )

            for (audioItem in manageAudioData.audioBookItems)
            {
                audioItem.downloading.value = false
                audioItem.canceled.value = true
            }
        }
    }

    /**
     * Removes the book, then marks it not downloaded with size 0. Analytics are logged only for
     * Bible items, with the event chosen by the layout variant; other variants log nothing.
     */
    fun manageAudioOffloadItem(audioDownloadItem: AudioBookDownloadItem, variant: ManageAudioLayoutVariantEnum) {

        DownloadProductUtils.removeBook(
            getApplication<Application>(),
            audioDownloadItem.productId,
            audioDownloadItem.isBible,
            audioDownloadItem.bookOrTrack.toInt(),
            audioDownloadItem.index
        )

        audioDownloadItem.downloaded.value = false
        audioDownloadItem.currentSize.value = 0f

        if (audioDownloadItem.isBible) {
            if (variant == ManageAudioLayoutVariantEnum.OFFLOAD_DATA)
                AnalyticsDelegate.logEvent(
                    "library_offload",
                    "offload_audio_bible_book",
                    AnalyticsParam("product_id", audioDownloadItem.productId),
                    AnalyticsParam("book_num", audioDownloadItem.bookOrTrack)
                )
            else if (variant == ManageAudioLayoutVariantEnum.DOWNLOAD_DATA)
                AnalyticsDelegate.logEvent(
                    "audio",
                    "delete_downloaded_bible_book",
                    AnalyticsParam("product_id", audioDownloadItem.productId),
                    AnalyticsParam("book_num", audioDownloadItem.bookOrTrack)
                )
        }
    }

    /**
     * Runs on the calling thread. Cached expired items go through onOffloadLibraryItem, with its
     * analytics and state updates. Uncached expired documents only have their content deleted.
     * Collections are then recounted for every removed id that is cached.
     */
    fun offloadAllExpiredResources() {
        //get all installed documents
        val allInstalledResourceIds = LibraryRepo.fetchAllInstalledProductIds()

        val allRemovedProductIds = ArrayList<Long>()

        //get subscription state for each document, remove those that are expired
        for (allDocuments in allInstalledResourceIds) {
            //use the cached library item if it can be retrieved
            val item = LibraryItemsCache.getLibraryItem(allDocuments)
            // Only items whose expiration state is Expired are removed. Other states are kept.
            if (item != null) {
                if (item.expirationState == ExpirationStateEnum2.Expired) {
                    onOffloadLibraryItem(item)
                    allRemovedProductIds.add(item.productId)
                }
            }
            else {//otherwise create an otDocument to get its expiration state and delete its content without sending analytics
                val otDocument = otLibrary.getInstance().getDocument(allDocuments)
                val expirationState = LibraryRepo.fetchSubscriptionState(otDocument)
                if (expirationState == ExpirationStateEnum2.Expired) {
                    otDocument.deleteContent()
                    allRemovedProductIds.add(otDocument.GetObjectId())
                }
            }
        }

        //recount each descendant's volume containers
        val volumeIdsAlreadyRecounted = mutableSetOf<Long>()
        for (pId in allRemovedProductIds)
        {
            if (volumeIdsAlreadyRecounted.contains(pId))
                continue

            // Ids that were removed without a cached item are skipped here, since nothing is
            // cached to recount.
            val item = LibraryItemsCache.getLibraryItem(pId)
            if (item == null)
                continue

            // Types 3, 4 and 5 (book sets and study bibles) recount their own volumes or
            // components. Other resources recount the collections that contain them.
            val isVolumeOrHigherDesc = item.otDocument.documentType in arrayOf(3, 5, 4)
                //recount this collection item's descendants
            if (!volumeIdsAlreadyRecounted.contains(item.productId) && isVolumeOrHigherDesc) {
                recountCollectionComponentsDownloaded(item)
                volumeIdsAlreadyRecounted.add(item.productId)
            } else {
                //recount this resource's containing collection item's desc
                ifResourceHasParentCollectionRecountTheCollection(pId)
                volumeIdsAlreadyRecounted.add(item.productId)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        // Every resume clears both caches and reloads the whole library. The update check runs
        // only while alreadyCheckedForUpdates is false.
        refreshData()
    }

    fun onCloseLibrary() {
        closeLibraryCallback.invoke()
    }

    fun onOpenStore() {
        // Nothing is posted when LibraryEventBus has no default bus.
        LibraryEventBus.getDefault()?.post(OpenStore())
    }

    /**
     * The resource's flag follows the result, so a blocked or deferred download leaves it false.
     */
    fun onDownloadResource(resource: Resource2) {
        downloadProduct(resource.otDocument) { success ->
            resource.currentlyDownloading = success
        }
    }

    /**
     * The video is queued and shown as downloading at once. Completion arrives through the
     * download callbacks.
     */
    fun onDownloadVideo(video: Video) {
        DownloadManager2.getInstance().downloadProduct(video.productId, true)
        video.currentlyDownloading = true
    }

    fun onCancelStudyBibleDownload(studyBible: StudyBible) {
        DownloadManager2.getInstance().cancelDownload(studyBible.productId)
        studyBible.currentlyDownloading = false
    }

    /**
     * Each component is resolved from its component_product_id. A missing component sets the error
     * at once. The error toast relies on errorOccurred being set by the callbacks before the check
     * below, which holds because openProductInEngine calls back before returning.
     */
    fun onOpenStudyBible(studyBible: StudyBible, mode: OpenStudyBibleViewModeEnum) {
        // CALLED FOR OPEN IN... ['Bible in main, notes in split'|'Notes in main'|'Notes in split']
        val firstDoc = studyBible.bibleComponent?.let {
            otLibrary.getInstance().getDocument(it.getInt64AtColumnNamed("component_product_id"))
        }
        val lastDoc = studyBible.notesComponent?.let {
            otLibrary.getInstance().getDocument(it.getInt64AtColumnNamed("component_product_id"))
        }

        var errorOccurred = false

        when (mode) {
            // The notes open in the split engine only after the Bible opened in the main engine.
            // If the notes then fail, the Bible stays open and the library stays up with the error
            // toast.
            OpenStudyBibleViewModeEnum.BIBLE_IN_MAIN_NOTES_IN_SPLIT -> {
                errorOccurred = (firstDoc == null || lastDoc == null)
                if (!errorOccurred) {
                    openProductInEngine(
                        firstDoc,
                        mainTextEngine
                    ) { success ->
                        // Once the Bible is open in the main engine, open the notes in the split engine
                        if (success) {
                            openProductInEngine(lastDoc, splitTextEngine) { notesOpened ->
                                if (notesOpened) {
                                    onCloseLibrary()
                                } else {
                                    errorOccurred = true
                                }
                            }
                        } else {
                            errorOccurred = true
                        }
                    }
                }
            }
            // These two modes need only the notes component. The Bible component may be missing.
            OpenStudyBibleViewModeEnum.NOTES_IN_MAIN -> {
                errorOccurred = (lastDoc == null)
                if (!errorOccurred) {
                    openProductInEngine(
                        lastDoc,
                        mainTextEngine
                    ) { success ->
                        if (success) {
                            onCloseLibrary()
                        } else {
                            errorOccurred = true
                        }
                    }
                }
            }
            OpenStudyBibleViewModeEnum.NOTES_IN_SPLIT -> {
                errorOccurred = (lastDoc == null)
                if (!errorOccurred) {
                    openProductInEngine(
                        lastDoc,
                        splitTextEngine
                    ) { success ->
                        if (success) {
                            onCloseLibrary()
                        } else {
                            errorOccurred = true
                        }
                    }
                }
            }

            else -> {}
        }

        if (errorOccurred) {
            Toast.makeText(
                getApplication(),
                R.string.an_error_occured,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The fields are updated before the rebuild because updateDisplayDocuments reads
     * _curFilterType for the scrubber. The type is stored by ordinal and the object id as a long.
     */
    fun onFilterChange(filter: LibraryFilter) {
        _curFilterType = filter.filterType
        _curFilterObjId = filter.objectId
        LibraryPreferences.LIBRARY_FILTER.setInt(getApplication(), _curFilterType.ordinal)
        LibraryPreferences.LIBRARY_FILTER_CATEGORY.setLong(getApplication(), _curFilterObjId)

        _curFilter.value = filter

        // Start it in worker thread.
        updateDisplayDocumentsWorkerThreadWrapper(filter, _curSort.value)
        AnalyticsDelegate.logEvent("library", "switch_type_filter")
    }

    /**
     * cancelDownload already clears the flag. Setting it again here gives the same result.
     */
    fun onCancelDownload(resource: Resource2) {
        cancelDownload(resource)
        resource.currentlyDownloading = false
    }

    /**
     * Cancels the set as a single product in DownloadManager2.
     */
    fun onCancelDownloadAllVolumes(bookSet:BookSet) {
        DownloadManager2.getInstance().cancelDownload(bookSet.productId)
        bookSet.currentlyDownloading = false
    }

    /**
     * The whole set is queued as one product. Its cached volumes are marked as not downloading so
     * only the set shows progress.
     */
    fun onDownloadAllVolumes(bookSet: BookSet) {
        DownloadManager2.getInstance().downloadProduct(bookSet.productId, true)
        bookSet.currentlyDownloading = true

        // The set itself tracks the download, not its volumes
        for (componentId: Long in bookSet.bookSetComponents) {
            LibraryItemsCache.getLibraryItemAsResource(componentId)?.currentlyDownloading = false
        }
    }

    /**
     * Clears the state and stores false, so later view models do not show the tutorial either.
     */
    fun onLibraryFirstRunTutorialShown() {
        _showLibraryFirstRunTutorial.value = false
        LibraryPreferences.LIBRARY_SHOW_FIRST_RUN_TUTORIAL.setBoolean(getApplication(), false)
    }

    /**
     * Delivered by EventBusIap. Elements with no price in the event keep their old price, and the
     * map itself is not replaced.
     */
    @Subscribe
    fun onEvent(event: IapPriceUpdateEvent) {
         // Update the prices of all elements with the updated prices from Amazon and Google Play
        for (element: RecommendedElement2 in _recommendedElements.value.values) {
            event.getPrice(element.productId)?.let { iapPrice ->
                element.updatePriceFromAmazonAndGooglePlay(iapPrice)
            }
        }
    }

    /**
     * Kept so the first-run tutorial can place its overlay over the filter control.
     */
    fun onFilterGlobalPositionFound(filterSize: Size, filterOffset: Offset) {
        _libraryFirstRunTutorialFilterSize.value = filterSize
        _libraryFirstRunTutorialFilterOffset.value = filterOffset
    }

    /**
     * The progress value is stored as given, with no percent conversion.
     */
    fun onAudioProgressUpdated(productID: Long, progress: Float) {
        LibraryItemsCache.getLibraryItemAsResource(productID)?.takeIf { it.isAudio }
            ?.apply {
                // Items that are missing or are not audio resources are ignored.
                downloadProgress = progress
            }
    }

    /**
     * Clears the badge and records the upsell notification items as seen.
     */
    fun onNotificationsScreenDismissed() {
        _updatesBadged.value = false
        UpsellsManager.notificationItemsBadgesSeen(getApplication())
    }

    /**
     * Item types other than the four listed, such as subscription items, are ignored.
     */
    fun onDownloadLibraryItem(libraryItem: ILibraryItem) {
        when (libraryItem) {
            is Resource2 -> {
                onDownloadResource(libraryItem)
            }
            is BookSet -> {
                onDownloadAllVolumes(libraryItem)
            }
            is StudyBible -> {
                onDownloadStudyBible(libraryItem)
            }
            is Video -> {
                onDownloadVideo(libraryItem)
            }
        }
    }

    /**
     * Every click is logged with product id, audio or text type, filter and display mode, plus
     * sort_by when the sort has a name. Only resources and study bibles are then opened or
     * downloaded; other item types are only logged.
     */
    fun onLibraryItemClicked(libraryItem: ILibraryItem) {
        val productId = libraryItem.productId
        // Create a list with the required parameters
        val params = mutableListOf(
            AnalyticsParam("product_id", productId),
            AnalyticsParam(
                "product_type",
                if (libraryItem.otDocumentType == 2) "audio" else "text"
            ),
            AnalyticsParam("filter", getFilterNameForAnalytics(_curFilter.value)),
            AnalyticsParam("display_mode", if (isGridView.value) "grid" else "list")
        )

        // Add sort if there is one
        getSortNameForAnalytics(_curSort.value)?.let {
            params.add(AnalyticsParam("sort_by", it))
        }
        AnalyticsDelegate.logEvent("library", "select_product", *params.toTypedArray())

        when (libraryItem) {
            is Resource2 -> {
                onOpenOrDownloadResource(libraryItem)
            }
            is StudyBible -> {
                onOpenOrDownloadStudyBible(libraryItem)
            }
        }
    }

    /**
     * Types not listed are ignored.
     */
    fun onCancelLibraryItemDownload(libraryItem: ILibraryItem) {
        when (libraryItem) {
            is Resource2 -> {
                onCancelDownload(libraryItem)
            }
            is BookSet -> {
                onCancelDownloadAllVolumes(libraryItem)
            }
            is StudyBible -> {
                onCancelStudyBibleDownload(libraryItem)
            }
            is Video -> {
                onCancelVideoDownload(libraryItem)
            }
        }
    }

    fun onCancelVideoDownload(video: Video) {
        DownloadManager2.getInstance().cancelDownload(video.productId)
        video.currentlyDownloading = false
    }

    /**
     * Types not listed are ignored.
     */
    fun onOffloadLibraryItem(libraryItem: ILibraryItem) {
        when (libraryItem) {
            is Resource2 -> {
                onOffloadResource(libraryItem)
            }
            is BookSet -> {
                onOffloadAllVolumes(libraryItem)
            }
            is StudyBible -> {
                onOffloadStudyBible(libraryItem)
            }
            is Video -> {
                onOffloadVideo(libraryItem)
            }
        }
    }

    /**
     * Content is deleted and the document marked hidden before every id in allProductIdsToBeHidden
     * is dropped from the cache. The list is then rebuilt with the current filter and sort.
     */
    fun onOffloadAndHideLibraryItem(libraryItem: ILibraryItem) {
        libraryItem.otDocument.apply { deleteContent(); setUserHidden(true) }

        for (productId: Long in libraryItem.allProductIdsToBeHidden) {
            LibraryItemsCache.removeLibraryItem(productId)
        }

        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
    }

    /**
     * The item is marked not downloaded even when its document is not available. Files are
     * removed, parent collections recounted and analytics logged only when it is available.
     */
    fun onOffloadResource(resource: Resource2) {
        resource.downloaded = false

        if (resource.otDocument.isAvailable()) {
            offloadDocument(resource.otDocument)
            ifResourceHasParentCollectionRecountTheCollection(resource.productId)

            AnalyticsDelegate.logEvent(
                "library_offload",
                "offload_product",
                AnalyticsParam("product_id", resource.productId)
            )
        }
    }

    /**
     * Offloads the set's own document, marks its cached volumes not downloaded, resets its
     * progress and recounts its volumes.
     */
    fun onOffloadAllVolumes(bookSet: BookSet) {
        offloadDocument(bookSet.otDocument)

        // Mark every volume of the BookSet as no longer downloaded
        for (componentId: Long in bookSet.bookSetComponents) {
            LibraryItemsCache.getLibraryItemAsResource(componentId)?.downloaded = false
        }

        bookSet.downloadProgress = 0F
        bookSet.currentlyDownloading = false

        bookSet.recountVolumes()
    }

    /**
     * Components are rechecked after the offload so the study bible's downloaded state follows the
     * deleted files.
     */
    fun onOffloadStudyBible(studyBible: StudyBible) {
        offloadDocument(studyBible.otDocument)
        studyBible.downloadProgress = 0F
        studyBible.currentlyDownloading = false
        studyBible.recheckDownloadedComponents()
    }

    fun onOffloadVideo(video: Video) {
        offloadDocument(video.otDocument)
        video.downloadProgress = 0F
        video.currentlyDownloading = false
        video.downloaded = false
    }

    fun onAudioDownloadStatusChanged(status: Int) {
    }

    /**
     * The bundle names the dialog container as the fragment's target and passes the product id
     * under "ProductID" to AudioDownloadFragment.
     */
    fun onManageAudioDownload(resource: Resource2) {
        val params = arrayOf(AnalyticsParam("product_id", resource.productId))
        AnalyticsDelegate.logEvent("library", "open_audio_downloads", *params)

        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()

        // Setup the bundle
        val fragmentBundle = Bundle()
        fragmentBundle.putInt(
            FragmentTargetContainers.TargetKey,
            R.id.dialog_fragment_container
        )
        fragmentBundle.putLong("ProductID", resource.productId)

        DialogActivity.launch(
            activity,
            AudioDownloadFragment::class.java,
            fragmentBundle
        )
    }

    /**
     * Starts playback of the resource without opening the player screen.
     */
    fun onPlayAudioInBackground(resource: Resource2) {
        AudioPlayerFragment.launchPlayerInBackground(context, resource.productId, null, null, true)
    }

    /**
     * The library closes only when the open succeeds. A failure keeps it on screen.
     */
    fun onOpenLibraryItemInEngine(libraryItem: ILibraryItem, engine: Int) {
        openProductInEngine(libraryItem.otDocument, engine) {
            // Close the library only when the product was opened successfully
            if (it) onCloseLibrary()
        }
    }

    /**
     * An unavailable item starts its download instead of opening. An available one opens in the
     * main engine.
     */
    fun onLastOpenedAndCurrentlyReadingClicked(libraryItem: ILibraryItem) {
        if (!libraryItem.otDocument.isAvailable()) {
            onDownloadLibraryItem(libraryItem)
        } else {
            onOpenLastOpenedAndCurrentlyReadingInEngine(libraryItem, mainTextEngine)
        }
    }

    /**
     * parent_bookset_id is matched only against cached book sets. When no cached set matches, the
     * item itself is opened.
     */
    fun onOpenLastOpenedAndCurrentlyReadingInEngine(libraryItem: ILibraryItem, engine: Int) {
        // If the library item belongs to a set, open the set instead
        val id: Long = libraryItem.otDocument.getInt64AtColumnNamed("parent_bookset_id")

        LibraryItemsCache.getLibraryItemAsBookSet(id)?.let {
            onOpenLibraryItemInEngine(it, engine)
        } ?: kotlin.run {
            onOpenLibraryItemInEngine(libraryItem, engine)
        }
    }

    /**
     * Marks the set's Upgrades-tab upsells as seen.
     */
    fun onBookSetUpgradesTabShown(bookSetId: Long) {
        UpsellsManager.upgradesTabUpsellsSeen(getApplication(), bookSetId)
    }

    /**
     * State is persisted before the listeners are released. The toggle event carries the view mode
     * read back from preferences, that is, the mode toggleTabletViewMode stored.
     */
    override fun onCleared() {
        saveAlreadyShownUpdatesPreferencesForNextLaunch()
        saveBookSetLastTabsForNextLaunch()

        libraryCoreNotificationListener.unregisterAndClearBridge()
        audioProgressListener.unregister()
        EventBusIap.getDefault().unregister(this)

        // Let the listeners know which view mode is now stored
        if (sendToggleTabletViewModeEvent) {
            LibraryEventBus.getDefault()?.post(
                LibraryToggleTabletViewMode(
                    LibraryViewModeEnum.getFromId(
                        LibraryPreferences.LIBRARY_VIEW_MODE.getInt(
                            getApplication()
                        )
                    )
                )
            )
        }
    }

    /**
     * Delivered by EventBusIap after a purchase. Both caches are cleared so the rebuild and the
     * recommendations reload build fresh items.
     */
    @Subscribe
    fun onPostProductPurchasedRecommended(event: EventPostPurchaseEvent) {
        //Clear out cached data so it's refreshed in the display observable
        LibraryRepo.clearCoreLibraryCache()
        LibraryItemsCache.clearCache()
        refreshRecommendedData()

        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
    }

    /**
     * Marks the item seen in the feed and in memory, records the recommended source page and posts
     * the purchase on the default EventBus, not EventBusIap.
     */
    fun onPurchaseForRecommendedItem(productId : Long){
        RecommendedFeed.getInstance().markSeen(productId)
        _recommendedElements.value.get(productId)?.let { recommendedElement ->
            recommendedElement.updateAlreadySeen(true)
        }
        GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.RECOMMENDED)
        EventBus.getDefault().post(ProductPurchaseEvent(productId.toString()))

    }

    /**
     * The flag is set at once, so a second call does nothing even while the first marking is still
     * running. The coroutine marks the keys of the map held when it runs.
     */
    fun onRecommendedItemsShown() {
        if (!alreadyMarkRecommendedAsSeen) {
            viewModelScope.launch(Dispatchers.IO) {
                _recommendedElements.value.keys.forEach { productId ->
                    RecommendedFeed.getInstance().markSeen(productId)
                }
            }
            alreadyMarkRecommendedAsSeen = true
        }
    }

    fun onRedirectToNetworkConnection(){
        LibraryEventBus.getDefault()?.post(ShowNetworkSettings())
    }

    fun onShowRestoreResourceTutorialShown(){
        // The counter stops at 0 and the preference is kept equal to it.
        if (_restoreResourceTutorialsToShow.value > 0) {
            _restoreResourceTutorialsToShow.value = _restoreResourceTutorialsToShow.value - 1
            LibraryPreferences.LIBRARY_SHOW_RESTORE_RESOURCE_TUTORIAL.setInt.invoke(getApplication(), _restoreResourceTutorialsToShow.value)
        }
    }

    /***************
     *
     * User Actions
     *
     * *************/

    fun onSortChange(sort: Int){
        // The sort is stored before the list is rebuilt with it.
        _curSort.value = sort
        LibraryPreferences.LIBRARY_SORT.setInt.invoke(getApplication(), _curSort.value)
        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, sort)
    }

    fun onSubscriptionResourcePopupAccepted(){
        // Uses the event captured at construction. A null event downloads nothing.
        subscriptionTutorialEvent.value?.let{
            DownloadManager2.getInstance().downloadProducts(it.productsToDownload, true)
        }

    }

    fun onSubscriptionResourcePopupShown(){
        LibrarySubscriptionTutorial.tutorialShown()
        _shouldShowSubscriptionTutorial.value = LibrarySubscriptionTutorial.showSubscriptionTutorial
    }

    /**
     * Only the hidden flag changes. Lists are updated only when the screens are refreshed.
     */
    fun onUnhideLibraryItem(libraryItem: ILibraryItem){
        val doc = otLibrary.getInstance().getDocument(libraryItem.productId)
        doc.setUserHidden(false)
    }

    fun onUpdateAllLibraryItems(libraryItems: List<ILibraryItem>){
        libraryItems.forEach{
            onUpdateLibraryItem(it)
        }
    }

    /**
     * The type decides both the action and the cast, so an item whose class does not match its
     * document type throws. Types outside 1 to 5 are ignored.
     */
    fun onUpdateLibraryItem(libraryItem: ILibraryItem){
        when(libraryItem.otDocument.getDocumentType()){
            1 -> onDownloadResource(libraryItem as Resource2) //normal resource
            2 -> onUpdateAudioItem(libraryItem as Resource2) //audio resource
            3, 4 -> onDownloadAllVolumes(libraryItem as BookSet)
            5 -> onDownloadStudyBible(libraryItem as StudyBible)
        }
    }

    /**
     * Clears the badge and marks every current update as seen, so it stays off until
     * onSequenceResult finds updates that are not yet seen.
     */
    fun onUpdatesScreenDismmissed(){
        _updatesBadged.value = false
        UpdatesCacheManager.markAllUpdatesAsPreviouslySeen()
    }

    fun onUpsellNotificationItemClickedOrDeleted(bookSetId: Long){
        UpsellsManager.notificationItemSeenOrDeleted(getApplication(), bookSetId)
    }

    /**
     * Marks the item seen, records the recommended source page and opens its store page with the
     * source "libraryRecommended".
     */
    fun onViewDetailsForRecommendedItem(productId: Long){
        RecommendedFeed.getInstance().markSeen(productId)
        _recommendedElements.value.get(productId)?.let { recommendedElement ->
            recommendedElement.updateAlreadySeen(true)
        }

        GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.RECOMMENDED)
        openStoreProductPage(productId, "libraryRecommended")
    }

    fun openManageStorage(){
        AnalyticsDelegate.logEvent("library", "manage_storage")
    }

    /**
     * Records the button source in the session status before posting the request to open the page.
     */
    fun openStoreProductPage(productId: Long, otStoreButtonSource: String) {
        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", otStoreButtonSource)
        LibraryEventBus.getDefault()?.post(OpenProductPage(productId))
    }

    /*********
     *
     * Internal view model logic to implement actions
     *
     **********/


    fun refreshBookSetScreenDisplayData(bookSet: BookSet){
        // The flag is set on the calling thread. The volumes are built on IO and published, and
        // BookSetLoadingReset runs on Main when they are done.
        _loadingBookSetVolumeData.value = true

        viewModelScope.launch(Dispatchers.IO) {
            _currentDisplayBookSet.value = bookSet
            //get most recently opened volume of study package to display on main book set screen
            val recentReadingLocation: ReadingLocation? = RecentTextLocation.locationFor(bookSet.otDocument)

            // The most recent reading location's product is resolved to a cached or newly created
            // resource. It stays null when the set has no recent location.
            val recentLocationResource: Resource2? =
                recentReadingLocation?.productId?.let { productId ->
                    val lib = LibraryItemsCache
                    lib.getLibraryItemAsResource(productId) ?: lib.createResourceFromProductIdAndAddToCache(productId)
                }


            //If we are on the reader screen and move to the library, it might be for this book set in which case we want to set the correct resource
            var recentLocationResourceOverride : Resource2? = null
            var foundRecentComponent = false
            // For book set kind 1 the reader's current verse is compared with the verse of the
            // set's last opened word location. When they match, that component's resource replaces
            // the recent one and the volumes data is flagged as currently open.
            if (bookSet.otDocument.bookSetKind == 1){
                val componentStore = bookSet.otDocument.getContent()?.manager as? BookComponentStore
                val curWebView = BibleWebViewRepo.mainWebViewData.value.readerCoreInterface
                val curLocationInWebView: otVerseLocation? = curWebView?.GetCurrentStartLocation()?.verseLocation
                val openLocation: otEPubWordLocation? = otWebTextView.GetInitialDocumentOpenLocation(bookSet.otDocument, curWebView)?.wordLocation
                val mostRecentComponentLocation = componentStore?.loadWordLocation(openLocation)
                //If most recently opened word location is on same verse number as currently opened chapter in the webView of chapter reader
                //then this represents the most likely book set
                if (mostRecentComponentLocation?.verseLocation?.verse == curLocationInWebView?.verse && mostRecentComponentLocation != null) {
                    val lib = LibraryItemsCache
                    recentLocationResourceOverride = lib.getLibraryItemAsResource(mostRecentComponentLocation.productId) ?: lib.createResourceFromProductIdAndAddToCache(mostRecentComponentLocation.productId)
                    foundRecentComponent = true
                }
            }



            val volumesData = LibraryBookSetVolumesData(bookSet.productId, if (foundRecentComponent) recentLocationResourceOverride else recentLocationResource, foundRecentComponent)

            //Get volumes
            val tab = _currentBookSetTab.value
            // A null tab uses defaultScreenFilter.
            val filter: (Resource2) -> Boolean = when (tab){
                BookSetMainScreenRoutes.CloudScreen -> cloudScreenFilter
                BookSetMainScreenRoutes.DeviceScreen -> deviceScreenFilter
                BookSetMainScreenRoutes.UpgradesScreen -> upgradesScreenFilter
                else -> defaultScreenFilter
            }
            // Components with no cached resource are created from their document. A component with
            // no document is added as a bare product only on the Upgrades tab and only when it is
            // one of the set's valid upsells. Resources are added at their component order when
            // they pass the tab's filter.
            bookSet.bookSetComponents.forEach { productId ->
                val lib = LibraryItemsCache
                var componentResource = lib.getLibraryItemAsResource(productId)

                if (componentResource == null){
                    val doc = otLibrary.getInstance().getDocument(productId)
                    if (doc != null){
                        componentResource = lib.createResourceFromProductIdAndAddToCache(doc.GetObjectId())
                    } else if (tab === BookSetMainScreenRoutes.UpgradesScreen && bookSet.validUpsells.value.contains(productId)){
                        val component = bookSet.otBookSet.getComponent(productId)
                        val order = component.getInt64AtColumnNamed("component_order")
                        val productId = component.getInt64AtColumnNamed("component_product_id")
                        val volumeName = component.getStringAtColumnNamed("volume_name").ToPlatformString()
                        volumesData.addProduct(order, BookSetVolumeProduct(productId, volumeName))
                    }
                }

                if (componentResource != null && filter(componentResource)) volumesData.addResource(bookSet.otBookSet.getComponentOrder(productId).toLong(), componentResource)
            }

            _bookSetVolumesData.value = volumesData

            withContext(Dispatchers.Main){
                BookSetLoadingReset(this@LibraryViewModel)()
            }
        }

    }

    /**
     * Shows every volume of the set.
     */
    private val cloudScreenFilter: (Resource2) -> Boolean = RefreshBookSetResourceFilter

    /**
     * Shows the downloaded volumes.
     */
    private val deviceScreenFilter : (Resource2) -> Boolean = DownloadedResourceFilter

    /**
     * Shows no resources: the upgrades tab lists only the upsell products added directly.
     */
    private val upgradesScreenFilter : (Resource2) -> Boolean = ResourceFilterAlwaysFalse

    /**
     * Used when no book set tab is selected.
     */
    private val defaultScreenFilter : (Resource2) -> Boolean = IsResourceNotNull

    fun refreshLibraryMainScreenDisplay(){
        // Rebuilds the main list with the current filter and sort.
        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
    }

    fun refreshManageAudioStorageData(productId: Long){
        // ManageAudioStorageRefresh runs on IO with the product id and this view model.
        _manageAudioStorageLoading.value = true
        viewModelScope.launch (Dispatchers.IO){
            ManageAudioStorageRefresh(productId, this@LibraryViewModel)()
        }
    }

    /**
     * Reading the property also clears the flag, so onCleared will no longer post the toggle
     * event.
     */
    val isOLTCurrentLibraryPopup: Boolean
        /**
         * Reports once, after toggleTabletViewMode was called, whether the library is now in popup mode.
         */
        get() {
            if (sendToggleTabletViewModeEvent) {
                sendToggleTabletViewModeEvent = false
                return libraryViewMode.value == LibraryViewModeEnum.POPUP
            }
            return false
        }

    fun refreshOffloadResourcesData() {
        // Each raw document is resolved to a cached or newly created library item, and unresolved
        // ones are dropped. The result is handed to OffloadStorageUpdate on Main.
        _offloadStorageDataLoading.value = true

        viewModelScope.launch(Dispatchers.IO) {
            val storageData = LibraryRepo.fetchRawLibraryOffloadStorageData(getApplication())

            // Resolve each document to a library item, creating and caching it if needed
            val documents: MutableList<ILibraryItem> = ArrayList<ILibraryItem>()
            for (product in storageData.documents) {
                var libraryItem = LibraryItemsCache.getLibraryItem(product.GetObjectId())
                if (libraryItem == null) {
                    libraryItem = LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(product.GetObjectId())
                }
                if (libraryItem != null) {
                    documents.add(libraryItem)
                }
            }
            val offloadStorageData: LibraryOffloadStorageData = LibraryOffloadStorageData(
                documents,
                storageData.resourceSizeMap,
                storageData.expiredResourcesSize
            )

            withContext(Dispatchers.Main) {
                OffloadStorageUpdate(this@LibraryViewModel, offloadStorageData)()
            }
        }
    }

    fun refreshRecommendedData() {
        // The loading flag is cleared and the map replaced inside the callback, in feed order
        // keyed by product id. A later duplicate id overwrites the earlier entry's value.
        _loadingRecommendedElements.value = true
        RecommendedRepo.loadRecommendedElements2 { recommended: List<RecommendedElement2> ->
            val convertedList = LinkedHashMap<Long, RecommendedElement2>()
            for (element in recommended) {
                convertedList.put(element.productId, element)
            }
            _loadingRecommendedElements.value = false
            _recommendedElements.value = convertedList
        }
    }

    /**
     * Update data for settings screen.
     */
    fun refreshSettingsScreenData() {
        // Starts both refreshes; each runs in its own coroutine with its own loading flag.
        refreshStorageOverviewData()
        refreshUnhideScreenData()
    }

    fun refreshStorageOverviewData() {
        // Storage data is fetched on IO and handed to StorageOverviewUpdate on Main.
        _storageOverviewLoading.value = true

        viewModelScope.launch(Dispatchers.IO) {
            val storageData = LibraryRepo.fetchLibraryStorageData(getApplication())

            withContext(Dispatchers.Main) {
                StorageOverviewUpdate(this@LibraryViewModel, storageData)()
            }
        }
    }

    fun refreshUnhideScreenData() {
        _unhideScreenLoading.value = true

        viewModelScope.launch(Dispatchers.IO) {
            // The hidden items are published from the IO coroutine, and the loading flag is reset
            // on Main.
            _hiddenLibraryItems.value = LibraryHiddenItemsRepo.getAllHiddenLibraryItems(getApplication()).toMutableList()

            withContext(Dispatchers.Main) {
                UnhideScreenLoadingReset(this@LibraryViewModel)()
            }
        }
    }

    /**
     * Only records the new favorite index. The change is committed when editing ends in
     * toggleEditFavorites.
     */
    fun reorderFavoritesItem(libraryItem: ILibraryItem, toIndex: Long) {
        FavoritesEditCacheManager.reorderDocumentFavoriteIndex(
            libraryItem.otDocument, toIndex
        )
    }

    fun setFilterExpanded(expand: Boolean) {
        _filterExpanded.value = expand
    }

    fun setSortExpanded(expand: Boolean) {
        _sortExpanded.value = expand
    }

    /**
     * Uses the same sort ids as the analytics names. Any other id, including 2, gives the
     * "unknown" label.
     */
    fun sortValueToString(sort: Int): String {
        val resources = getApplication<Application>().resources

        when (sort) {
            0 -> return resources.getString(R.string.title)
            1 -> return resources.getString(R.string.library_author)
            3 -> return resources.getString(R.string.library_recents)
        }
        return resources.getString(R.string.unknown)
    }

    fun toggleAutoDownloadDocsPreference() {
        _autoDownloadDocs.value = !_autoDownloadDocs.value
        LibraryPreferences.AUTO_DOWNLOAD.setBoolean.invoke(getApplication(), _autoDownloadDocs.value)

        // The new value is stored first. Enabling refreshes the download state; disabling cancels
        // every item in the download queue.
        if (_autoDownloadDocs.value) {
            otLibrary.getInstance().refreshDownloadState()
        } else {
            // Queued documents are cast to BookProduct and cancelled by their primary product id.
            val autoDownloadItems = DownloadManager2.getInstance().getQueuedDocuments()
            for (i in autoDownloadItems.items as List<BookProduct>) {
                DownloadManager2.getInstance().cancelDownload(i.primaryProductId)
            }
        }
        AnalyticsDelegate.logEvent(
            "library_settings",
            "toggle_auto_downloads",
            AnalyticsParam("enabled", _autoDownloadDocs.value)
        )
    }

    fun toggleAutoDownloadOverCellDataPreference() {
        _autoDownloadDocsOverCellData.value = !_autoDownloadDocsOverCellData.value
        LibraryPreferences.AUTO_DOWNLOAD_OVER_CELL_DATA.setBoolean.invoke(
            getApplication(),
            _autoDownloadDocsOverCellData.value
        )
    }

    /**
     * Entering edit mode shows the edit-favorites filter. Leaving commits the pending changes,
     * shows the favorites filter and posts FavoritesEdited. Both rebuilds use sort 0, and
     * _curFilter is not changed.
     */
    fun toggleEditFavorites() {
        _isEditingFavorites.value = !_isEditingFavorites.value

        if (!_isEditingFavorites.value) {
            FavoritesEditCacheManager.commitFavoritesEditChanges()

            updateDisplayDocumentsWorkerThreadWrapper(LibraryFilter.withFavorites(getApplication()))

            val eventBus = LibraryEventBus.getDefault()
            if (eventBus != null) eventBus.post(FavoritesEdited())
        } else {
            updateDisplayDocumentsWorkerThreadWrapper(LibraryFilter.withEditFavorites(getApplication()))
        }
    }

    fun toggleFurthestLocationPopupEnabledPreference() {
        _furthestLocationPopupEnabled.value = !_furthestLocationPopupEnabled.value
        LibraryPreferences.FURTHEST_LOCATION_POPUP.setBoolean.invoke(
            getApplication(),
            _furthestLocationPopupEnabled.value
        )
    }

    fun toggleGridView() {
        _isGridView.value = !_isGridView.value
        LibraryPreferences.LIBRARY_IS_GRID.setBoolean.invoke(getApplication(), isGridView.value)
        AnalyticsDelegate.logEvent("library", "switch_display_mode")
    }

    /**
     * The flag is flipped before it is recorded. Outside edit mode the change is committed at
     * once; during editing it waits for toggleEditFavorites.
     */
    fun toggleItemAsFavorite(libraryItem: ILibraryItem) {
        libraryItem.isFavorite = !libraryItem.isFavorite
        FavoritesEditCacheManager.changeDocumentFavoriteStatus(
            libraryItem.otDocument,
            libraryItem.isFavorite
        )

        if (!_isEditingFavorites.value) {
            FavoritesEditCacheManager.commitFavoritesEditChanges()
        }
    }

    fun toggleShowExpiredSubscriptionDocsPreference() {
        _showExpiredSubscriptionDocs.value = !_showExpiredSubscriptionDocs.value
        LibraryPreferences.SHOW_EXPIRED_SUBSCRIPTION_DOCUMENTS.setBoolean(
            getApplication(),
            _showExpiredSubscriptionDocs.value
        )
        AnalyticsDelegate.logEvent(
            "library_settings",
            "toggle_show_expired_content",
            AnalyticsParam("enabled", _showExpiredSubscriptionDocs.value)
        )
    }

    fun toggleStoreSearchPreference() {
        _storeSearchEnabled.value = !_storeSearchEnabled.value
        LibraryPreferences.SHOW_STORE_SEARCH_RESULTS.setBoolean.invoke(
            getApplication(),
            _storeSearchEnabled.value
        )
    }

    /**
     * POPUP and FULLSCREEN swap, and any other mode is stored unchanged. The stored ordinal, the
     * event flag and the close callback hand the new mode to onCleared and the next view model.
     */
    fun toggleTabletViewMode() {
        var mode = _libraryViewMode.value // Defaults to the current mode.
        when (_libraryViewMode.value) {
            LibraryViewModeEnum.POPUP -> mode = LibraryViewModeEnum.FULLSCREEN
            LibraryViewModeEnum.FULLSCREEN -> mode = LibraryViewModeEnum.POPUP
            else -> {}
        }

        if (_libraryViewMode.value == mode) {
            AnalyticsDelegate.logEvent("library", "toggle_fullscreen")
        }

        LibraryPreferences.LIBRARY_VIEW_MODE.setInt(getApplication(), mode.ordinal)
        sendToggleTabletViewModeEvent = true
        closeLibraryCallback()
    }

    fun toggleUseCellForAudioDownloadsPreference() {
        _useCellForAudioDownloads.value = !_useCellForAudioDownloads.value
        LibraryPreferences.USE_CELL_FOR_AUDIO_DOWNLOADS.setBoolean.invoke(
            getApplication(),
            _useCellForAudioDownloads.value
        )
    }

    fun updateBookSetSearchText(searchText: String) {
        // Setting the value triggers the book set search collector started in init.
        bookSetSearchStringFlow.value = searchText
    }

    fun updateSearchText(searchText: String) {
        // Setting the value triggers the library search collector started in init.
        searchStringFlow.value = searchText
    }
}
