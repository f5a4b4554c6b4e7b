package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.navigate.OpenProductPage
import quabevio.melvovio.fragments.library.events.navigate.ShowNetworkSettings
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.LibrarySubscriptionTutorial
import quabevio.melvovio.fragments.library.libraryRepo.UpdatesCacheManager
import quabevio.melvovio.fragments.library.libraryRepo.UpsellsManager
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.BookSetVolumeProduct
import quabevio.melvovio.fragments.library.models.LibraryBookSetVolumesData
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import core.otBook.library.otLibrary
import core.otBook.location.otEPubWordLocation
import core.otBook.location.otVerseLocation
import core.otFoundation.logging.otSessionStatus
import core.otReader.webTextView.otWebTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.BookComponentStore
import unnamed.DownloadManager2
import unnamed.ReadingLocation
import unnamed.RecentTextLocation
import unnamed.RecommendedFeed

@StabilityInferred(parameters = 0)
class LibraryViewModel(application: Application): AndroidViewModel(application), AudioProgressListener.Callback, LifecycleObserver {
    private var alreadyMarkRecommendedAsSeen = false
    private val _currentDisplayBookSet: MutableStateFlow<BookSet>
    private val _loadingBookSetVolumeData: MutableState<Boolean>
    private val _recommendedElements: MutableStateFlow<LinkedHashMap<Long, RecommendedElement2>>
    private val _currentBookSetTab: MutableState<BookSetMainScreenRoutes>
    private val _curFilter: MutableState<LibraryFilter>
    private val _curSort: MutableState<Int>
    private val _updatesBadged: MutableStateFlow<Boolean>
    private val _restoreResourceTutorialsToShow: MutableState<Int>
    private val _manageAudioStorageLoading: MutableState<Boolean>
    private val subscriptionTutorialEvent: State<EventPostPurchaseEvent?>
    private val _shouldShowSubscriptionTutorial: MutableState<Boolean>


    @Subscribe
    fun onPostProductPurchasedRecommended(event: EventPostPurchaseEvent) {
        //Clear out cached data so it's refreshed in the display observable
        LibraryRepo.clearCoreLibraryCache()
        LibraryItemsCache.clearCache()
        refreshRecommendedData()

        // The caches are cleared before the refresh so the reload runs with the current filter and
        // sort and does not read stale entries.
        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
    }

    private val _bookSetVolumesData : MutableStateFlow<LibraryBookSetVolumesData>


    fun onPurchaseForRecommendedItem(productId : Long){
        RecommendedFeed.getInstance().markSeen(productId)
        // Only ids present in the current recommended map get their seen state updated in place.
        // Other ids are marked only in the feed.
        _recommendedElements.value.get(productId)?.let { recommendedElement ->
            recommendedElement.updateAlreadySeen(true)
        }
        // The source page is stored before the purchase event is posted, so it is already set when
        // the event goes out.
        GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.RECOMMENDED)
        EventBus.getDefault().post(ProductPurchaseEvent(productId.toString()))

    }

    fun onRecommendedItemsShown() {
        if (!alreadyMarkRecommendedAsSeen) {
            viewModelScope.launch(Dispatchers.IO) {
                _recommendedElements.value.keys.forEach { productId ->
                    RecommendedFeed.getInstance().markSeen(productId)
                }
            }
            // The flag is set right away, before the IO coroutine runs, so a second call made
            // while the first is still marking does not launch another pass. The key set is read
            // inside the coroutine, so it holds whatever entries exist when the coroutine starts.
            alreadyMarkRecommendedAsSeen = true
        }
    }

    fun onRedirectToNetworkConnection(){
        // If the library bus has no default instance, nothing is posted.
        LibraryEventBus.default?.post(ShowNetworkSettings())
    }

    fun onShowRestoreResourceTutorialShown(){
        // The guard keeps the remaining count from going below zero. The decremented value is
        // saved so it survives restarts.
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
        _curSort.value = sort
        // The chosen sort is saved so it is restored the next time preferences are read.
        LibraryPreferences.LIBRARY_SORT.setInt.invoke(getApplication(), _curSort.value)
        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, sort)
    }

    fun onSubscriptionResourcePopupAccepted(){
        subscriptionTutorialEvent.value?.let{
            // With no purchase event recorded, accepting the popup downloads nothing.
            DownloadManager2.getInstance().downloadProducts(it.productsToDownload, true)
        }

    }


    fun onSubscriptionResourcePopupShown(){
        LibrarySubscriptionTutorial.tutorialShown()
        // This reads the flag again after tutorialShown() so the state reflects any change that
        // call made.
        _shouldShowSubscriptionTutorial.value = LibrarySubscriptionTutorial.showSubscriptionTutorial
    }

    fun onUnhideLibraryItem(libraryItem: ILibraryItem){
        val doc = otLibrary.getInstance().GetDocument(libraryItem.productId)
        doc.DeleteDocument(false)
    }

    fun onUpdateAllLibraryItems(libraryItems: List<ILibraryItem>){
        libraryItems.forEach{
            onUpdateLibraryItem(it)
        }
    }

    fun onUpdateLibraryItem(libraryItem: ILibraryItem){
        // Codes other than 1–5 do nothing. Each branch casts, so the item must be of the matching
        // type or the cast throws.
        when(libraryItem.otDocument.P0()){
            1 -> onDownloadResource(libraryItem as Resource2) //normal resource
            2 -> onUpdateAudioItem(libraryItem as Resource2) //audio resource
            3, 4 -> onDownloadAllVolumes(libraryItem as BookSet)
            5 -> onDownloadStudyBible(libraryItem as StudyBible)
        }
    }

    fun onUpdatesScreenDismmissed(){
        _updatesBadged.value = false
        UpdatesCacheManager.markAllUpdatesAsPreviouslySeen()
    }

    fun onUpsellNotificationItemClickedOrDeleted(bookSetId: Long){
        UpsellsManager.notificationItemSeenOrDeleted(getApplication(), bookSetId)
    }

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

    fun openStoreProductPage(productId: Long, otStoreButtonSource: String) {
        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", otStoreButtonSource)
        LibraryEventBus.default?.post(OpenProductPage(productId))
    }


    /*********
     *
     * Internal view model logic to implement actions
     *
     **********/


    fun refreshBookSetScreenDisplayData(bookSet: BookSet){
        // The loading flag is raised on the calling thread before the background work starts, so
        // the UI can show loading immediately.
        _loadingBookSetVolumeData.value = true

        viewModelScope.launch(Dispatchers.IO) {
            _currentDisplayBookSet.value = bookSet
            //get most recently opened volume of study package to display on main book set screen
            val recentReadingLocation: ReadingLocation? = RecentTextLocation.locationFor(bookSet.otDocument)

            val recentLocationResource: Resource2? =
                recentReadingLocation?.productId?.let { productId ->
                    val lib = LibraryItemsCache
                    lib.getLibraryItemAsResource(productId) ?: lib.createResourceFromProductIdAndAddToCache(productId)
                }


            //If we are on the reader screen and move to the library, it might be for this book set in which case we want to set the correct resource
            var recentLocationResourceOverride : Resource2? = null
            var foundRecentComponent = false
            // Matching against the open reader only happens for book sets of type 1. Other types
            // keep the stored recent location.
            if (bookSet.otBookSet.bookSetType == 1){
                val componentStore = bookSet.otDocument.GetChapterReader()?.getDocumentStore() as? BookComponentStore
                val curWebView = BibleWebViewRepo.mainWebViewData.value.readerCoreInterface
                val curLocationInWebView: otVerseLocation? = curWebView?.GetCurrentStartLocation()?.verseLocation
                val openLocation: otEPubWordLocation? = otWebTextView.GetInitialDocumentOpenLocation(bookSet.otDocument, curWebView)?.wordLocation
                val mostRecentComponentLocation = componentStore?.loadWordLocation(openLocation)
                //If most recently opened word location is on same verse number as currently opened chapter in the webView of chapter reader
                //then this represents the most likely book set
                if (mostRecentComponentLocation?.verseLocation?.verseNumber == curLocationInWebView?.verseNumber && mostRecentComponentLocation != null) {
                    val lib = LibraryItemsCache
                    recentLocationResourceOverride = lib.getLibraryItemAsResource(mostRecentComponentLocation.productId) ?: lib.createResourceFromProductIdAndAddToCache(mostRecentComponentLocation.productId)
                    foundRecentComponent = true
                }
            }



            // A component found from the reader's current verse takes priority over the stored
            // recent location, even when both exist.
            val volumesData = LibraryBookSetVolumesData(bookSet.productId, if (foundRecentComponent) recentLocationResourceOverride else recentLocationResource, foundRecentComponent)

            //Get volumes
            val tab = _currentBookSetTab.value
            // The filter is picked once from the tab value at launch time. Switching tabs while
            // this runs does not change which filter this pass uses.
            val filter: (Resource2) -> Boolean = when (tab){
                BookSetMainScreenRoutes.CloudScreen -> cloudScreenFilter
                BookSetMainScreenRoutes.DeviceScreen -> deviceScreenFilter
                BookSetMainScreenRoutes.UpgradesScreen -> upgradesScreenFilter
                else -> defaultScreenFilter
            }
            bookSet.bookSetComponents.forEach { productId ->
                val lib = LibraryItemsCache
                var componentResource = lib.getLibraryItemAsResource(productId)

                // A component with no cached resource is built from its document when one exists.
                // If there is no document, it appears only on the upgrades tab and only if it is a
                // valid upsell.
                if (componentResource == null){
                    val doc = otLibrary.getInstance().GetDocument(productId)
                    if (doc != null){
                        componentResource = lib.createResourceFromProductIdAndAddToCache(doc.GetObjectId())
                    } else if (tab === BookSetMainScreenRoutes.UpgradesScreen && bookSet.validUpsells.value.contains(productId)){
                        val component = bookSet.otBookSet.getComponent(productId)
                        val order = component.getInt64AtColumnNamed("component_order")
                        // This shadows the loop's productId with the id stored in the component
                        // row, and that stored id is what the product entry carries.
                        val productId = component.getInt64AtColumnNamed("component_product_id")
                        val volumeName = component.getStringAtColumnNamed("volume_name").platformString
                        // Upsell products are added directly and skip the tab filter, which
                        // applies only to resources.
                        volumesData.addProduct(order, BookSetVolumeProduct(productId, volumeName))
                    }
                }

                // Resources are keyed by the component order from the book set, not by their
                // position in bookSetComponents.
                if (componentResource != null && filter(componentResource)) volumesData.addResource(bookSet.otBookSet.getComponentOrder(productId), componentResource)
            }

            // The result is published before switching to Main, so refreshBookSetVolumesOnMain
            // sees the new data.
            _bookSetVolumesData.value = volumesData

            withContext(Dispatchers.Main){
                refreshBookSetVolumesOnMain()
            }
        }

    }

    /**
     * Shows valid, non-local-only items that lack at least one of these: being installed, being a
     * foundation package, or being owned.
     */
    private val cloudScreenFilter: (Resource2) -> Boolean = {
        !it.isInvalid() &&
                ((!it.otDocument.IsLocallyInstalled() || !it.isFoundationPackage() || !it.isMyResource()) //not locally installed OR not a foundation package WITH license OR not licensed
                    && !it.isLocalOnlyItem())
    }

    /**
     * Shows valid items that are installed, or that are owned foundation packages even if not
     * installed.
     */
    private val deviceScreenFilter : (Resource2) -> Boolean = {
        !it.isInvalid() &&
                (it.otDocument.IsLocallyInstalled() || (it.isFoundationPackage() && it.isMyResource()))
    }

    private val upgradesScreenFilter : (Resource2) -> Boolean = {
        !it.isInvalid() &&
                (it.currentNavigationLocations.value.contains(it.currentNavigationLocations.value.size))
    }

    /**
     * Shows installed items, but excludes foundation packages the user does not own.
     */
    private val defaultScreenFilter : (Resource2) -> Boolean = {
        !it.isInvalid() &&
                (it.otDocument.IsLocallyInstalled() && (!it.isFoundationPackage() || it.isMyResource()) )
    }


    fun refreshLibraryMainScreenDisplay(){
        updateDisplayDocumentsWorkerThreadWrapper(_curFilter.value, _curSort.value)
    }


    fun refreshManageAudioStorageData(productId: Long){
        _manageAudioStorageLoading.value = true
        viewModelScope.launch (Dispatchers.IO){
            loadManageAudioStorageData(productId)
        }
    }

}
