package quabevio.melvovio.fragments.library.viewModels

import android.app.Application

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.audio.dash.util.AudioCache
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.UpdatesCacheManager
import quabevio.melvovio.fragments.library.libraryRepo.UpsellsManager
import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.ManageAudioData
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingToggle
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.Category
import unnamed.DrmItemState
import unnamed.LibraryChangedEventArgs
import unnamed.LibraryProduct
import unnamed.ProductComponents
import unnamed.SubscriptionRecord
import unnamed.TimeRange

/**
 * Receives audio progress callbacks and observes lifecycle; holds the list, filter, sort and
 * update-badge state for the library screens.
 */
internal class LibraryViewModel(application: Application) :
    AndroidViewModel(application), AudioProgressListener.Callback,
    LifecycleObserver {


    private val context: Application = application

    /*** General UI state controls ***/
    internal val _loadingLibraryData = mutableStateOf(false)
    private val currentLibraryTab: State<LibraryMainScreenRoutes> = mutableStateOf(LibraryMainScreenRoutes.LibraryScreen)

    /*** Library Screen Top Bar State Controls ***/
    private var _curFilterType = LibraryFilterType.FilterTypeAllBooks
    private var _curFilterObjId: Long = 0L
    /**
     * Resolved at construction from the all-books type and object id 0, so a filter exists before
     * initializeLibraryData replaces it on the main thread.
     */
    internal val _curFilter = mutableStateOf(LibraryRepo.getFilterByFilterType(context,
        _curFilterType,
        _curFilterObjId))
    private val _curSort = mutableStateOf(0)

    /*** Updates Screen State Controls ***/
    private val _updatesBadged = MutableStateFlow(false) //derived state (from updateCacheManager)
    internal var alreadyCheckedForUpdates = false


    /*** Library Drm Functions ***/
    private fun canOpenOrDownload(doc: LibraryProduct): Boolean {
        // Returns false only when availability is 2 and there is no valid license. In that case
        // the user is sent to a subscription screen if any license record exists. With no records,
        // nothing is shown but false is still returned.
        val sts = DrmItemState(doc)

        //no valid license for this product
        if (sts.availability == 2 && sts.validLicense == null) {
            val licenses = sts.licenses

            //prompt user to update your subscription
            if (licenses.items.size > 0) {
                // The first license is treated as a subscription record, and the overview screen
                // reads its subscription_id and billing_id columns.
                val lic = licenses.get(0) as SubscriptionRecord
                // Toggle on opens the in-app overview screen; toggle off lets SubscriptionUrlUtil
                // pick the management page.
                if (SubscriptionMarketingToggle.isActive()) {
                    SubscriptionLauncher.launchSubscriptionActivity(
                        getApplication<Application>(),
                        SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                            subscriptionServerId = lic.getInt64AtColumnNamed("subscription_id"),
                            billingId = lic.getInt64AtColumnNamed("billing_id"),
                            sourceViewingSubscriptionEnum = SubscriptionLocationsEnum.EXPIRATION_WARNING,
                            openedContentId = doc.GetObjectId(),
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
     * A resource can sit in several book sets, so every set containing it is recounted, not just
     * the first match.
     */
    private fun ifResourceHasParentCollectionRecountTheCollection(resourceId: Long) {
        val library = otLibrary.getInstance()
        val collections = library.GetBookSets()
        for (key in collections.keys()) {
            val pc = collections.getValue(key) as ProductComponents
            if (pc.containsComponent(resourceId)) {
                recountCollectionComponentsDownloaded(key)
            }
        }
    }



    /*** Library Related CRUD Operations ***/

    private fun downloadAudioProduct(doc: LibraryProduct) {
        // Nothing happens when no audio book exists for this product id.
        AudioUtil.GetAudioBook(doc.GetObjectId())?.also {
            //if Audio Bible is the product then launch the download fragment so they can pick the book to download
            if (it.hasBibleFlag() == true) {
                LibraryUtil.launchAudioDownloadFragment(context, doc.GetObjectId())

                //else the audio downloads not as a individual product
            } else {
                //continue saving file (with DownloadProductUtils.downLoadProduct())
                //6: the mp3 list file
                if (doc.findFile(6) == null || !LibraryRepo.isDownloaded(
                        doc)) {
                    DownloadProductUtils.downloadProduct(context, doc.GetObjectId())
                    AnalyticsDelegate.logEvent(
                        eventName = "library",
                        eventDescription = "download_audio_book",
                        AnalyticsParam("product_id", doc.GetObjectId()))
                }
            }
        }
    }

    private fun downloadTextProduct(doc: LibraryProduct) {
        // The text download runs on the IO dispatcher so the caller's thread is not blocked.
        viewModelScope.launch(Dispatchers.IO) {
            doc.runTextProductDownload()
        }
    }

    private fun cancelDownload(resource: Resource2) {
        // The download manager cancel runs for every type. Audio documents also have a separate
        // product download that must be cancelled.
        unnamed.DownloadManager2.getInstance().cancelDownload(resource.productId);
        //2: audio document
        if (resource.otDocumentType == 2) {
            DownloadProductUtils.cancelDownloadProduct(context, resource.productId);
        }
    }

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
        return when (filter.filterType) {
            LibraryFilterType.FilterTypeAllBooks -> "all"
            // Editing favorites reports the same name as favorites.
            LibraryFilterType.FilterTypeFavorites, LibraryFilterType.FilterTypeEditFavorites -> "favorites"
            LibraryFilterType.FilterTypeAudio -> "audio"
            LibraryFilterType.FilterTypeSubscription -> "subscription"
            LibraryFilterType.FilterTypeCategory -> {
                val catId = filter.objectId

                // A category is built only when the library and managed data context exist and the
                // object is available; otherwise this is null.
                val theCategory = run {
                    val library = otLibrary.getInstance()
                    val mdc = library?.GetManagedDataContext()
                    if (library != null && mdc != null && mdc.isObjectAvailable(catId,
                            Category.TableName(),
                            false)) Category(catId,
                        library) else null
                }

                theCategory!!.displayName.name!!
            }
            else -> "unknown"
        }
    }

    private fun getSortNameForAnalytics(sortType: Int): String? {
        // Sort value 2 and any other unlisted value give null.
        return when (sortType) {
            0 -> "title"
            1 -> "author"
            3 -> "recent"
            else -> null
        }
    }

    private fun libraryChangeEvent(event: LibraryChangedEventArgs) {

        // Any action not listed here is ignored.
        when (event.getAction()) {
            //actions that refresh the displayed list
            9, 10, 12, 13, 28, 29, 31 -> {
                updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
            }

            //cover images retrieved
            24 -> {
                val items = event.GetIds()
                for (id in items) {
                    updateCoverImageForLibraryItem(id)
                }
            }

            //actions that refresh the affected items
            16, 17, 22, 25, 26 ->
                for (id in event.GetIds()) {
                    updateDocumentForLibraryItem(id)
                }
            else -> return
        }
    }

    private fun markAudioBookDownloadStarted(audioData: ManageAudioData, startIndex: Int) {
        // An out-of-range start index is ignored. Only the item at startIndex is marked, and its
        // canceled flag is cleared so a restarted item is not shown as canceled.
        if (startIndex < audioData.audioBookItems.size) {
            val i = startIndex
            val item = audioData.audioBookItems[i] as AudioBookDownloadItem
            item.downloading.value = true
            item.canceled.value = false
        }
    }

    private fun downloadFailed(productId: Long) {
        // An uncached item is created and cached so the reset state persists; the result may still
        // be null, hence the safe calls.
        val li = LibraryItemsCache.getLibraryItem(productId)
            ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
        li?.downloadProgress = 0f
        li?.downloaded = false
        li?.currentlyDownloading = false
        updateDownloadsNotifications()
    }

    private fun downloadFinished(productId: Long) {
        val li = LibraryItemsCache.getLibraryItem(productId)
            ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
        li?.hasAvailableUpdate = false //FIXME is this correct behavior?
        li?.currentlyDownloading = false
        li?.downloaded = true
        updateDownloadsNotifications()
    }

    private fun installFinished(productId: Long) {
        //remove items from updates (if it is an update that was just downloaded)
        UpdatesCacheManager.libraryItemUpdatedRemoveFromPreviouslySeen(productId)

        val li = LibraryItemsCache.getLibraryItem(productId)
            ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)

        // Parent collections are recounted because their downloaded counts include this resource.
        ifResourceHasParentCollectionRecountTheCollection(productId)

        li?.hasAvailableUpdate = false //FIXME is this correct behavior?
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

    private fun bookSetComponentChange(ipChange: TimeRange) {
        // The changed book set id is carried in the range's start position.
        recountCollectionComponentsDownloaded(ipChange.startPosition)
    }



    /*** Library Library Records Management Functions ***/

    private fun initializeLibraryData() {
        // Set on the calling thread before the background work and cleared on Main only after the
        // display documents update, so the UI shows loading for the whole load.
        _loadingLibraryData.value = true

        viewModelScope.launch(Dispatchers.IO) {
            //check for updates if should
            if (!alreadyCheckedForUpdates) {
                // Runs while alreadyCheckedForUpdates is false; this method never sets it.
                initializeUpdatesData()
            }

            //UpsellsManager data
            UpsellsManager.initializeUpsellItemData(getApplication<Application>())

            val allAvailableFilters = LibraryRepo.getAllFilters(getApplication<Application>())
            // Re-resolved in the background from the stored type and object id.
            val curFilter = LibraryRepo.getFilterByFilterType(getApplication<Application>(), _curFilterType, _curFilterObjId)
            val allSorts = LibraryRepo.getAllSortsAsMap(getApplication<Application>())

            updateDisplayDocuments(curFilter, _curSort.value)
            withContext(Dispatchers.Main) {
                _curFilter.value = curFilter
                _loadingLibraryData.value = false
            }
        }
    }

    private fun initializeUpdatesData() {
        //AT START UP UPDATE THIS line updatesQuantity (_updatesBadged) to SHOW CORRECT Updates
        UpdatesCacheManager.clearCache()

        // Previously seen updates are reloaded from preferences after the clear, so entries from
        // an earlier load do not pile up.
        UpdatesCacheManager.parseStringAndAddToPreviouslySeenUpdates(LibraryPreferences.ALREADY_SHOWN_UPDATES.getString(
            getApplication<Application>()) as String)

        unnamed.UpdateManager.getInstance().fetchUpdates(true
        ) { productIds ->
            if (productIds != null) {
                // Added before reading isThereAnyNewUpdates so the badge reflects this fetch. A
                // null list leaves the cleared cache and the badge untouched.
                UpdatesCacheManager.addUpdatesNeeded(productIds)
                _updatesBadged.value = UpdatesCacheManager.isThereAnyNewUpdates
                val upds = productIds.map { LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(it) }
                // Cleared after the items are created so the update list holds only this fetch.
                // Null items are skipped, and sync runs once after all adds.
                LibraryItemsCache.clearUpdateLibraryItemsKeys()
                for (x in upds) {
                    if (x != null) {
                        LibraryItemsCache.addUpdateLibraryItem(x)
                    }
                }
                LibraryItemsCache.syncUpdateLibraryItems()
            }
        }
    }


    /*** Library General Callback Functions ***/
    private fun downloadFilesCountChanged() {
        updateDownloadsNotifications()
    }
}
