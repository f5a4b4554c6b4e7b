package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import quabevio.melvovio.R
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.LibrarySearch
import quabevio.melvovio.fragments.library.libraryRepo.UpdatesCacheManager
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.BookSetVolumeProduct
import quabevio.melvovio.fragments.library.models.LibraryBookSetVolumesData
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.LibrarySort
import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.SubscriptionLibraryItem
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.util.ActivityManager
import core.otBook.library.otLibrary
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import unnamed.DownloadManager2
import unnamed.LibraryProduct
import unnamed.OtString
import unnamed.BookCover
import unnamed.SubscriptionRecord

class LibraryViewModel(application: Application, private val closeLibraryCallback: () -> Unit) : AndroidViewModel(application),
    LifecycleObserver,
    AudioProgressListener.Callback {

    private val mainTextEngine = BibleWebViewRepo.MAIN_TEXT_ENGINE
    private val splitTextEngine = BibleWebViewRepo.SPLIT_TEXT_ENGINE
    private var showOnlyDownloaded = false
    private val _bookSetLastTabs = LibraryPreferences.LIBRARY_BOOK_SET_LAST_TAB_MAP.map
    private val _storeSearchEnabled = mutableStateOf(LibraryPreferences.LIBRARY_STORE_SEARCH.bool)
    private var _curFilterType = LibraryFilterType.BIBLE
    private val _curSort = mutableStateOf(LibrarySort.RECENTS.index)

    private val searchStringFlow = MutableStateFlow("")
    private val bookSetSearchStringFlow = MutableStateFlow("")
    private val _librarySearchContent = MutableStateFlow<List<ILibraryItem>>(listOf())
    private val _storeSearchContent = MutableStateFlow<List<Product>>(listOf())
    private val _bookSetSearchContent = MutableStateFlow(LibraryBookSetVolumesData(-1, null, false))

    private suspend fun onBookSetSearchTextChanged() {
        // Collecting a StateFlow never completes, so this call suspends for the life of its
        // coroutine and must run in its own launch. collectLatest lets only the newest search text
        // publish a result.
        bookSetSearchStringFlow.collectLatest { searchText ->
            if (searchText.isNotBlank()) {
                currentDisplayBookSet.value?.let { bookSet ->
                    val results = LibrarySearch.getBookSetSearchResults(searchText, bookSet)
                    val libraryBookSetVolumesData = LibraryBookSetVolumesData(bookSet.productId, null, false)
                    for (containedProduct in results) {
                        // Look in the cache first and create the entry only on a miss. If creation
                        // also fails, the volume is shown as a plain product by id and name.
                        var componentResource: Resource2? = LibraryItemsCache.getLibraryItemAsResource(containedProduct.getInt64AtColumnNamed("component_product_id"))
                        if (componentResource == null) {
                            componentResource = LibraryItemsCache.createResourceFromProductIdAndAddToCache(containedProduct.getInt64AtColumnNamed("component_product_id"))
                        }

                        componentResource?.let {
                            // Volumes are placed by component_order, not by search-result order.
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
                // A blank search resets to the -1 placeholder, which stands for no book set.
                _bookSetSearchContent.value = LibraryBookSetVolumesData(-1, null, false)
            }
        }
    }

    private fun onDownloadStudyBible(studyBible: StudyBible) {
        // The flag is set before the download starts so the item shows as downloading right away.
        studyBible.currentlyDownloading = true
        DownloadManager2.getInstance().downloadProduct(studyBible.productId, true)
    }

    private fun onOpenOrDownloadResource(resource: Resource2) {
        // Document type 2 is audio
        if (resource.otDocumentType == 2) {
            // Audio skips the availability check here. openProductInEngine still checks it, so an
            // unavailable audio item reports false and is not downloaded.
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
                // The result is compared with true, so both null and false leave the resource
                // unopened.
                downloadProduct(resource) { downloadedProduct ->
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

    private fun onOpenOrDownloadStudyBible(studyBible: StudyBible) {
        if (studyBible.downloaded) {
            // A downloaded study Bible opens with the Bible in the main view and notes in the
            // split view.
            onOpenStudyBible(studyBible, OpenStudyBibleViewModeEnum.BIBLE_IN_MAIN_NOTES_IN_SPLIT)
        } else {
            onDownloadStudyBible(studyBible)
        }
    }

    private suspend fun onSearchTextChanged() {
        // Collecting a StateFlow never completes, so this call suspends until its coroutine is
        // cancelled. With collectLatest, a newer search text supersedes an unfinished older one.
        searchStringFlow.collectLatest { searchText ->
            if (searchText.isNotBlank()) {
                val librarySearchResultsData = LibrarySearch.getSearchResults(searchText, _storeSearchEnabled.value)
                val libraryResults = mutableListOf<ILibraryItem>()
                for (productId in librarySearchResultsData.librarySearchContent) {
                    val libraryItem = LibraryItemsCache.getLibraryItem(productId) ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(productId)
                    // Product ids that can't be turned into a library item are skipped rather than
                    // failing the search.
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

    private fun onUpdateAudioItem(item: ILibraryItem) {
        DownloadManager2.getInstance().downloadProduct(item.productId, true)
    }

    private fun openAudioProduct(doc: LibraryProduct, engine: Int, callback: (Boolean) -> Unit) {
        val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        val docId = doc.GetObjectId()
        otLibrary.getInstance().markOpened(doc)
        EventBusLibrary.getDefault().post(LibraryReloadEvent())
        // This throws if there is no main activity.
        AudioPlayerFragment.launchProduct(mainActivity!!, docId, null, "library", false)
        callback(true)
    }

    private fun openProductInEngine(doc: LibraryProduct?, engine: Int, callback: (Boolean) -> Unit) {
        // Null, unavailable or not-openable documents all report false, and nothing is opened.
        if (doc == null || !doc.isAvailable() || !canOpenOrDownload(doc)) {
            callback(false)
        } else {
            when (doc.getDocumentType()) {
                2 -> openAudioProduct(doc, engine, callback)
                else -> openTextProduct(doc, engine, callback)
            }
        }
    }

    private fun openTextProduct(doc: LibraryProduct, engine: Int, callback: (Boolean) -> Unit) {
        if (doc.isAvailable()) {
            // Any engine other than the split engine opens in the main view.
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

    private fun processDisplayDocuments(docs: Iterable<LibraryProduct>): List<ILibraryItem> {
        val displayDocuments = mutableListOf<ILibraryItem>()
        for (doc in docs) {
            if (doc.getBookSetKind() == 3) continue
            when (doc.getDocumentType()) {
                // Book sets
                3, 4 -> {
                    val orphanedBookSet = BookSet.createBookSetFromProductId(doc.GetObjectId())
                    // With showOnlyDownloaded on, book sets that have no downloaded volumes are
                    // hidden. A null book set is dropped on the next line.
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
                    // Videos and subscriptions ignore showOnlyDownloaded and are always added when
                    // created.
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
                    // Plain resources are hidden under showOnlyDownloaded unless they are
                    // available.
                    if (showOnlyDownloaded && !doc.isAvailable()) continue
                    val rsrc = Resource2.createResourceFromDocument(doc, LibraryRepo.isCurrentlyOpen(doc))
                    displayDocuments.add(rsrc)
                }
            }
        }

        return displayDocuments
    }

    private fun refreshData() {
        // Both caches are cleared before reloading so initializeLibraryData rebuilds items from
        // fresh core data.
        LibraryRepo.clearCoreLibraryCache()
        LibraryItemsCache.clearCache()
        initializeLibraryData()
        updateDownloadsNotifications()
    }

    private fun resolveDescriptionForAuthorSort(libraryItem: ILibraryItem): String? {
        return libraryItem.otDocument.getAuthorNames()
    }

    private fun resolveDescriptionForRecentsSort(libraryItem: ILibraryItem): String {
        val context = getApplication<Application>()
        val mLastOpened = libraryItem.otDocument.getInt64AtColumnNamed("last_opened")
        return if (mLastOpened > 0) {
            val dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT
            )
            // last_opened is stored in seconds and Date takes milliseconds, so 1700000000 becomes
            // 1700000000000. A value of 0 or less takes the "never opened" branch.
            val dateText = dateFormat.format(Date(mLastOpened * 1000))
            context.getString(R.string.library_last_opened_date).format(dateText)
        } else {
            context.getString(R.string.library_never_opened)
        }
    }

    private fun resolveDescriptionForTitleSort(libraryItem: ILibraryItem): String {
        val percentage = getLibraryItemCompletionProgress(libraryItem)
        // Items without a progress value describe themselves by publisher or author instead.
        return if (percentage != null) {
            if (libraryItem.otDocument.getDocumentType() == 2) {
                val context = getApplication<Application>()
                val progress = context.getString(R.string.library_listening_progress_percent).format(percentage)
                progress
            } else {
                val context = getApplication<Application>()
                // "%.0f" rounds, so 42.6 shows as "42.6" rounded to "43%".
                val progress = "%s: %.0f%%".format(context.getString(R.string.reading_progress), percentage)
                progress
            }
        } else {
            getPublisherOrAuthorLibraryItemDescription(libraryItem)
        }
    }

    private fun saveAlreadyShownUpdatesPreferencesForNextLaunch() {
        LibraryPreferences.ALREADY_SHOWN_UPDATES.setString(getApplication<Application>(), UpdatesCacheManager.getPreviouslySeenUpdatesAsStringList())
    }

    private fun saveBookSetLastTabsForNextLaunch() {
        LibraryPreferences.LIBRARY_BOOK_SET_LAST_TAB_MAP.setMap(getApplication<Application>(), this._bookSetLastTabs)
    }

    private fun scrubberSortStringToUse(doc: LibraryProduct, sort: Int): String? {
        // Sort 0 uses the title and sort 1 uses the first anchor text. Any other sort gives null.
        when (sort) {
            0 -> return doc.GetTitle()
            1 -> {
                val objectList = doc.getObjectList()
                if (objectList.items.size > 0) {
                    // This cast throws if the first object is not an OtString. An empty list
                    // falls through and returns null.
                    return (objectList.getItem(0L) as OtString).value
                }
            }
        }

        return null
    }

    private fun updateCollectionDownloadProgress(productId: Long, downloadPercent: Double) {
        val libraryItem = LibraryItemsCache.getLibraryItem(productId)
        // Each progress update marks the item as downloading. Ids missing from the cache are
        // ignored.
        libraryItem?.currentlyDownloading = true
        libraryItem?.let { it.downloadProgress = downloadPercent.toFloat() }

        // Progress is a fraction, so 1.0 means the download finished. The flags are reset so the
        // next download starts from 0 before the collection's downloaded count is redone.
        if (downloadPercent >= 1.0) {
            libraryItem?.currentlyDownloading = false
            libraryItem?.downloadProgress = 0f
            recountCollectionComponentsDownloaded(libraryItem)
        }
    }

    private fun updateCoverImageForLibraryItem(productId: Long) {
        val item = LibraryItemsCache.getLibraryItem(productId)
        item?.let {
            // The cached item takes the cover's current file path so the display picks up a new
            // cover.
            it.imageFilePath = BookCover.getCoverFile(it.otDocument).image.absolutePath
        }
    }

    private fun updateDisplayDocuments(filter: LibraryFilter, sort: Int = 0) {
        // Favorites always use sort 0, whatever sort the caller asks for.
        val sortFixed = if (LibraryFilterType.isFavoritesFilterType(filter.filterType)) 0 else sort
        val docs = LibraryRepo.fetchFilteredDocuments(filter, sortFixed)
        val entries = processDisplayDocuments(docs)
        // The display keys are cleared before re-adding so entries dropped by the new filter don't
        // stay listed. syncAll runs only after every entry is added.
        LibraryItemsCache.clearDisplayLibraryItemsKeys()
        for (entry in entries) {
            LibraryItemsCache.addDisplayLibraryItem(entry)
        }
        LibraryItemsCache.syncAll()
        updateScrubberData(entries, _curFilterType, _curSort.value)
    }

}
