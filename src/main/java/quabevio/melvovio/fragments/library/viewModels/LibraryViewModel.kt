package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.preference.PreferenceManager
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.libraryRepo.LibraryCoreNotificationListener
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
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
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.store.data.Product
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.LibraryProduct

/**
 * Screen state for the library is held here. Each private underscore MutableState or
 * MutableStateFlow is paired with a read-only State or StateFlow of the same name, so only this
 * class writes values. It also receives audio download progress as an
 * AudioProgressListener.Callback.
 */
class LibraryViewModel(application: Application) :
    AndroidViewModel(application),
    AudioProgressListener.Callback, LifecycleObserver {

    private val context: Application
    private val closeLibraryCallback: (() -> Unit)
    private val mainTextEngine: Int
    private val splitTextEngine: Int

    /**
     * Maps a book set's productId to the tabIndex of the tab last shown for it. The upgrades tab
     * is never written here.
     */
    private val _bookSetLastTabs: HashMap<Long, Int>


    private val _autoDownloadDocs: MutableState<Boolean>
    private val autoDownloadDocs: State<Boolean>
    private val _autoDownloadDocsOverCellData: MutableState<Boolean>
    private val autoDownloadDocsOverCellData: State<Boolean>
    private val _furthestLocationPopupEnabled: MutableState<Boolean>
    private val furthestLocationPopupEnabled: State<Boolean>
    private val _useCellForAudioDownloads: MutableState<Boolean>
    private val useCellForAudioDownloads: State<Boolean>
    private val _showExpiredSubscriptionDocs: MutableState<Boolean>
    private val showExpiredSubscriptionDocs: State<Boolean>
    private val _storeSearchEnabled: MutableState<Boolean>
    private val storeSearchEnabled: State<Boolean>

    /*Library tab data */
    private val _loadingLibraryData: MutableState<Boolean>
    private val loadingLibraryData: State<Boolean>
    private val libraryItemsToDisplay: StateFlow<List<ILibraryItem>>

    /*Collection/BookSet data */
    private val _bookSetVolumesData: MutableStateFlow<LibraryBookSetVolumesData>
    private val bookSetVolumesData: StateFlow<LibraryBookSetVolumesData>
    private val _currentDisplayBookSet: MutableStateFlow<BookSet>
    private val currentDisplayBookSet: StateFlow<BookSet>
    private val _loadingBookSetVolumeData: MutableState<Boolean>
    private val loadingBookSetVolumeData: State<Boolean>

    /*Recommended items data */
    private val _recommendedElements: MutableStateFlow<LinkedHashMap<Long, RecommendedElement2>>
    private val recommendedElements: StateFlow<LinkedHashMap<Long, RecommendedElement2>>

    /*Misc */
    private val libraryItemUpdates: StateFlow<List<ILibraryItem>>

    /*Filter data */
    private val _availableFilters: MutableState<List<LibraryFilter>>
    private val availableFilters: State<List<LibraryFilter>>
    private val _filterCounts: MutableState<Map<Long, Int>>
    private val filterCounts: State<Map<Long, Int>>

    /*Sort data */
    private val _availableSorts: MutableState<LinkedHashMap<Int, String>>
    private val availableSorts: State<LinkedHashMap<Int, String>>

    /*Storage data */
    private val _deviceStorage: MutableStateFlow<DeviceStorage>
    private val deviceStorage: StateFlow<DeviceStorage>
    private val _libraryStorage: MutableStateFlow<LibraryStorage>
    private val libraryStorage: StateFlow<LibraryStorage>
    private val _offloadStorageData: MutableStateFlow<LibraryOffloadStorageData>
    private val offloadStorageData: StateFlow<LibraryOffloadStorageData>
    private val _hiddenLibraryItems: MutableStateFlow<List<ILibraryItem>>
    private val hiddenLibraryItems: StateFlow<List<ILibraryItem>>
    /*Manage audio data */
    private val _manageAudioStorageData: MutableStateFlow<ManageAudioData>
    private val manageAudioStorageData: StateFlow<ManageAudioData>

    /*View Mode data */
    private val _libraryViewMode: MutableState<LibraryViewModeEnum>
    private val libraryViewMode: State<LibraryViewModeEnum>
    private val allowTabletViewToggle =
        false
    private var sendToggleTabletViewModeEvent = false
    private var showOnlyDownloaded = false

    /*First run tutorial data */
    private val _showLibraryFirstRunTutorial: MutableState<Boolean>
    private val showLibraryFirstRunTutorial: State<Boolean>
    private val _libraryFirstRunTutorialFilterSize: MutableState<Size>
    private val libraryFirstRunTutorialFilterSize: State<Size>
    private val _libraryFirstRunTutorialFilterOffset: MutableState<Offset>
    private val libraryFirstRunTutorialFilterOffset: State<Offset>

    /*Filter/Sort interaction */
    private val _currentLibraryTab: MutableState<LibraryMainScreenRoutes>
    private val currentLibraryTab: State<LibraryMainScreenRoutes>
    private val _currentBookSetTab: MutableState<BookSetMainScreenRoutes>
    private val currentBookSetTab: State<BookSetMainScreenRoutes>
    private val _bookSetTabsAvailable: MutableStateFlow<List<BookSetMainScreenRoutes>>
    private val bookSetTabsAvailable: StateFlow<List<BookSetMainScreenRoutes>>
    private val _isGridView: MutableState<Boolean>
    private val isGridView: State<Boolean>
    /**
     * This is lateinit, so reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _curFilterType: LibraryFilterType
    private var _curFilterObjId = -1L
    private val _curFilter: MutableState<LibraryFilter?>
    private val curFilter: State<LibraryFilter?>
    private val _curSort: MutableState<Int>
    private val curSort: State<Int>
    private val _filterExpanded: MutableState<Boolean>
    private val filterExpanded: State<Boolean>
    private val _sortExpanded: MutableState<Boolean>
    private val sortExpanded: State<Boolean>
    private val _showFilterSortAndSearch: MutableState<Boolean>
    private val showFilterSortAndSearch: State<Boolean>
    private val _loadingRecommendedElements: MutableStateFlow<Boolean>
    private val loadingRecommendedElements: StateFlow<Boolean>
    private val _isEditingFavorites: MutableState<Boolean>
    private val isEditingFavorites: State<Boolean>
    private val _scrubberData: MutableState<LibraryScrubberData>
    private val scrubberData: State<LibraryScrubberData>

    /*Search data */
    private val searchStringFlow: MutableStateFlow<String>
    private val bookSetSearchStringFlow: MutableStateFlow<String>
    private val _librarySearchContent: MutableStateFlow<List<ILibraryItem>>
    private val librarySearchContent: StateFlow<List<ILibraryItem>>
    private val _storeSearchContent: MutableStateFlow<List<Product>>
    private val storeSearchContent: StateFlow<List<Product>>
    private val _bookSetSearchContent: MutableStateFlow<LibraryBookSetVolumesData>
    private val bookSetSearchContent: StateFlow<LibraryBookSetVolumesData>

    private val _updatesBadged: MutableStateFlow<Boolean>
    private val updatesBadged: StateFlow<Boolean>

    /*Upsell item data */
    private val upsellItemData: StateFlow<Map<Long, UpsellItemData>>

    /*Download data */
    private val _currentlyDownloadingLibraryItem: MutableStateFlow<ILibraryItem?>
    private val currentlyDownloadingLibraryItem: StateFlow<ILibraryItem?>
    private val _currentSessionDownloadIndex: MutableState<Int>
    private val currentSessionDownloadIndex: State<Int>
    private val _currentSessionDownloadCount: MutableState<Int>
    private val currentSessionDownloadCount: State<Int>
    private val _lastDownloadedLibraryItem: MutableStateFlow<ILibraryItem?>
    private val lastDownloadedLibraryItem: StateFlow<ILibraryItem?>
    private val _failedLibraryItemDownloads: MutableStateFlow<List<ILibraryItem>>
    private val failedLibraryItemDownloads: StateFlow<List<ILibraryItem>>

    /* Restore resources data */
    private val _restoreResourceTutorialsToShow: MutableState<Int>
    private val restoreResourceTutorialsToShow: State<Int>

    /*Loading screen for storage screens */
    private val _storageOverviewLoading: MutableState<Boolean>
    private val storageOverviewLoading: State<Boolean>
    private val _offloadStorageDataLoading: MutableState<Boolean>
    private val offloadStorageDataLoading: State<Boolean>
    private val _unhideScreenLoading: MutableState<Boolean>
    private val unhideScreenLoading: State<Boolean>
    private val _manageAudioStorageLoading: MutableState<Boolean>
    private val manageAudioStorageLoading: State<Boolean>

    /*Subscription Promo data */
    private val _subscriptionTutorialEvent: MutableState<EventPostPurchaseEvent?>
    private val subscriptionTutorialEvent: State<EventPostPurchaseEvent?>
    private val _shouldShowSubscriptionTutorial: MutableState<Boolean>
    private val shouldShowSubscriptionTutorial: State<Boolean>

    private val bookSetUpgradeScreenExpiration = 0

    private val libraryCoreNotificationListener: LibraryCoreNotificationListener
    private lateinit var audioProgressListener: AudioProgressListener

    /**
     * A resource whose otDocument is null is not downloaded, and the callback gets false.
     */
    private fun downloadProduct(resource: Resource2, callback: (Boolean) -> Unit) {
        downloadProduct(resource.otDocument, callback)
    }

    private var alreadyCheckedForUpdates = false
    private var alreadyMarkRecommendedAsSeen = false

    /**
     * The callback gets true only when a download was started. If audio is held back by the
     * network rule, or the document fails the checks, it gets false.
     */
    private fun downloadProduct(doc: LibraryProduct?, callback: (Boolean) -> Unit) {
        // A favorite is downloaded again even when it is already on the device
        val existingFavorite = doc?.isFavorite ?: false

        // Nothing starts, and notifications are not refreshed, when the document is null, fails
        // canOpenOrDownload, or is already downloaded and not a favorite.
        if (doc != null && canOpenOrDownload(doc) && (!LibraryRepo.isDownloaded(doc) || existingFavorite)) {
            // document type 2 is audio
            if (doc.documentType == 2) {
                val useCellForAudioDownloadsPrefName =
                    context.resources.getString(R.string.use_cell_for_audio_downloads)

                val useCellForAudioDownloads =
                    PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(useCellForAudioDownloadsPrefName, false)

                // Audio goes over cell data only with the user's opt-in. Otherwise a wifi
                // connection is required.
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
            // This runs whenever the checks passed, even if an audio download was refused for lack
            // of wifi.
            updateDownloadsNotifications()
        } else {
            callback(false)
        }
    }

    /**
     * A null id, or an id with no cached item, leaves every count unchanged.
     */
    private fun recountCollectionComponentsDownloaded(collectionId: Long?) {
        collectionId?.let { cId ->
            LibraryItemsCache.getLibraryItem(cId)?.let { collection ->
                recountCollectionComponentsDownloaded(collection)
            }
        }
    }

    fun onBookSetScreenTabSwitched(
        bookSetId: Long,
        bookSetScreenRoute: BookSetMainScreenRoutes
    ) {
        // When the id is not cached as a book set, a collection is built from the product id and
        // cached. If that is not a BookSet either, the tab switch is dropped silently.
        val bookSet =
            LibraryItemsCache.getLibraryItemAsBookSet(bookSetId)
                ?: (LibraryItemsCache.createCollectionFromProductIdAndAddToCache(bookSetId)
                    as? BookSet) ?: return
        onBookSetScreenTabSwitched(bookSet, bookSetScreenRoute)
    }

    /**
     * Only BookSet and StudyBible items are recounted. Other item types are ignored.
     */
    private fun recountCollectionComponentsDownloaded(collectionItem: ILibraryItem) {

        if (collectionItem is BookSet) {
            collectionItem.recountVolumes()

            // The book set screen's display data is rebuilt only while the device tab is showing.
            // Other tabs pick up the new counts on the next tab switch, which refreshes them.
            if (_currentBookSetTab.value == BookSetMainScreenRoutes.DeviceScreen) {
                refreshBookSetScreenDisplayData(collectionItem)
            }
        } else if (collectionItem is StudyBible) {
            collectionItem.recheckDownloadedComponents()
        }
    }

    fun onBookSetScreenTabSwitched(
        bookSet: BookSet,
        bookSetScreenRoute: BookSetMainScreenRoutes
    ) {
        // The upgrades tab is not remembered as the book set's last tab
        if (bookSetScreenRoute.tabIndex != BookSetMainScreenRoutes.UpgradesScreen.tabIndex)
            // Overwrites any tab stored earlier for this book set.
            _bookSetLastTabs[bookSet.productId] = bookSetScreenRoute.tabIndex
        _currentBookSetTab.value = bookSetScreenRoute
        refreshBookSetScreenDisplayData(bookSet)
    }

    /**
     * Unlike the callback override below, this creates and caches an item when the product id is
     * not cached yet.
     */
    private fun updateDownloadProgress(
        productId: Long,
        progressPercent: Int
    ) {
        var libraryItem = LibraryItemsCache.getLibraryItem(productId)
        if (libraryItem == null)
            libraryItem =
                LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)

        libraryItem?.currentlyDownloading = true
        // Float division turns the percent into a 0 to 1 fraction, so 45 becomes 0.45f. Integer
        // division would give 0.
        libraryItem?.downloadProgress = progressPercent / 100f
        // When the item could neither be found nor created, observers receive null here.
        _currentlyDownloadingLibraryItem.value = libraryItem
    }

    /**
     * This changes only items already cached as resources and never creates one. Unknown product
     * ids are ignored.
     */
    override fun updateDownloadProgress(
        productId: Long,
        percentProgress: Int,
        isCanceled: Boolean
    ) {
        val libraryItemAsResource = LibraryItemsCache.getLibraryItemAsResource(productId)
        // A cancel clears the downloading flag, but the progress below is still stored.
        libraryItemAsResource?.currentlyDownloading =
            !isCanceled
        libraryItemAsResource?.downloadProgress =
            percentProgress / 100f
    }

}
