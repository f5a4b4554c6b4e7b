package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryOffloadStorageData
import quabevio.melvovio.fragments.library.models.LibraryScrubberData
import quabevio.melvovio.fragments.library.models.LibraryStorage
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.ManageAudioData
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.store.data.Product
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LibraryViewModel(application: Application) : AndroidViewModel(application),
    AudioProgressListener.Callback, LifecycleObserver {

    /**
     * True only after switching to the Device tab, false after switching to the Cloud tab.
     */
    private var showOnlyDownloaded = false

    private val _curFilter: MutableState<LibraryFilter>
    private val _curSort: MutableState<Int>
    private val _showFilterSortAndSearch: MutableState<Boolean>
    val showFilterSortAndSearch: State<Boolean>
    /**
     * Last tab index shown for each set, keyed by the set's product id.
     */
    private val _bookSetLastTabs: HashMap<Long, Int>

    val useCellForAudioDownloads: State<Boolean>

    val showExpiredSubscriptionDocs: State<Boolean>


    val storeSearchEnabled: State<Boolean>

    val loadingLibraryData: State<Boolean>
    val libraryItemsToDisplay: StateFlow<List<ILibraryItem>>

    private val _currentLibraryTab: MutableState<LibraryMainScreenRoutes>

    private val _currentDisplayBookSet: MutableStateFlow<BookSet?>
    val loadingBookSetVolumeData: State<Boolean>

    val libraryItemUpdates: StateFlow<List<ILibraryItem>>
    val libraryStorage: StateFlow<LibraryStorage?>

    val offloadStorageData: StateFlow<LibraryOffloadStorageData?>
    val unhideScreenLoading: State<Boolean>

    val shouldShowSubscriptionTutorial: State<Boolean>
    val subscriptionTutorialEvent: State<EventPostPurchaseEvent?>
    val restoreResourceTutorialsToShow: State<Int>

    val showLibraryFirstRunTutorial: State<Boolean>
    val libraryFirstRunTutorialFilterSize: State<Size>

    val sortExpanded: State<Boolean>
    val storageOverviewLoading: State<Boolean>

    val offloadStorageDataLoading: State<Boolean>

    private val _manageAudioStorageData: MutableStateFlow<ManageAudioData?>
    val manageAudioStorageData: StateFlow<ManageAudioData?>
    val manageAudioStorageLoading: State<Boolean>

    val libraryViewMode: State<LibraryViewModeEnum>
    private val _bookSetTabsAvailable: MutableStateFlow<List<BookSetMainScreenRoutes>>
    val recommendedElements: StateFlow<LinkedHashMap<Long, RecommendedElement2>>
    val isEditingFavorites: State<Boolean>
    val loadingRecommendedElements: StateFlow<Boolean>
    val scrubberData: State<LibraryScrubberData>
    val searchStringFlow: MutableStateFlow<String>
    val storeSearchContent: StateFlow<List<Product>>
    val librarySearchContent: StateFlow<List<ILibraryItem>>
    val isGridView: State<Boolean>
    val upsellItemData: StateFlow<Map<Long, UpsellItemData>>
    val updatesBadged: StateFlow<Boolean>

    fun getLibraryItemCompletionProgress(libraryItem: ILibraryItem): Double? {
        val document = libraryItem.otDocument
        return LibraryRepo.getCompletionProgressForDocument(document)
    }

    /**
     * Any sort value other than 3 or 1 gets the title-sort description.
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

    fun initializeBookSetScreenDisplayData(bookSetId: Long, optStartTabIndex: Int) {
        var bookSetItem: ILibraryItem? = LibraryItemsCache.getLibraryItemAsBookSet(bookSetId)
        if (bookSetItem == null) {
            bookSetItem =
                LibraryItemsCache.createCollectionFromProductIdAndAddToCache(bookSetId)
            // Returns without changing any screen state when the id is neither a cached set nor a
            // collection that can be created as a BookSet.
            if (bookSetItem == null || bookSetItem !is BookSet) {
                return
            }
        }

        bookSetItem = bookSetItem as BookSet

        // The Upgrades tab is offered only while the network is connected and the set has at least
        // one valid upsell. The start-tab check below depends on this list being set first.
        if (QuabeVioApplication.getInstance().networkConnected() && bookSetItem.validUpsells.value.isNotEmpty())
            _bookSetTabsAvailable.value = BookSetMainScreenRoutes.tabScreensWithUpgradesTab
        else
            _bookSetTabsAvailable.value = BookSetMainScreenRoutes.tabScreensWithoutUpgradesTab

        _currentDisplayBookSet.value = bookSetItem
        bookSetItem.recountVolumes()
        val lastTabIndex = _bookSetLastTabs.get(bookSetId)

        // The start index can map to no route, or to a tab this set does not offer; both cases
        // fall through to the saved or Cloud tab.
        var route = BookSetMainScreenRoutes.getTabFromTabIndex(optStartTabIndex)
        //make sure the optional tabIndex is valid & exists for this bookset
        if (route == null || !_bookSetTabsAvailable.value.contains(route)) {
            //optional tabIndex doesnt exist so use downloaded booksets last selected or cloud if none
            if (bookSetItem.totalVolumesDownloaded.value != 0 && lastTabIndex != null) {
                // A saved Upgrades tab is never restored; Cloud is used instead. A saved tab is
                // only considered when at least one volume of the set is downloaded.
                if (lastTabIndex != BookSetMainScreenRoutes.UpgradesScreen.tabIndex)
                    route = BookSetMainScreenRoutes.getValidSavedTabFromTabIndex(lastTabIndex)
                else
                    route = BookSetMainScreenRoutes.CloudScreen
            } else
                route = BookSetMainScreenRoutes.CloudScreen
        }
        onBookSetScreenTabSwitched(bookSetItem, route,)
    }

    fun mainScreenTabSwitched(tab : LibraryMainScreenRoutes) {

        _currentLibraryTab.value = tab
        // Persists the tab index so the same tab can be reopened later.
        LibraryPreferences.LIBRARY_TAB.setInt(
            getApplication<Application>(), _currentLibraryTab.value.tabIndex
        )

        // The Recommended tab hides filter, sort and search but does not refresh the list, and it
        // leaves showOnlyDownloaded at its previous value.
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
     * Versified items prefer the component name and fall back to the author; other items use the
     * reverse order. A blank first choice counts as missing, but the fallback is returned as is,
     * so the result can still be blank or null.
     */
    fun getPublisherOrAuthorLibraryItemDescription(libraryItem: ILibraryItem): String? {
        val otDocument = libraryItem.otDocument

        if (libraryItem.isVersified) {
            val t = if (otDocument != null) otDocument.componentName.value else null
            if (t != null && t.isNotBlank())
                return t
            return otDocument?.author

        } else {
            val t = otDocument?.author
            if (t != null && t.isNotBlank())
                return t
            return if (otDocument != null) otDocument.componentName.value else null
        }
    }

    /**
     * Does nothing when no manage-audio data is loaded. The event is logged as soon as the
     * download starts, not when it finishes.
     */
    fun manageAudioDownloadAll() {

        val manageAudioData = _manageAudioStorageData.value
        if (manageAudioData != null) {
            DownloadProductUtils.downloadAll(
                getApplication<Application>(),
                manageAudioData.resource.productId,
                { totalAudioSize ->
                    manageAudioData.updatePostDownload()
                }
            )
            if (manageAudioData.resource.isVersified)
                AnalyticsDelegate.logEvent("audio", "download_whole_bible", AnalyticsParam("product_id", manageAudioData.resource.productId))
            else
                AnalyticsDelegate.logEvent("audio", "download_audio_book", AnalyticsParam("product_id", manageAudioData.resource.productId))
        }
    }

    fun manageAudioDownloadItem(audioDownloadItem: AudioBookDownloadItem) {
        DownloadProductUtils.downloadBook(
            getApplication<Application>(),
            audioDownloadItem.productId,
            audioDownloadItem.isBible,
            audioDownloadItem.bookOrTrack.toInt(),
            audioDownloadItem.index
        )

        // The flags are set right after the request is made, so the item shows as downloading
        // before any progress arrives.
        audioDownloadItem.downloading.value = true
        audioDownloadItem.canceled.value = false

        // Only audio Bible books log a download event; other audio books log nothing here.
        if (audioDownloadItem.isBible)
            AnalyticsDelegate.logEvent("audio", "download_book_of_audio_bible", AnalyticsParam("product_id", audioDownloadItem.productId) , AnalyticsParam("book_num", audioDownloadItem.bookOrTrack.toInt()))
    }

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
        // Cancelling also clears the partial size, so the item shows zero progress.
        audioDownloadItem.currentSize.value = 0f
    }

    fun manageAudioCancelAllDownload() {
        val manageAudioData = _manageAudioStorageData.value
        if (manageAudioData != null) {
            DownloadProductUtils.cancelDownloadProduct(
                getApplication<Application>(),
                manageAudioData.resource.productId
            )

            // This resets the flags on every item in the product but leaves each item's
            // currentSize unchanged.
            for (audioItem in manageAudioData.audioBookItems)
            {
                audioItem.downloading.value = false
                audioItem.canceled.value = true
            }
        }
    }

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

        // Only audio Bible books log an event, and only for the OFFLOAD_DATA and DOWNLOAD_DATA
        // variants.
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
     * Runs in two passes: first every installed product whose expiration state is Expired has its
     * content removed and its id collected, then download counts are recounted for the affected
     * items. Recounting after all deletions means each count reflects every removal.
     */
    fun offloadAllExpiredResources() {
        //get all installed documents
        val allInstalledResourceIds = LibraryRepo.fetchAllInstalledProductIds()

        val allRemovedProductIds = ArrayList<Long>()

        //get subscription state for each document, remove those that are expired
        for (allDocuments in allInstalledResourceIds) {
            //use the cached library item if it can be retrieved
            val item = LibraryItemsCache.getLibraryItem(allDocuments)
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
        // The set holds ids already handled, so a product id that appears twice in the removed
        // list is recounted only once.
        for (pId in allRemovedProductIds)
        {
            if (volumeIdsAlreadyRecounted.contains(pId))
                continue

            val item = LibraryItemsCache.getLibraryItem(pId)
            if (item == null)
                continue

            // Document types 3, 4 and 5 have their own descendants recounted. Any other type
            // instead triggers a recount of the collection that contains it, if one exists.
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
}
