package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.DeviceStorage
import quabevio.melvovio.fragments.library.models.LibraryBookSetVolumesData
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.LibraryScrubberData
import quabevio.melvovio.fragments.library.models.ManageAudioData
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.DownloadManager2

class LibraryViewModel(
    application: Application
) : AndroidViewModel(application),
    AudioProgressListener.Callback,
    LifecycleObserver {

    /* When enabled the UI should only display items marked as downloaded */
    private var showOnlyDownloaded = false

    val autoDownloadDocs: State<Boolean>
    val autoDownloadDocsOverCellData: State<Boolean>
    val furthestLocationPopupEnabled: State<Boolean>
    private val _loadingLibraryData: MutableState<Boolean>
    private val _bookSetVolumesData: MutableStateFlow<LibraryBookSetVolumesData>
    val bookSetVolumesData: StateFlow<LibraryBookSetVolumesData>
    private val _currentDisplayBookSet: MutableStateFlow<BookSet?>
    val currentDisplayBookSet: StateFlow<BookSet?>

    private val _availableFilters: MutableState<List<LibraryFilter>>
    val availableFilters: State<List<LibraryFilter>>

    // Filter counts: objectId -> count
    private val _filterCounts: MutableState<Map<Long, Int>>
    val filterCounts: State<Map<Long, Int>>

    val availableSorts: State<LinkedHashMap<Int, String>>
    val deviceStorage: StateFlow<DeviceStorage>
    val hiddenLibraryItems: StateFlow<List<ILibraryItem>>
    private val _manageAudioStorageData: MutableStateFlow<ManageAudioData?>
    val allowTabletViewToggle: Boolean
    val libraryFirstRunTutorialFilterOffset: State<Offset>
    val currentLibraryTab: State<LibraryMainScreenRoutes>
    private val _currentBookSetTab: MutableState<BookSetMainScreenRoutes?>
    val currentBookSetTab: State<BookSetMainScreenRoutes?>
    private val _bookSetTabsAvailable: MutableStateFlow<List<BookSetMainScreenRoutes>>
    val bookSetTabsAvailable: StateFlow<List<BookSetMainScreenRoutes>>
    val curFilter: State<LibraryFilter>
    val curSort: State<Int>
    val filterExpanded: State<Boolean>
    private val _scrubberData: MutableState<LibraryScrubberData>
    val bookSetSearchStringFlow: MutableStateFlow<String>
    val bookSetSearchContent: StateFlow<LibraryBookSetVolumesData>

    // Item currently being downloaded
    private val _currentlyDownloadingLibraryItem: MutableStateFlow<ILibraryItem?>
    val currentlyDownloadingLibraryItem: StateFlow<ILibraryItem?>

    val currentSessionDownloadIndex: State<Int>
    val currentSessionDownloadCount: State<Int>
    val lastDownloadedLibraryItem: StateFlow<ILibraryItem?>
    val failedLibraryItemDownloads: StateFlow<List<ILibraryItem>>

    // Rebuilds the displayed documents on the IO dispatcher, then refreshes the filter counts
    private fun updateDisplayDocumentsWorkerThreadWrapper(filter: LibraryFilter, sort : Int = 0) {
        // The loading flag is set on the calling thread before the worker starts, so the UI shows
        // loading at once. The filter counts refresh only after the flag is cleared, so counts can
        // arrive after loading ends.
        _loadingLibraryData.value = true
        viewModelScope.launch(Dispatchers.IO) {
            updateDisplayDocuments(filter, sort)
            withContext(Dispatchers.Main) {
                _loadingLibraryData.value = false
            }
            // This launches its own IO coroutine, so the counts are computed after the document
            // rebuild has finished.
            updateFilterCounts()
        }
    }

    /**
     * Does nothing when the product is not in LibraryItemsCache.
     */
    private fun updateDocumentForLibraryItem(productId: Long) {
        LibraryItemsCache.getLibraryItem(productId)?.let { item ->
            item.otDocument =
                otLibrary.getInstance().GetDocumentFromProductId(item.productId)
        }
    }

    private fun updateDownloadsNotifications() {
        viewModelScope.launch(Dispatchers.IO) {
            // All download-manager values are read together on IO and handed to the main thread in
            // one call, so the UI gets them as a single snapshot.
            val currentDownloadIndex = DownloadManager2.getInstance().currentIndex
            val downloadCount = DownloadManager2.getInstance().pending
            val lastSuccessfullyDownloadedProductId =
                DownloadManager2.getInstance().lastSuccessfullyDownloadedProductId
            val failedLibraryItemDownloadProductIds =
                DownloadManager2.getInstance().GetFailedProductIds()
            val failedLibraryItemDownloads =
                arrayListOf<ILibraryItem>().apply {
                    // A failed product ID missing from the cache is created and cached. If
                    // creation returns null, that ID is left out of the failed list.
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
                applyDownloadNotifications(
                    currentDownloadIndex,
                    downloadCount,
                    lastSuccessfullyDownloadedProductId,
                    failedLibraryItemDownloads
                )
            }
        }
    }

    private fun updateFilterCounts() {
        viewModelScope.launch(Dispatchers.IO) {
            val tempMap = mutableMapOf<Long, Int>()
            _availableFilters.value.forEach { filter ->
                val count = filter.fetchDocuments(0).count { doc ->
                    doc.isAvailable() || !showOnlyDownloaded
                }
                tempMap[filter.objectId] = count
            }
            // The whole map is replaced, so a filter no longer in _availableFilters loses its
            // count.
            _filterCounts.value = tempMap
        }
    }

    private fun updateScrubberData(documents: List<ILibraryItem>, type: LibraryFilterType, sort : Int) {
        val scrubberData = LibraryScrubberData()
        // Favorites filters and sort value 3 get no scrubber entries, but an empty
        // LibraryScrubberData is still published, replacing the old one.
        val shouldAddContextualInfo = !LibraryFilterType.isFavoritesFilterType(type) && sort != 3

        if(shouldAddContextualInfo) {
            documents.forEachIndexed { index, libraryItem ->
                val sort = scrubberSortStringToUse(libraryItem.otDocument, sort)
                scrubberData.addStringAndPositionIfAbsent(sort, index)
            }
        }
        _scrubberData.value = scrubberData
    }

    override fun audioBookDownloadItemStatusUpdate(
        productId: Long,
        bookIndex: Int,
        currentSize: Float,
        downloaded: Boolean,
        downloading: Boolean
    ) {
        // Updates are ignored when no audio storage data is shown or when it belongs to another
        // product.
        val audioData = _manageAudioStorageData.value ?: return
        if(audioData.resource.productId != productId) return
        // A bookIndex past the end of audioBookItems is ignored rather than thrown on.
        if(bookIndex < audioData.audioBookItems.size) {
            val item = audioData.audioBookItems[bookIndex]
            item.currentSize.value = currentSize
            item.downloaded.value = downloaded
            item.downloading.value = downloading
        }
    }

    /**
     * Resets the resource the same way as a failure but does not refresh download notifications.
     */
    override fun audioDownloadCancelled(productId: Long) {
        val resource = LibraryItemsCache.getLibraryItemAsResource(productId)
        resource?.downloadProgress = 0f
        resource?.downloaded = false
        resource?.currentlyDownloading = false
    }

    override fun audioDownloadFailed(productId: Long) {
        val resource = LibraryItemsCache.getLibraryItemAsResource(productId)
        resource?.downloadProgress = 0f
        resource?.downloaded = false
        resource?.currentlyDownloading = false
        updateDownloadsNotifications()
    }

    override fun audioDownloadFinished(productId: Long) {
        val resource = LibraryItemsCache.getLibraryItemAsResource(productId)
        resource?.downloadProgress = 1f
        resource?.downloaded = true
        resource?.currentlyDownloading = false
        // A finished download also clears the pending-update flag.
        resource?.hasAvailableUpdate = false
    }

    fun cleanupBookSetScreenDisplayData() {
        _currentDisplayBookSet.value = null
        _currentBookSetTab.value = null
        // Reset to placeholder values so the next book set screen starts with no leftover volumes.
        _bookSetVolumesData.value = LibraryBookSetVolumesData(-1L, null, false)
        _bookSetTabsAvailable.value = listOf()
    }

    // region Download Service Callback Methods
    fun downloadStarted(productId: Long) {
        var item =
            LibraryItemsCache.getLibraryItem(productId)
        // If the item cannot be created either, currentlyDownloadingLibraryItem is set to null
        // while notifications still refresh.
        if (item == null) {
            item = LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
        }
        item?.currentlyDownloading = true
        _currentlyDownloadingLibraryItem.value = item
        updateDownloadsNotifications()
    }
    // endregion


}
