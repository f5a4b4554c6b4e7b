package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.events.FavoritesEdited
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.libraryRepo.FavoritesEditCacheManager
import quabevio.melvovio.fragments.library.libraryRepo.LibraryHiddenItemsRepo
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.RecommendedRepo
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryOffloadStorageData
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.DownloadManager2

class LibraryViewModel(application: Application) : AndroidViewModel(application), AudioProgressListener.Callback, LifecycleObserver {
    private val _autoDownloadDocs: MutableState<Boolean>
    private val _autoDownloadDocsOverCellData: MutableState<Boolean>
    private val _furthestLocationPopupEnabled: MutableState<Boolean>
    private val _useCellForAudioDownloads: MutableState<Boolean>
    private val _showExpiredSubscriptionDocs: MutableState<Boolean>
    private val _storeSearchEnabled: MutableState<Boolean>
    private val _recommendedElements = MutableStateFlow(LinkedHashMap<Long, RecommendedElement2?>())
    private val _hiddenLibraryItems = MutableStateFlow<List<ILibraryItem>?>(null)
    private val _libraryViewMode: MutableState<LibraryViewModeEnum>
    private val _isGridView: MutableState<Boolean>
    val isGridView: State<Boolean>

    private val _filterExpanded: MutableState<Boolean>
    private val _sortExpanded: MutableState<Boolean>

    private val _loadingRecommendedElements = MutableStateFlow(false)

    private val _isEditingFavorites: MutableState<Boolean>

    private var sendToggleTabletViewModeEvent = false

    private val searchStringFlow: MutableStateFlow<String?>
    val bookSetSearchStringFlow: MutableStateFlow<String?>

    private val _storageOverviewLoading: MutableState<Boolean>
    private val _offloadStorageDataLoading: MutableState<Boolean>
    private val _unhideScreenLoading: MutableState<Boolean>

    // Closes the library; invoked after the tablet view mode is toggled.
    val closeLibraryCallback: () -> Unit

    val isOLTCurrentLibraryPopup: Boolean
        /**
         * Reports once, after toggleTabletViewMode was called, whether the library is now in popup mode.
         */
        get() {
            if (sendToggleTabletViewModeEvent) {
                sendToggleTabletViewModeEvent = false
                return libraryViewMode == LibraryViewModeEnum.POPUP
            }
            return false
        }

    fun refreshOffloadResourcesData() {
        _offloadStorageDataLoading.value = true

        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher; the UI state is applied back on Main, while the loading
            // flag above was already set on the calling thread.
            val storageData = LibraryRepo.fetchRawLibraryOffloadStorageData(getApplication())

            // Resolve each document to a library item, creating and caching it if needed
            val documents: MutableList<ILibraryItem?> = ArrayList<ILibraryItem?>()
            for (product in storageData.documents) {
                var libraryItem = LibraryItemsCache.getLibraryItem(product.GetObjectId())
                // Items missing from the cache are created and cached, so later lookups for the
                // same product reuse them.
                if (libraryItem == null) {
                    libraryItem = LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(product.GetObjectId())
                }
                // Products that cannot be resolved to an item are dropped, so documents may be
                // shorter than storageData.documents.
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
                applyOffloadResourcesData(offloadStorageData)
            }
        }
    }

    fun refreshRecommendedData() {
        _loadingRecommendedElements.value = true
        RecommendedRepo.loadRecommendedElements2 { recommended: List<RecommendedElement2> ->
            val convertedList = LinkedHashMap<Long, RecommendedElement2?>()
            for (element in recommended) {
                convertedList.put(element.getProductId(), element)
            }
            // The loading flag is cleared before the map is published. A fresh map is built each
            // time because changing the current value in place would not notify collectors.
            _loadingRecommendedElements.value = false
            _recommendedElements.value = convertedList
        }
    }

    /**
     * Update data for settings screen.
     */
    fun refreshSettingsScreenData() {
        refreshStorageOverviewData()
        refreshUnhideScreenData()
    }

    fun refreshStorageOverviewData() {
        _storageOverviewLoading.value = true

        viewModelScope.launch(Dispatchers.IO) {
            val storageData = LibraryRepo.fetchLibraryStorageData(getApplication())

            withContext(Dispatchers.Main) {
                applyStorageOverviewData(storageData)
            }
        }
    }

    fun refreshUnhideScreenData() {
        _unhideScreenLoading.value = true

        viewModelScope.launch(Dispatchers.IO) {
            // MutableStateFlow may be set from the IO thread; only the screen update below moves
            // to Main.
            _hiddenLibraryItems.value = LibraryHiddenItemsRepo.getAllHiddenLibraryItems(getApplication())

            withContext(Dispatchers.Main) {
                applyUnhideScreenData()
            }
        }
    }

    /**
     * Not committed here; toggleEditFavorites commits the pending edits when editing ends.
     */
    fun reorderFavoritesItem(libraryItem: ILibraryItem, toIndex: Long) {
        FavoritesEditCacheManager.reorderDocumentFavoriteIndex(
            libraryItem.getOtDocument(), toIndex
        )
    }

    fun setFilterExpanded(expand: Boolean) {
        _filterExpanded.value = expand
    }

    fun setSortExpanded(expand: Boolean) {
        _sortExpanded.value = expand
    }

    fun sortValueToString(sort: Int): String {
        val resources = getApplication<Application>().resources

        // Any value other than 0, 1 or 3 yields the unknown string.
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
        // every item in the background download queue.
        if (_autoDownloadDocs.value) {
            otLibrary.getInstance().refreshDownloadState()
        } else {
            val autoDownloadItems = DownloadManager2.getInstance().getBackgroundQueue()
            for (i in autoDownloadItems.items) {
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

    fun toggleEditFavorites() {
        _isEditingFavorites.value = !_isEditingFavorites.value

        // Leaving edit mode commits the pending edits before the favorites list reloads, so the
        // reload sees them, and only then notifies listeners.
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

    fun toggleItemAsFavorite(libraryItem: ILibraryItem) {
        // The item's flag is flipped first, so the status passed on below is the new value.
        libraryItem.setIsFavorite(!libraryItem.getIsFavorite())
        FavoritesEditCacheManager.changeDocumentFavoriteStatus(
            libraryItem.getOtDocument(),
            libraryItem.getIsFavorite()
        )

        // Outside edit mode the change is committed at once. During editing it waits for
        // toggleEditFavorites.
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

    fun toggleTabletViewMode() {
        // Modes other than POPUP and FULLSCREEN are left unchanged.
        var mode = _libraryViewMode.value // Defaults to the current mode.
        when (_libraryViewMode.value) {
            LibraryViewModeEnum.POPUP -> mode = LibraryViewModeEnum.FULLSCREEN
            LibraryViewModeEnum.FULLSCREEN -> mode = LibraryViewModeEnum.POPUP
            else -> {}
        }

        if (_libraryViewMode.value == mode) {
            AnalyticsDelegate.logEvent("library", "toggle_fullscreen")
        }

        // Stored by ordinal, so reordering LibraryViewModeEnum changes what saved values mean. The
        // view-mode state itself is not changed here; only the preference is written.
        LibraryPreferences.LIBRARY_VIEW_MODE.setInt(getApplication(), mode.ordinal)
        // Must be set before the library closes so the next read of isOLTCurrentLibraryPopup
        // reports the switch. That read clears it again.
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
        bookSetSearchStringFlow.value = searchText
    }


    fun updateSearchText(searchText: String) {
        searchStringFlow.value = searchText
    }
}
