package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.libraryRepo.LibraryCoreNotificationListener
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.LibrarySubscriptionTutorial
import quabevio.melvovio.fragments.library.libraryRepo.UpsellsManager
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.DeviceStorage
import quabevio.melvovio.fragments.library.models.LibraryBookSetVolumesData
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.LibraryOffloadStorageData
import quabevio.melvovio.fragments.library.models.LibraryScrubberData
import quabevio.melvovio.fragments.library.models.LibraryStorage
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.ManageAudioData
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import quabevio.melvovio.iap.events.EventBusIap
import core.otFoundation.analytics.AnalyticsParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class LibraryViewModel(
    context: Application,
    closeLibraryCallback: () -> Unit
) : AndroidViewModel(context), AudioProgressListener.Callback, LifecycleObserver {
    private val context = context
    val closeLibraryCallback = closeLibraryCallback

    private val mainTextEngine = 0x01
     val splitTextEngine = 0x02

    /**
     * True only when the saved main tab is the Device tab. It is read once, at construction.
     */
    private var showOnlyDownloaded =
        LibraryPreferences.LIBRARY_TAB.getInt(getApplication()) == LibraryMainScreenRoutes.DeviceScreen.tabIndex

    /**
     * 60 × 60 × 24 × 30 = 2,592,000, which is thirty days when counted in seconds.
     */
    private val bookSetUpgradeScreenExpiration = 60 * 60 * 24 * 30

    /**
     * An unchecked cast, covered by the UNCHECKED_CAST suppression on the class. The map is keyed
     * by book-set id and holds a tab index.
     */
    private val _bookSetLastTabs =
        LibraryPreferences.LIBRARY_BOOK_SET_LAST_TAB_MAP.getMap(context) as HashMap<Long, Int>

    //settings
    private val _autoDownloadDocs = mutableStateOf(
        LibraryPreferences.AUTO_DOWNLOAD.getBoolean(
            getApplication()
        )
    )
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
    val storeSearchEnabled: State<Boolean> = _storeSearchEnabled

    //core special values
    private val _loadingLibraryData = mutableStateOf(false)
    val loadingLibraryData: State<Boolean> = _loadingLibraryData

    val libraryItemsToDisplay: StateFlow<List<ILibraryItem>> = LibraryItemsCache.displayLibraryItems

    /**
     * bookSetId -1 with null volumes marks that no book set's volumes are loaded.
     */
    private val _bookSetVolumesData = MutableStateFlow(
        LibraryBookSetVolumesData(
            bookSetId = -1,
            bookSetVolumes = null,
            isLoading = false
        )
    )
    val bookSetVolumesData: StateFlow<LibraryBookSetVolumesData> = _bookSetVolumesData

    val _currentDisplayBookSet = MutableStateFlow(null as BookSet?)
    val currentDisplayBookSet: StateFlow<BookSet?> = _currentDisplayBookSet
    val _loadingBookSetVolumeData = mutableStateOf(false)
    val loadingBookSetVolumeData: State<Boolean> = _loadingBookSetVolumeData


    private val _recommendedElements = MutableStateFlow(
        LinkedHashMap<Long, RecommendedElement2>()

    )
    /**
     * LinkedHashMap keeps the recommended elements in insertion order.
     */
    final val recommendedElements: StateFlow<LinkedHashMap<Long, RecommendedElement2>> = _recommendedElements

    val libraryItemUpdates: StateFlow<List<ILibraryItem>> = LibraryItemsCache.updateLibraryItems

    val _availableFilters = mutableStateOf(listOf<LibraryFilter>())
    val availableFilters: State<List<LibraryFilter>> = _availableFilters
    private val _filterCounts = mutableStateOf(mapOf<Long, Int>())
    val filterCounts: State<Map<Long, Int>> = _filterCounts
    val _availableSorts = mutableStateOf(LinkedHashMap<Int, String>())
    val availableSorts: State<LinkedHashMap<Int, String>> = _availableSorts

    val _deviceStorage = MutableStateFlow(null as DeviceStorage?)
    val deviceStorage: StateFlow<DeviceStorage?> = _deviceStorage

    val _libraryStorage = MutableStateFlow(null as LibraryStorage?)
    val libraryStorage: StateFlow<LibraryStorage?> = _libraryStorage

    val _offloadStorageData = MutableStateFlow(null as LibraryOffloadStorageData?)
    val offloadStorageData: StateFlow<LibraryOffloadStorageData?> = _offloadStorageData

    val _hiddenLibraryItems = MutableStateFlow(mutableListOf<ILibraryItem>())
    val hiddenLibraryItems: StateFlow<List<ILibraryItem>> = _hiddenLibraryItems

    val _manageAudioStorageData  = MutableStateFlow(null as ManageAudioData?)
    val manageAudioStorageData: StateFlow<ManageAudioData?> = _manageAudioStorageData

    //vm settings
    private val _libraryViewMode = mutableStateOf(
        LibraryViewModeEnum.values()[LibraryPreferences.LIBRARY_VIEW_MODE.getInt(getApplication())]
    )
    val libraryViewMode: State<LibraryViewModeEnum> = _libraryViewMode

    private val allowTabletViewToggle = LibraryPreferences.LIBRARY_TABLET_ALLOW_VIEW_MODE_TOGGLE.getBoolean(getApplication())

    /**
     * Reads libraryViewMode, so this field must stay declared after _libraryViewMode. FULLSCREEN
     * mode suppresses the tutorial even when the preference asks for it.
     */
    private val _showLibraryFirstRunTutorial = mutableStateOf(
       LibraryPreferences.LIBRARY_SHOW_FIRST_RUN_TUTORIAL.getBoolean(getApplication())
               && libraryViewMode.value != LibraryViewModeEnum.FULLSCREEN
    )

    val showLibraryFirstRunTutorial: State<Boolean> = _showLibraryFirstRunTutorial

   private val _libraryFirstRunTutorialFilterSize = mutableStateOf<Size?>(null)

    val libraryFirstRunTutorialFilterSize: State<Size?> = _libraryFirstRunTutorialFilterSize

    private val _libraryFirstRunTutorialFilterOffset =  mutableStateOf<Offset?>(null)
    val libraryFirstRunTutorialFilterOffset: State<Offset?> = _libraryFirstRunTutorialFilterOffset

    /**
     * The saved tab preference is used as an index into tabScreens, so it must be a valid position
     * in that list.
     */
    private val _currentLibraryTab = mutableStateOf(
        LibraryMainScreenRoutes.tabScreens[LibraryPreferences.LIBRARY_TAB.getInt(getApplication())]
    )
    val currentLibraryTab: State<LibraryMainScreenRoutes> = _currentLibraryTab
    private val _currentBookSetTab = mutableStateOf(null as BookSetMainScreenRoutes?)
    val currentBookSetTab = _currentBookSetTab

    val _bookSetTabsAvailable = MutableStateFlow(listOf<BookSetMainScreenRoutes>())
    val bookSetTabsAvailable = _bookSetTabsAvailable

    private val _isGridView = mutableStateOf(LibraryPreferences.LIBRARY_IS_GRID.getBoolean(getApplication()))
    val isGridView = _isGridView

    /**
     * Read from preferences once, at construction. Unlike _curFilterObjId, it cannot be
     * reassigned.
     */
    val _curFilterType =
        LibraryFilterType.getEnumFromOrdinal(LibraryPreferences.LIBRARY_FILTER.getInt(getApplication()))
    val curFilterType get() = _curFilterType

    var _curFilterObjId = LibraryPreferences.LIBRARY_FILTER_CATEGORY.getLong(getApplication())
    val curFilterObjId get() = _curFilterObjId

    private val _curFilter = mutableStateOf(
        LibraryFilter.withAllBooks(getApplication())
    )
    val curFilter = _curFilter

    private val _curSort = mutableStateOf(
        LibraryPreferences.LIBRARY_SORT.getInt(context)
    )
    val curSort = _curSort

    private val _filterExpanded = mutableStateOf(false)
    val filterExpanded = _filterExpanded

    private val _sortExpanded = mutableStateOf(false)
    val sortExpanded = _sortExpanded

    /**
     * Depends on _currentLibraryTab being initialized above. Filter, sort and search show on every
     * tab except Recommended.
     */
    private val _showFilterSortAndSearch = mutableStateOf(
       _currentLibraryTab.value.tabIndex != LibraryMainScreenRoutes.RecommendedScreen.tabIndex
    )
    val showFilterSortAndSearch = _showFilterSortAndSearch

    private val _loadingRecommendedElements = MutableStateFlow(false)
    val loadingRecommendedElements = _loadingRecommendedElements.asStateFlow()

    private val _isEditingFavorites = mutableStateOf(false)
    val isEditingFavorites = _isEditingFavorites

    private val _scrubberData = mutableStateOf(LibraryScrubberData())
    val scrubberData = _scrubberData

    //search
    val searchStringFlow = MutableStateFlow("")
    val bookSetSearchStringFlow = MutableStateFlow("")


    val _librarySearchContent = MutableStateFlow(listOf<ILibraryItem>())
    val librarySearchContent = _librarySearchContent.asStateFlow()

    private val _storeSearchContent = MutableStateFlow(listOf<ILibraryItem>())
    val storeSearchContent = _storeSearchContent.asStateFlow()

    /**
     * Same empty marker as _bookSetVolumesData: id -1 and null volumes.
     */
    private val _bookSetSearchContent = MutableStateFlow(
        LibraryBookSetVolumesData(
            bookSetId = -1,
            bookSetVolumes = null,
            isLoading = false
        )
    )
    val bookSetSearchContent = _bookSetSearchContent.asStateFlow()

    private val _updatesBadged = MutableStateFlow(false)
    val updatesBadged = _updatesBadged

    val upsellItemData = UpsellsManager.allUpsellItemData

    private val _currentlyDownloadingLibraryItem = MutableStateFlow(null as ILibraryItem?)
    val currentlyDownloadingLibraryItem = _currentlyDownloadingLibraryItem
    private val _currentSessionDownloadIndex = mutableStateOf(0)
    val currentSessionDownloadIndex = _currentSessionDownloadIndex

    private val _currentSessionDownloadCount = mutableStateOf(0)
    val currentSessionDownloadCount = _currentSessionDownloadCount

    private val _lastDownloadedLibraryItem = MutableStateFlow(null as ILibraryItem?)
    val lastDownloadedLibraryItem = _lastDownloadedLibraryItem

    private val _failedLibraryItemDownloads = MutableStateFlow(listOf<ILibraryItem>())
    val failedLibraryItemDownloads = _failedLibraryItemDownloads
    private val _restoreResourceTutorialsToShow = mutableStateOf( LibraryPreferences.LIBRARY_SHOW_RESTORE_RESOURCE_TUTORIAL.getInt(getApplication()))
    val restoreResourceTutorialsToShow = _restoreResourceTutorialsToShow

    private val _storageOverviewLoading = mutableStateOf( false)
    val storageOverviewLoading = _storageOverviewLoading

    private val _offloadStorageDataLoading = mutableStateOf( false)
    val offloadStorageDataLoading = _offloadStorageDataLoading

    private val _unhideScreenLoading = mutableStateOf( false)
    val unhideScreenLoading = _unhideScreenLoading

   private val _manageAudioStorageLoading = mutableStateOf(false)
   val manageAudioStorageLoading = _manageAudioStorageLoading

   val _subscriptionTutorialEvent = mutableStateOf(LibrarySubscriptionTutorial.event)
   val subscriptionTutorialEvent = _subscriptionTutorialEvent

   val _shouldShowSubscriptionTutorial  = mutableStateOf(LibrarySubscriptionTutorial.showSubscriptionTutorial)
   val shouldShowSubscriptionTutorial  = _shouldShowSubscriptionTutorial


   /**
    * Declared after the state fields its callbacks update. It receives viewModelScope and
    * Dispatchers.IO, and starts listening only when registerForNotifications is called in init.
    */
   val libraryCoreNotificationListener = LibraryCoreNotificationListener(
       onLibraryItemRefresh = ::onLibraryItemRefresh,
       onLibraryItemProgress = ::onLibraryItemProgress,
       onLibraryItemFinished = ::onLibraryItemFinished,
       onLibraryItemFailed = ::onLibraryItemFailed,
       onInstallQueueStatus = ::onInstallQueueStatus,
       onInstallQueueError = ::onInstallQueueError,
       onRegisterLibrary = ::onLibraryRegister,
       onNewInstallationFound = ::onNewLibraryBookFound,
       onVolumeDeleted = ::onVolumeDeleted,
       this.viewModelScope, Dispatchers.IO)

   val audioProgressListener = AudioProgressListener(this)

    /**
     * Each search watcher runs in its own IO coroutine, so one cannot hold up the other or the
     * registrations below.
     */
    init {
        //on create
        viewModelScope.launch(Dispatchers.IO) {
            onSearchTextChanged()
        }
        viewModelScope.launch(Dispatchers.IO) {
            onBookSetSearchTextChanged()
        }
        libraryCoreNotificationListener.registerForNotifications()
        audioProgressListener.register()
        EventBusIap.getDefault().register(this)
        // If curSort has no key in availableSorts, the logged sort value is the string "null",
        // because get returns null and toString turns it into that text.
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
        // The paywalled path opens the collection screen without loading or downloading anything.
        if(shouldShowPaywalledCollection) {
            navigateToPaywalledCollection()
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                // With no resources on hand, the set is downloaded first and then looked up again
                // by id before the screen opens. Each path clears onLoading, including the
                // download and lookup failure callbacks, so the loading indicator does not stay
                // on.
                if (bookSet.resourceGroup?.resources.isNullOrEmpty()) {
                    onLoading(true)
                    BookSetService.downloadBookSet(bookSet.id, BookSetService.libraryBookSetVolumesDownloadCallback({}, {
                        onLoading(false)
                    }, {
                        viewModelScope.launch(Dispatchers.IO) {
                            BookSetService.getBookSetById(bookSetId = bookSet.id, privateBook = false, {}, {}, {
                                if (it != null) {
                                    var bookSet = it
                                    // Matches the privateBook = false lookup above.
                                    bookSet.setPrivate(false)
                                    // The resource group is materialized only when it exists in
                                    // write mode.
                                    if (bookSet.getResourceGroup(IDatabase.MODE_WRITE) != null) {
                                        UserLibrary.materializeResourceGroup(
                                            bookSet.getResourceGroup(IDatabase.MODE_WRITE)
                                        )
                                    }
                                    // The display book set must be set before updateBookSetTabs,
                                    // which reads _currentDisplayBookSet. The tabs must be rebuilt
                                    // before navigate reads _currentBookSetTab.
                                    _currentDisplayBookSet.value = bookSet
                                    updateBookSetTabs()
                                    // Falls back to tab index 0 when no book-set tab has been
                                    // chosen.
                                    navigate(_currentBookSetTab.value?.tabIndex ?: 0, bookSet.id)
                                }
                                onLoading(false)
                            }, {onLoading(false)})
                       }
                    }))
                } else {
                    _currentDisplayBookSet.value = bookSet
                    updateBookSetTabs()
                    // This branch runs on Dispatchers.IO, so the navigate call is switched to the
                    // main thread.
                    withContext(Dispatchers.Main) {
                        navigate(_currentBookSetTab.value?.tabIndex ?: 0, bookSet.id)
                    }
                }
            }
        }
    }

    /**
     * Returns null when no book set is displayed. A bundle book set gets tabs in the fixed order
     * Text, Audio, Media, Create. A user-created set with no resources gets at most Create. Any
     * other set returns an empty list and leaves _bookSetTabsAvailable unchanged.
     */
    suspend fun updateBookSetTabs() : MutableList<BookSetMainScreenRoutes>? {
        _currentDisplayBookSet.value?.run {
            val newTabs = mutableListOf<BookSetMainScreenRoutes>()
            if(bundleResourceId > 0) {
                withContext(Dispatchers.IO) {
                    // Passes 1 when any resource is already downloaded or downloading, otherwise
                    // 0, as the first argument of the resource filter.
                    val searchFor = if(resourceGroup.resources.any{it.isDownloaded() || it.isBeingDownloaded()}) {
                        1
                    } else {
                        0
                    }
                    val resourcesFilter = getFilter_ResourcesByMaterializedResourceGroupWithAvailable(
                        searchFor,
                        resourceGroup.android_id
                    )

                    val sorter = getSorter_ResourceSort(IResource.COLUMN_RESOURCE_SORT_DATE)

                    val resources =
                        Database.getInstance(IDatabase.MODE_READ).getResources(
                            resourceGroup,
                            resourcesFilter,
                            sorter,
                            IResource.RESOURCE_SORT_DIRECTION_DESC
                        )


                    // A missing current text counts as size zero, so the Text tab is added only
                    // when there is at least one entry.
                    if ((getCurrentTextFromTextObjectId(bundleResourceId)?.size() ?: 0) > 0) {
                        newTabs.add(BookSetMainScreenRoutes.TextScreen)
                    }
                    // A null resource list adds neither the Audio tab nor the Media tab.
                    if (resources?.any { it.hasOption8() } ?: false) {
                        newTabs.add(BookSetMainScreenRoutes.AudioScreen)
                    }
                    if (resources?.any { it.hasOption4() } ?: false) {
                        newTabs.add(BookSetMainScreenRoutes.MediaScreen)
                    }

                    // Book sets of type 1 never get a Create tab, in either branch.
                    if (type != 1) {
                        newTabs.add(BookSetMainScreenRoutes.CreateScreen)
                    }
                    _bookSetTabsAvailable.value = newTabs
                }
            } else if(userCreated == true && resourceGroup?.resources.isNullOrEmpty()) {
                if (type != 1) {
                    newTabs.add(BookSetMainScreenRoutes.CreateScreen)
                }
                _bookSetTabsAvailable.value = newTabs
            }
            return newTabs
        }
        return null
    }

    /**
     * A non-null bookSetId stores the tab in the per-book-set map. Otherwise the main tab goes to
     * the LIBRARY_TAB preference, which showOnlyDownloaded and _currentLibraryTab read at
     * construction.
     */
    fun saveLibraryTab(tab: LibraryMainScreenRoutes, bookSetId: Long?) {
        if(bookSetId != null) {
            _bookSetLastTabs[bookSetId] = tab.tabIndex
        } else {
            LibraryPreferences.LIBRARY_TAB.saveInt(getApplication(), tab.tabIndex)
        }
    }

    //listeners
    override fun onThemeUpdated() {

    }

    /**
     * The progress arguments are not used. Every callback just refreshes the library storage
     * snapshot.
     */
    override fun onAudioProgress(
        playbackProgress: Float,
        currentPlaybackPosition: Float,
        totalPlaybackDuration: Int
    ) {
        _libraryStorage.value = library.libraryStorage
    }
}
