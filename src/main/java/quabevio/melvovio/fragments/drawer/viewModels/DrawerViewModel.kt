/*
 * Backs the navigation drawer with StateFlows for the rate-us item, the recommended store product,
 * the verse of the day, the measured height and an expandable sub-list. Drawer data reloads at
 * creation and on each resume, and the recommended-items core notification reloads the store item
 * while it is registered. The list-entry click handlers log analytics, set showSubList and clear
 * the sub-list. A matching DrawerSubListQuerySet event then builds a pending list of lazy item
 * factories, which loadMoreDrawerSubItems pages into subList fifteen at a time under a lock on
 * _subList. The host supplies isDrawerOpen and getDrawerItemsViewLocation for touch tests against
 * the sub-list bounds.
 */
package quabevio.melvovio.fragments.drawer.viewModels

import android.content.SharedPreferences
import android.view.View

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.DrawerStoreSetting
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.CategoryRepo
import quabevio.melvovio.fragments.annotations.repo.ReadingHistoryRepo
import quabevio.melvovio.fragments.drawer.DrawerEventBus
import quabevio.melvovio.fragments.drawer.events.DrawerSubListItemClicked
import quabevio.melvovio.fragments.drawer.events.DrawerSubListQuerySet
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.drawer.models.DrawerSubItem
import quabevio.melvovio.fragments.drawer.models.FetchDrawerSubItem
import quabevio.melvovio.fragments.drawer.models.MessageItemData
import quabevio.melvovio.fragments.drawer.models.StoreItemData
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.messaging.repo.MessagesRepo
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import unnamed.AnnotationCategory
import unnamed.Annotation
import unnamed.ComparableObject
import unnamed.DownloadManager2
import unnamed.HistoryEvent
import unnamed.IndexedSequence
import unnamed.LibraryProduct
import unnamed.ProductInfo
import unnamed.ReadingLocation
import unnamed.RecommendedFeed
import unnamed.Callback
import unnamed.StringFormatHelper

/**
 * Upper bound on how many pending factories a single loadMoreDrawerSubItems call turns into
 * DrawerSubItems.
 */
private const val SUB_LIST_NUM_OF_DATA_TO_LOAD = 15

class DrawerViewModel : ViewModel(), DefaultLifecycleObserver, OTBridgeableObject, View.OnLayoutChangeListener {
    
    /**
     * Supplied by the host; until it is set the drawer counts as closed, so
     * touchInAnnotationSubList returns false.
     */
    var isDrawerOpen: () -> Boolean = { false }
    /**
     * Supplied by the host as the drawer items view's position, read as x at index 0 and y at
     * index 1. Until it is set it yields null, so touch tests fail and the height is measured from
     * 0.
     */
    var getDrawerItemsViewLocation: () -> IntArray? = { null }
    /**
     * The last featured product found. It is kept between store reloads so that a new fetch skips
     * it, and it is still passed along when marketing is turned off.
     */
    private var currentRecommendedProduct: ProductInfo? = null
    
    /**
     * Sub-list bounds relative to the compose root, set by setSubListLayoutCoordinates; Rect.Zero
     * until known.
     */
    private var _subListLayoutRect = Rect.Zero
    
    private val _drawerItemsHeight = MutableStateFlow(0)
    val drawerItemsHeight = _drawerItemsHeight.asStateFlow()
    
    /**
     * Which drawer entry's sub-list is open; UNKNOWN means none, which also makes touch tests
     * return false.
     */
    private val _showSubList = MutableStateFlow(DrawerItemsEnum.UNKNOWN)
    val showSubList = _showSubList.asStateFlow()
    
    /**
     * Pending factories not yet paged into _subList. It is replaced rather than edited and is read
     * or written only while holding the lock on _subList.
     */
    private var _subListDataToLoad: MutableList<FetchDrawerSubItem> = mutableListOf()
    /**
     * Items shown so far; it grows by appended batches and is emptied by resetSubList. This flow
     * object also serves as the lock for the pending list.
     */
    private val _subList = MutableStateFlow<List<DrawerSubItem>>(emptyList())
    val subList = _subList.asStateFlow()
    
    private val _showRateUsItem = MutableStateFlow(false)
    val showRateUsItem = _showRateUsItem.asStateFlow()
    
    private val messageDelegate = MessagesRepo()
    val messageItemData = MessageItemData(messageDelegate.badgeCount, MessagesRepo.messages)
    
    private val _storeItemData = MutableStateFlow<StoreItemData?>(null)
    val storeItemData = _storeItemData.asStateFlow()
    
    private val _votdResult = MutableStateFlow<VerseOfTheDayResult?>(null)
    val votdResult = _votdResult.asStateFlow()
    
    private val bridgeObject = OTBridgeObject(this)
    
    //region Init
    init {
        // Messages refresh on the IO dispatcher; each of the other drawer loads launches its own
        // IO coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            messageDelegate.refreshMessages()
        }
        reloadDrawerItems()
        
        // UXEventBus registration lasts until onCleared, so DrawerSubListQuerySet events still
        // arrive between onPause and onResume.
        registerForCoreNotifications()
        UXEventBus.getDefault().register(this)
    }
    
    /**
     * Reloads messages and drawer data on every resume and registers again for the
     * recommended-items notification dropped in onPause.
     */
    override fun onResume(owner: LifecycleOwner) {
        viewModelScope.launch(Dispatchers.IO) {
            messageDelegate.refreshMessages()
        }
        
        reloadDrawerItems()
        registerForCoreNotifications()
    }
    
    override fun onPause(owner: LifecycleOwner) {
        unregisterForCoreNotifications()
    }
    
    /**
     * Unregistering from the core notification and from UXEventBus stops delivery to this
     * discarded view model.
     */
    public override fun onCleared() {
        super.onCleared()
        unregisterForCoreNotifications()
        UXEventBus.getDefault().unregister(this)
    }
    //endregion
    
    //region Notifications
    private fun registerForCoreNotifications() {
        bridgeObject.RegisterForNotification("RecommendedItemsAvailableNotification")
    }
    
    private fun unregisterForCoreNotifications() = bridgeObject.UnregisterForNotification("RecommendedItemsAvailableNotification")
    
    /**
     * Called through the bridge; only the recommended-items notification is acted on, by reloading
     * the store item.
     */
    override fun HandleNotification(sender: ComparableObject?, notificationName: String?, notificationData: ComparableObject?) {
        if (notificationName == "RecommendedItemsAvailableNotification") {
            loadRecommendedStoreItems()
        }
    }
    //endregion
    
    //region DrawerData
    private fun reloadDrawerItems() {
        loadRateUsItem()
        loadRecommendedStoreItems()
        loadVOTD()
    }
    
    /**
     * Hides the rate-us item once the rater preferences record either don't-show or rate-clicked.
     * Both default to false, so with no stored preferences the item shows.
     */
    private fun loadRateUsItem() {
        val sharedPreferences: SharedPreferences = QuabeVioApplication.getInstance().getSharedPreferences(
            QuabeVioApplication.getInstance().packageName + ".apprater", 0
        )
        val prefsDontShowAgain = sharedPreferences.getBoolean("dontshow", false)
        val prefsRateClicked = sharedPreferences.getBoolean("rateclicked", false)
        
        _showRateUsItem.value = (!prefsDontShowAgain && !prefsRateClicked)
    }
    
    /**
     * When drawer marketing is enabled, a new featured product is fetched first. The store data is
     * then published with the flag and the current product, which keeps its previous value when
     * marketing is off.
     */
    private fun loadRecommendedStoreItems() {
        viewModelScope.launch(Dispatchers.IO) {
            val showMarketingItem = DrawerStoreSetting.shouldShowDrawerMarketing(QuabeVioApplication.getInstance())
            if (showMarketingItem) {
                currentRecommendedProduct = fetchFeaturedProduct()
            }
            _storeItemData.value = StoreItemData(showMarketingItem, currentRecommendedProduct)
        }
    }
    
    /**
     * Suspends until the recommended feed's callback runs. It then returns the feed product
     * matching the first store entry that is available and differs from the current product, or
     * null if there is none.
     */
    private suspend fun fetchFeaturedProduct(): ProductInfo? = suspendCoroutine { cont ->
        RecommendedFeed.getInstance().requestFeed(Callback { items ->
            val products: List<ProductInfo> = (items as IndexedSequence).map { it as ProductInfo }
            // Ids are gathered in feed order so the store can be asked about all of them in one
            // batched request.
            val productIds = ArrayList<Long>()
            products.forEach { productIds.add(it.GetProductId()) }
            
            // Look up store information for the feed's products
            val filteredProducts = StoreUtils.requestProductInformationBatchRequest(productIds)
            // Get our first product that isn't the current product or unavailable
            val returnProduct = filteredProducts.find { productInfo ->
                currentRecommendedProduct?.GetProductId() != productInfo.productId && productInfo.isAvailable
            }?.let {
                // Maps the chosen store entry back by id to the feed's own ProductInfo, so the
                // result has the feed's type rather than the store record's.
                products.find { productInfo -> productInfo.GetProductId() == it.productId }
            }
            cont.resume(returnProduct)
        })
    }
    
    /**
     * Gets the verse of the day for the current time in the stored translation, converted to Long,
     * and publishes it on the IO dispatcher.
     */
    private fun loadVOTD() {
        viewModelScope.launch(Dispatchers.IO) {
            val translationVOTD = VOTDRepo.getVOTDTranslation()
            val result = VerseOfTheDayUtil.Instance().get(System.currentTimeMillis(), translationVOTD.toLong())
            _votdResult.value = result
        }
    }
    //endregion
    
    //region DrawerSubItem Creation
    fun createDrawerSubItemForOtAnnotationCategory(annotationCategory: AnnotationCategory): DrawerSubItem {
        // Categories have no backing document, so the item reports itself as downloaded, with an
        // empty document title and a download action that does nothing.
        return DrawerSubItem(
            data = annotationCategory,
            title = annotationCategory.getStringAtColumnNamed("name")?.value,
            onDataClicked = { DrawerEventBus.default.post(DrawerSubListItemClicked(annotationCategory)) },
            isAssociatedDocumentDownloaded = { true },
            associatedDocumentTitle = { "" },
            downloadAssociatedDocument = { }
        )
    }
    
    /**
     * Returns null when the id no longer resolves to an annotation; the paging code then drops
     * that entry through mapNotNull.
     */
    fun createDrawerSubItemForOtAnnotationId(otAnnotationId: Long): DrawerSubItem? {
        val annotation: Annotation = AnnotationsRepo.getOtAnnotationForOtAnnotationId(otAnnotationId) ?: return null
        
        // Resolved once when the item is built and captured by the lambdas below; it may be the
        // book-upgrade document rather than the annotation's own.
        val document = getDocumentFromSubItemProductId(annotation.GetProductId())
        
        return DrawerSubItem(
            data = annotation,
            title = annotation.getTitle()?.value,
            onDataClicked = { DrawerEventBus.default.post(DrawerSubListItemClicked(annotation)) },
            isAssociatedDocumentDownloaded = {
                when {
                    // Type 1 skips the document check. With no resolved document but a verse
                    // location, the currently open document's availability decides; otherwise it
                    // is the resolved document's availability, or false if there is none.
                    annotation.getAnnotationType() == 1 -> true
                    document == null && annotation.getVerseLocation() != null -> {
                        otLibrary.getInstance().getCurrentDocument()?.isAvailable ?: false
                    }
                    else -> document?.isAvailable ?: false
                }
            },
            associatedDocumentTitle = { document?.GetTitle().orEmpty() },
            downloadAssociatedDocument = {
                if (document != null) {
                    // Only the product ids the repo reports as not yet downloaded are requested;
                    // with no document nothing happens.
                    val productIds = AnnotationsRepo.getUndownloadedProductIds(document)
                    DownloadManager2.getInstance().downloadProducts(productIds, true)
                }
            }
        )
    }
    
    fun createDrawerSubItemForOtHistoryEvent(otHistory: HistoryEvent): DrawerSubItem {
        // The event's productId column picks the document, following a book-upgrade link when one
        // is set.
        val maybeBook = getDocumentFromSubItemProductId(otHistory.getInt64AtColumnNamed("productId"))
        
        return DrawerSubItem(
            data = otHistory,
            title = getOtHistoryEventTitle(otHistory),
            onDataClicked = { DrawerEventBus.default.post(DrawerSubListItemClicked(otHistory)) },
            isAssociatedDocumentDownloaded = {
                when {
                    // Same rule as for annotations but without the type check: a verse location
                    // with no document falls back to the currently open document.
                    maybeBook == null && otHistory.GetLocation()?.getVerseLocation() != null -> {
                        otLibrary.getInstance().getCurrentDocument()?.isAvailable ?: false
                    }
                    else -> maybeBook?.isAvailable ?: false
                }
            },
            associatedDocumentTitle = { maybeBook?.GetTitle().orEmpty() },
            downloadAssociatedDocument = {
                if (maybeBook != null) {
                    val productIds = AnnotationsRepo.getUndownloadedProductIds(maybeBook)
                    DownloadManager2.getInstance().downloadProducts(productIds, true)
                }
            }
        )
    }
    
    private fun getDocumentFromSubItemProductId(productId: Long): LibraryProduct? {
        // Get document given a productId from a subItem
        val document = otLibrary.getInstance().getDocument(productId)
        // Check if this document is part of a book-upgrade set
        val bookUpgradeId = document?.getInt64AtColumnNamed("book_set_upgrade_id") ?: return null
        
        // Null has already been returned if the library lacks the document or the column is null.
        // An upgrade id of 0 keeps the document itself; any other id swaps in that document, which
        // may be null.
        return if (bookUpgradeId != 0L) {
            // Return the book upgrade doc if we found one
            otLibrary.getInstance().getDocument(bookUpgradeId)
        } else {
            document
        }
    }
    
    private fun getOtHistoryEventTitle(historyEvent: HistoryEvent): String? {
        val otLocation: ReadingLocation? = historyEvent.GetLocation()
        val highlightText = otLocation?.getVerseLocation()?.toDisplayString(false)?.value
        // The title uses the event's own document, without the book-upgrade lookup used for the
        // item's download state.
        val maybeDocument: LibraryProduct? = otLibrary.getInstance().getDocument(historyEvent.getInt64AtColumnNamed("productId"))
        val documentTitle: String? = maybeDocument?.GetTitle()
        
        // The verse text and title are joined with a space; if there is no verse text, the
        // title of the contents entry at the location is used and joined with " - "; either form needs a
        // non-empty title, otherwise the result is null.
        return when {
            !highlightText.isNullOrEmpty() && !documentTitle.isNullOrEmpty() -> StringFormatHelper.concat(highlightText, " ", documentTitle)
            else -> {
                // Reached only when the verse text or the title is missing; it looks up the title
                // of the contents entry at the location's physical position.
                val annotationTitle = otLocation?.getPhysicalLocation()?.let { maybeDocument?.getContent()?.getAnnotations()?.findTitleForLocation(it) }
                if (!annotationTitle.isNullOrEmpty() && !documentTitle.isNullOrEmpty()) {
                    StringFormatHelper.concat(annotationTitle, " - ", documentTitle)
                } else {
                    null
                }
            }
        }
    }
    //endregion
    
    //region Annotation Data loading
    private fun loadOtAnnotations(querySet: DrawerSubListQuerySet) {
        // Sub-categories of the queried category come first, then annotation ids, each wrapped as
        // a factory so that items are built only when paged in.
        viewModelScope.launch(Dispatchers.IO) {
            // A query without a category id yields no sub-categories.
            val subCategories = querySet.categoryId?.let { CategoryRepo.loadSubCategoriesFromCategoryId(it) } ?: arrayListOf()
            val ids = AnnotationsRepo.loadAnnotationIds(
                DrawerItemsEnum.getAnnotationTypeFromDrawerItem(querySet.drawerType),
                querySet.sortBy,
                querySet.tagId,
                querySet.highlighterId,
                querySet.categoryId
            )
            
            val fetchList = mutableListOf<FetchDrawerSubItem>()
            fetchList.addAll(subCategories.map { annotationCategory ->
                FetchDrawerSubItem(annotationCategory.GetObjectId()) { createDrawerSubItemForOtAnnotationCategory(annotationCategory) }
            })
            fetchList.addAll(ids.map { id ->
                FetchDrawerSubItem(id.toLong()) { createDrawerSubItemForOtAnnotationId(id.toLong()) }
            })
            
            // The whole pending list is replaced rather than appended to, so a newer query
            // discards whatever remains of an older query that was not yet paged in; a list the
            // user has left while it loaded drops its result.
            synchronized(_subList) {
                if (_showSubList.value != querySet.drawerType) return@launch
                _subListDataToLoad = fetchList
            }
            // Only the first batch is loaded here; later batches need further calls to
            // loadMoreDrawerSubItems.
            loadMoreDrawerSubItems()
        }
    }
    
    private fun loadReadingHistory() {
        // History is only loaded while the history list is the one being shown, so a query that
        // arrives after the user has switched lists is dropped, and so is a load that ends after it.
        if (_showSubList.value == DrawerItemsEnum.HISTORY) {
            viewModelScope.launch(Dispatchers.IO) {
                val history = ReadingHistoryRepo.loadHistory()
                val historyResult = history.map { otHistory ->
                    FetchDrawerSubItem(otHistory.GetObjectId()) { createDrawerSubItemForOtHistoryEvent(otHistory) }
                }.toMutableList()
                
                synchronized(_subList) {
                    if (_showSubList.value != DrawerItemsEnum.HISTORY) return@launch
                    _subListDataToLoad = historyResult
                }
                
                loadMoreDrawerSubItems()
            }
        }
    }
    
    /**
     * Each call launches one IO coroutine that moves up to 15 pending factories into subList. Null
     * results are skipped, so a batch can add fewer items. For example, 40 pending factories give
     * batches of 15, 15 and 10, and a fourth call adds nothing.
     */
    fun loadMoreDrawerSubItems() {
        viewModelScope.launch(Dispatchers.IO) {
            val numDrawerItemsToLoadPerBatch = SUB_LIST_NUM_OF_DATA_TO_LOAD
            // The lock is taken on _subList, which is never replaced, so the writers that swap in
            // a new pending list and each batch take turns.
            synchronized(_subList) {
                // An empty pending list leaves subList unchanged.
                if (_subListDataToLoad.size > 0) {
                    val numToLoad = min(numDrawerItemsToLoadPerBatch, _subListDataToLoad?.size ?: 0)
                    val subItems = _subListDataToLoad.subList(0, numToLoad)
                    val newList = _subList.value.toMutableList()
                    // Items are built while the lock is held, so a pending list swapped in by a
                    // newer query waits until this batch has been appended.
                    newList.addAll(subItems.mapNotNull { it.fetchSubItem() })
                    _subList.value = newList
                    if (_subListDataToLoad.size > numDrawerItemsToLoadPerBatch) {
                        // The remainder is a subList view over the previous pending list, not a
                        // copy.
                        _subListDataToLoad = _subListDataToLoad.subList(numToLoad, _subListDataToLoad?.size ?: 0)
                    } else {
                        _subListDataToLoad = mutableListOf()
                    }
                }
            }
        }
    }
    //endregion
    
    //region UI Actions
    fun setSubListLayoutCoordinates(subListLayoutCoordinates: LayoutCoordinates?) {
        // A null layout resets the bounds to Rect.Zero.
        _subListLayoutRect = subListLayoutCoordinates?.boundsInRoot() ?: Rect.Zero
    }
    
    /**
     * Returns true only while the drawer is open, a sub-list is shown and the host reports a
     * two-element position. The root-relative bounds are shifted by that position first; for
     * example, bounds 0 to 300 wide with the view at x=100 accept touchX from 100 to 400.
     */
    fun touchInAnnotationSubList(touchX: Int, touchY: Int): Boolean {
        if (isDrawerOpen() && showSubList.value != DrawerItemsEnum.UNKNOWN) {
            val subListCoordinates = getDrawerItemsViewLocation()
            if (subListCoordinates != null && subListCoordinates.size == 2) {
                // we have to add the location of the view of the drawer item views
                // because the composable coordinates only start from 0,0 within the composable
                // but in activity coordinates, the view has an offset
                val subListLayoutLeft = _subListLayoutRect.left + subListCoordinates[0]
                val subListLayoutRight = _subListLayoutRect.right + subListCoordinates[0]
                val subListLayoutTop = _subListLayoutRect.top + subListCoordinates[1]
                val subListLayoutBottom = _subListLayoutRect.bottom + subListCoordinates[1]
                
                // Both ranges are inclusive, so a touch exactly on an edge counts as inside.
                return touchX.toFloat() in subListLayoutLeft..subListLayoutRight &&
                    touchY.toFloat() in subListLayoutTop..subListLayoutBottom
            }
        }
        return false
    }
    
    fun rateUsClicked() {
        // Hides the item only in this view model; the rater preferences are not written here, so
        // loadRateUsItem reads them again on the next resume.
        _showRateUsItem.value = false
    }
    
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Height from the drawer items view's y position down to the new bottom edge; if the
        // position is unknown, the top is taken as 0.
        _drawerItemsHeight.value = bottom - (getDrawerItemsViewLocation()?.get(1) ?: 0)
    }
    //endregion
    
    //region Drawer Click Events
    fun onRibbonClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_book_ribbons")
        // showSubList is set before the list is cleared, so a query event for this entry passes
        // the type check in onEvent.
        _showSubList.value = DrawerItemsEnum.RIBBON
        resetSubList()
    }
    
    fun onReadingHistoryClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_reading_history")
        _showSubList.value = DrawerItemsEnum.HISTORY
        resetSubList()
    }
    
    fun onSavedPassagesClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_saved_passages")
        _showSubList.value = DrawerItemsEnum.BOOKMARKS
        resetSubList()
    }
    
    fun onHighlightsClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_highlights")
        _showSubList.value = DrawerItemsEnum.HIGHLIGHTS
        resetSubList()
    }
    
    fun onNotesClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_notes")
        _showSubList.value = DrawerItemsEnum.NOTES
        resetSubList()
    }
    
    fun onTagsClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_tags")
        AnalyticsDelegate.logEvent("tags_list", "open", AnalyticsParam("source", "main_menu"))
        _showSubList.value = DrawerItemsEnum.TAGS
        resetSubList()
    }
    
    fun onHelpClicked() {
        // These handlers only log analytics and change no drawer state.
        AnalyticsDelegate.logEvent("main_menu", "tap_help")
    }
    
    fun onMessagesClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_messages")
    }
    
    fun onMessageClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_message_preview")
    }
    
    fun onStoreClicked() {
        AnalyticsDelegate.logEvent("main_menu", "open_store")
    }
    
    fun onStoreProductClicked() {
        // The store source page is recorded before the analytics event is logged.
        GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.NATIVE_HOME)
        AnalyticsDelegate.logEvent("main_menu", "select_store_item_preview")
    }
    
    fun onVOTDClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_verse_of_the_day")
    }
    
    fun onVOTDPreviewClicked() {
        AnalyticsDelegate.logEvent("main_menu", "tap_verse_of_the_day_preview")
    }
    //endregion
    
    private fun resetSubList() {
        // The visible list is cleared first; then the pending list is emptied under the same lock
        // that the loading and paging coroutines take.
        _subList.value = emptyList()
        synchronized(_subList) {
            _subListDataToLoad = mutableListOf()
        }
    }
    
    @Subscribe
    fun onEvent(event: DrawerSubListQuerySet) {
        if (event.drawerType != _showSubList.value) return
        
        when (_showSubList.value) {
            DrawerItemsEnum.RIBBON, DrawerItemsEnum.NOTES, DrawerItemsEnum.HIGHLIGHTS, DrawerItemsEnum.BOOKMARKS, DrawerItemsEnum.TAGS -> {
                loadOtAnnotations(event)
            }
            DrawerItemsEnum.HISTORY -> {
                loadReadingHistory()
            }
            else -> { }
        }
    }
    
    /**
     * Returns the one bridge object created with this view model, through which the
     * recommended-items notification is registered and unregistered.
     */
    override fun getCoreBridge(): OTBridgeObject {
        return bridgeObject
    }
}
