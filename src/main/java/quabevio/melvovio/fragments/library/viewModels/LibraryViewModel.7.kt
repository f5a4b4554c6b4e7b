package quabevio.melvovio.fragments.library.viewModels

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.audio.AudioDownloadFragment
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.navigate.LibraryToggleTabletViewMode
import quabevio.melvovio.fragments.library.events.navigate.OpenStore
import quabevio.melvovio.fragments.library.libraryRepo.LibraryCoreNotificationListener
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.UpsellsManager
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.util.ActivityManager

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import kotlinx.coroutines.flow.MutableStateFlow

import org.greenrobot.eventbus.Subscribe
import unnamed.DownloadManager2
import unnamed.LibraryProduct

/**
 * The only context kept is the Application passed in, which outlives the view model.
 */
@SuppressLint("StaticFieldLeak")
class LibraryViewModel(application: Application, internal val closeLibraryCallback: () -> Unit) :
    AndroidViewModel(application), AudioProgressListener.Callback, LifecycleObserver {

    private val context = application
    /**
     * The engine ids are read once, at construction, so config changes made later are not seen by
     * this instance.
     */
    private val mainTextEngine = AndroidFactory.sharedInstance().getInt(AndroidConfig.MAIN_TAB_LIB_VIEW_IS_SPLIT_VIEW.key)
    internal val splitTextEngine = AndroidFactory.sharedInstance().getInt(AndroidConfig.SPLIT_TAB_LIB_VIEW_IS_SPLIT_VIEW.key)

    // We need to determine whether we update the view mode event at the end of this screen
    private var sendToggleTabletViewModeEvent = false

    // ***** RECOMMENDED DATA *****
    private val _recommendedElements = MutableStateFlow(linkedMapOf<Long, RecommendedElement2>())

    // ***** FIRST RUN TUTORIAL *****
    private val _showLibraryFirstRunTutorial = mutableStateOf(LibraryPreferences.LIBRARY_SHOW_FIRST_RUN_TUTORIAL.getBoolean(application))
    private val _libraryFirstRunTutorialFilterSize = mutableStateOf(Size.Zero)
    private val _libraryFirstRunTutorialFilterOffset = mutableStateOf(Offset.Zero)

    // ***** FILTER STUFF *****
    private val isGridView = derivedStateOf {
        LibraryViewModeEnum.getFromId(LibraryPreferences.LIBRARY_VIEW_MODE.getInt(application)) == LibraryViewModeEnum.Grid
    }

    /**
     * The stored int is an ordinal written by onFilterChange. It must stay within
     * LibraryFilterType.values(), or this indexing throws at construction.
     */
    private var _curFilterType =
        LibraryFilterType.values()[LibraryPreferences.LIBRARY_FILTER.getInt(application)]
    private var _curFilterObjId = LibraryPreferences.LIBRARY_FILTER_CATEGORY.getLong(application)
    /**
     * The filter is rebuilt from the two preferences that onFilterChange always writes together.
     */
    internal val _curFilter: MutableState<LibraryFilter> = mutableStateOf(LibraryFilter(_curFilterType, _curFilterObjId))


    private val _curSort =
        mutableStateOf(LibraryPreferences.LIBRARY_SORTING_TYPE.getInt(getApplication()))

    // To make the updates badge (the UpdateCheckBadgeIndicator) consistent with the
    // there updates badge (the RedBadgeIndicator showed on each library item) we need
    // get only updates from the already updated library data when the local
    // _showUpdateBadges variable gets false
    private val _updatesBadged = MutableStateFlow(UpdateManager.updatesAvailableForLibraryItems)

    private val libraryCoreNotificationListener: LibraryCoreNotificationListener
    private var audioProgressListener: AudioProgressListener

    /**
     * Each instance builds its own pair of listeners, and onCleared unregisters both.
     */
    init {
        libraryCoreNotificationListener = LibraryCoreNotificationListener()
        audioProgressListener = AudioProgressListener(this)
    }

    /**
     * The download manager is cancelled first, then the flag is cleared, and the event is logged
     * with the product id.
     */
    private fun cancelDownload(resource: Resource2) {
        DownloadManager2.getInstance().cancelDownload(resource.productId)
        resource.currentlyDownloading = false
        AnalyticsDelegate.logEvent("library", "cancel_product_download", AnalyticsParam("product_id", resource.productId))
    }

    private fun refreshData() {
        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        refreshData()
    }

    fun onCloseLibrary() {
        closeLibraryCallback.invoke()
    }

    fun onOpenStore() {
        LibraryEventBus.getDefault()?.post(OpenStore())
    }

    fun onDownloadResource(resource: Resource2) {
        // The downloading flag follows whether downloadProduct reported success.
        downloadProduct(resource) { success ->
            resource.currentlyDownloading = success
        }
    }

    /**
     * Available documents open in the main engine, or their parent set opens instead. Audio
     * speaker documents are neither opened nor downloaded here. Anything else starts a download.
     */
    private fun onOpenOrDownloadResource(resource: Resource2) {
        when {
            (resource.otDocument.isAvailable()) -> {
                onOpenLastOpenedAndCurrentlyReadingInEngine(resource, mainTextEngine)
            }
            resource.otDocumentType == otDocument.TYPE_AUDIO_SPEAKER -> {
                // Audio resources are not downloaded from here
            }
            else -> {
                onDownloadResource(resource)
            }
        }
    }

    private fun onDownloadStudyBible(studyBible: StudyBible) {
        _curFilter.value.also {
            val c: Component? = studyBible.singleDoc.component

            // A null component makes this comparison false, so nothing is downloaded; only an
            // existing component that reports no content starts a download.
            if (c?.hasContent(false) == false) {
                // Currently there is, for the most part, one component that can be downloaded ... and that is the single doc component
                val productId = c.productId
                DownloadManager2.getInstance().downloadProduct(productId, true)
                studyBible.currentlyDownloading = true
            }
        }
    }

    fun onDownloadVideo(video: Video) {
        DownloadManager2.getInstance().downloadProduct(video.productId, true)
        video.currentlyDownloading = true
    }

    private fun onOpenOrDownloadStudyBible(studyBible: StudyBible) {
        when {
            (studyBible.singleDoc.hasContent(false)) -> {
                // Once the single doc has content, the Study Bible opens with the view mode held
                // in SDIOOpenSettings.
                onOpenStudyBible(studyBible, SDIOOpenSettings.viewModeEnum)
            }
            else -> {
                onDownloadStudyBible(studyBible)
            }
        }
    }

    fun onCancelStudyBibleDownload(studyBible: StudyBible) {
        DownloadManager2.getInstance().cancelDownload(studyBible.productId)
        studyBible.currentlyDownloading = false
    }

    fun onOpenStudyBible(studyBible: StudyBible, mode: OpenStudyBibleViewModeEnum) {
        // CALLED FOR OPEN IN... ['Bible in main, notes in split'|'Notes in main'|'Notes in split']
        val firstDoc = studyBible.bibleComponent?.let {
            // Both documents are found through the "component_product_id" column. A missing
            // component leaves its document null, and any mode that needs that document then
            // counts it as an error.
            otLibrary.getInstance().getDocument(it.getInt64AtColumnNamed("component_product_id"))
        }
        val lastDoc = studyBible.notesComponent?.let {
            otLibrary.getInstance().getDocument(it.getInt64AtColumnNamed("component_product_id"))
        }

        var errorOccurred = false

        when (mode) {
            OpenStudyBibleViewModeEnum.BIBLE_IN_MAIN_NOTES_IN_SPLIT -> {
                // This mode needs both documents. The notes are opened in the split engine only
                // after the Bible reports a successful open in the main engine, and the library
                // closes only after both opens succeed.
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

        // A document that is null for the chosen mode sets errorOccurred before any open is
        // attempted, so this check covers that case.
        if (errorOccurred) {
            Toast.makeText(
                getApplication(),
                R.string.an_error_occured,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The fields and preferences are updated before _curFilter changes, so observers of the state
     * already see the filter stored for the next launch.
     */
    fun onFilterChange(filter: LibraryFilter) {
        _curFilterType = filter.filterType
        _curFilterObjId = filter.objectId
        LibraryPreferences.LIBRARY_FILTER.setInt(getApplication(), _curFilterType.ordinal)
        LibraryPreferences.LIBRARY_FILTER_CATEGORY.setLong(getApplication(), _curFilterObjId)

        // Setting this state updates observers; the refresh below uses the same filter that was
        // passed in.
        _curFilter.value = filter

        // Start it in worker thread.
        updateDisplayDocumentsWorkerThreadWrapper(filter, _curSort.value)
        AnalyticsDelegate.logEvent("library", "switch_type_filter")
    }

    fun onCancelDownload(resource: Resource2) {
        cancelDownload(resource)
        resource.currentlyDownloading = false
    }

    fun onCancelDownloadAllVolumes(bookSet:BookSet) {
        DownloadManager2.getInstance().cancelDownload(bookSet.productId)
        bookSet.currentlyDownloading = false
    }

    fun onDownloadAllVolumes(bookSet: BookSet) {
        DownloadManager2.getInstance().downloadProduct(bookSet.productId, true)
        bookSet.currentlyDownloading = true

        // The set itself tracks the download, not its volumes
        for (componentId: Long in bookSet.bookSetComponents) {
            LibraryItemsCache.getLibraryItemAsResource(componentId)?.currentlyDownloading = false
        }
    }

    private fun saveBookSetLastTabsForNextLaunch() {
        saveBookSetSelectedTabs()
    }

    fun onLibraryFirstRunTutorialShown() {
        // The flag is hidden now and also stored, so the tutorial does not return on the next
        // launch.
        _showLibraryFirstRunTutorial.value = false
        LibraryPreferences.LIBRARY_SHOW_FIRST_RUN_TUTORIAL.setBoolean(getApplication(), false)
    }

    /**
     * Components are refreshed before counting, so the loop uses the current component list. Null
     * components are skipped, and the document itself is released after all its components.
     */
    private fun offloadDocument(doc: LibraryProduct) {
        doc.refreshComponents()

        val count: Int = doc.getNumberOfAvailableComponents()
        // When the count is 0, only the document itself is released.
        for (i in 0 until count) {
            val c: Component? = doc.getComponentAtIndex(i)

            c?.releaseContent()
        }
        // Release the document itself as well as its components
        doc.releaseContent()
    }

    @Subscribe
    fun onEvent(event: IapPriceUpdateEvent) {
         // Update the prices of all elements with the updated prices from Amazon and Google Play
        for (element: RecommendedElement2 in _recommendedElements.value.values) {
            // Elements with no price in this event keep their previous price.
            event.getPrice(element.productId)?.let { iapPrice ->
                element.updatePriceFromAmazonAndGooglePlay(iapPrice)
            }
        }
    }

    fun onFilterGlobalPositionFound(filterSize: Size, filterOffset: Offset) {
        _libraryFirstRunTutorialFilterSize.value = filterSize
        _libraryFirstRunTutorialFilterOffset.value = filterOffset
    }

    private fun ifResourceHasParentCollectionRecountTheCollection(resourceId: Long) {
        LibraryItemsCache.getParentAsBookSetIfItExists(resourceId)?.let { parentBookSet ->
            parentBookSet.recountVolumes()
        }
    }

    fun onAudioProgressUpdated(productID: Long, progress: Float) {
        // NOTE: The .toInput ensures that the ResourceAdapter doesn't think that this
        // is a payload
        (LibraryItemsCache.getLibraryItemAsResource(productID.toInput()) as? AudioResource)
            ?.apply {
                // Items that are missing or are not AudioResource are ignored.
                currentProgress = progress
            }
    }

    fun onNotificationsScreenDismissed() {
        // The in-memory badge is cleared, and the seen state is stored through UpsellsManager for
        // later launches.
        _updatesBadged.value = false
        UpsellsManager.notificationItemsBadgesSeen(getApplication())
    }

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
            // sort_by is left out when no analytics name exists for the current sort.
            params.add(AnalyticsParam("sort_by", it))
        }
        AnalyticsDelegate.logEvent("library", "select_product", *params.toTypedArray())

        // BookSet and Video items are logged here but not opened or downloaded.
        when (libraryItem) {
            is Resource2 -> {
                onOpenOrDownloadResource(libraryItem)
            }
            is StudyBible -> {
                onOpenOrDownloadStudyBible(libraryItem)
            }
        }
    }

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

    fun onOffloadAndHideLibraryItem(libraryItem: ILibraryItem) {
        // The product is offloaded first. Then every id in allProductIdsToBeHidden is dropped from
        // the cache, and the list is rebuilt with the current filter and sort.
        libraryItem.otDocument.offloadAndHide()

        for (productId: Long in libraryItem.allProductIdsToBeHidden) {
            LibraryItemsCache.removeLibraryItem(productId)
        }

        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
    }

    fun onOffloadResource(resource: Resource2) {
        // The flag is cleared even when the document is not available. The offload, the parent
        // recount and the analytics event happen only for available documents.
        resource.downloaded = false

        if (resource.otDocument.isAvailable()) {
            offloadDocument(resource.otDocument)
            // This runs after the offload, so the parent set's recount sees the volume as gone.
            ifResourceHasParentCollectionRecountTheCollection(resource.productId)

            AnalyticsDelegate.logEvent(
                "library_offload",
                "offload_product",
                AnalyticsParam("product_id", resource.productId)
            )
        }
    }

    /**
     * Volumes are marked not downloaded before recountVolumes, so the recount sees the updated
     * flags. Progress and the downloading flag are reset on the set itself.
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

    fun onOffloadStudyBible(studyBible: StudyBible) {
        offloadDocument(studyBible.otDocument)
        studyBible.downloadProgress = 0F
        studyBible.currentlyDownloading = false
        // This recheck runs after the offload, so it reflects the released components.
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

    fun onPlayAudioInBackground(resource: Resource2) {
        AudioPlayerFragment.launchPlayerInBackground(context, resource.productId, null, null, true)
    }

    fun onOpenLibraryItemInEngine(libraryItem: ILibraryItem, engine: Int) {
        // The library stays open when the open fails, so the user can retry.
        openProductInEngine(libraryItem.otDocument, engine) {
            // Close the library only when the product was opened successfully
            if (it) onCloseLibrary()
        }
    }

    fun onLastOpenedAndCurrentlyReadingClicked(libraryItem: ILibraryItem) {
        if (!libraryItem.otDocument.isAvailable()) {
            onDownloadLibraryItem(libraryItem)
        } else {
            onOpenLastOpenedAndCurrentlyReadingInEngine(libraryItem, mainTextEngine)
        }
    }

    fun onOpenLastOpenedAndCurrentlyReadingInEngine(libraryItem: ILibraryItem, engine: Int) {
        // If the library item belongs to a set, open the set instead
        val id: Long = libraryItem.otDocument.getInt64AtColumnNamed("parent_bookset_id")

        // When the cache has no set for parent_bookset_id, the item itself is opened instead.
        LibraryItemsCache.getLibraryItemAsBookSet(id)?.let {
            onOpenLibraryItemInEngine(it, engine)
        } ?: kotlin.run {
            onOpenLibraryItemInEngine(libraryItem, engine)
        }
    }

    fun onBookSetUpgradesTabShown(bookSetId: Long) {
        UpsellsManager.upgradesTabUpsellsSeen(getApplication(), bookSetId)
    }

    /**
     * Preferences are saved before the listeners are unregistered. The view mode event is posted
     * last and reads the stored preference, not in-memory state.
     */
    override fun onCleared() {
        saveAlreadyShownUpdatesPreferencesForNextLaunch()
        saveBookSetLastTabsForNextLaunch()

        // This view model created these listeners in init, so it unregisters them here.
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

    private fun getFilterNameForAnalytics(filter: LibraryFilter): String {
        // Branches are matched in order, so if the default category id equals one of the
        // LibraryFilter constants, "all" wins. The result is lowercased; for example, Category
        // gives "category", and a key that cannot be found gives "unknown_key".
        return when (filter.filterType) {
            LibraryFilterType.Books -> {
                when (filter.objectId) {
                    BibleApplication.getAppInstance().resources
                        .getInteger(R.integer.default_library_category_objId).toLong() -> "all"
                    LibraryFilter.LIBRARY_FILTER_OWNED.toLong() -> "owned"
                    LibraryFilter.LIBRARY_FILTER_DOWNLOADED.toLong() -> "offline"
                    LibraryFilter.LIBRARY_FILTER_AUDIO.toLong() -> "audio"
                    LibraryFilter.LIBRARY_FILTER_DEFAULT_STUDY_BIBLES.toLong() -> "default_study_bible"

                    else -> "all"
                }
            }

            LibraryFilterType.Key -> {
                // For key, we take the selected key name
                otLibrary.getInstance().getKey(filter.objectId)?.name ?: "unknown_key"
            }

            LibraryFilterType.Category -> {
                // For category we just return the filter type
                filter.filterType.toString()
            }
            else -> filter.filterType.toString()
        }.lowercase()
    }

}
