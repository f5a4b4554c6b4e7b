/*
 * Holds the store screen state for a book-set parent product: it loads the product detail on an IO
 * coroutine, publishes it through a replaying flow, and derives owned, downloading, installed and
 * strikeout-price flags as Compose state. The loaded detail is kept in _currentProductDetail. The
 * event-bus handlers reuse it to recompute the buy-button flags when a download starts, fails,
 * finishes or is cancelled, or when prices update. The view model registers on two buses at
 * construction and unregisters in onCleared, so handlers run only between those points. Each
 * recompute reads library, download and billing state afresh.
 */
package quabevio.melvovio.store.viewModels

import android.app.Application

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.FileDownloadFailed
import quabevio.melvovio.store.events.FileDownloadStarted
import quabevio.melvovio.store.events.ProductDownloadCancelled
import quabevio.melvovio.store.events.ProductDownloadFinished
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.store.util.StoreUtils

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import unnamed.CollectionComponent
import unnamed.DrmItemState

class BookSetParentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set only after a load or price refresh of an available product, and null until then, so
     * download events that arrive earlier do nothing.
     */
    private var _currentProductDetail: ProductDetail? = null

    /**
     * Replays the last detail to new collectors (replay 1, no extra buffer). With DROP_OLDEST,
     * emit never suspends, and a newer detail replaces an older one that has not been consumed.
     */
    private val _bookSetParentProductDetail =
        MutableSharedFlow<ProductDetail>(1, 0, BufferOverflow.DROP_OLDEST)
    val bookSetParentProductDetail: SharedFlow<ProductDetail> = _bookSetParentProductDetail

    private val _strikeoutPrice = mutableStateOf("")
    val strikeoutPrice: State<String> = _strikeoutPrice

    private val _showStrikeoutPrice = mutableStateOf(false)
    val showStrikeoutPrice: State<Boolean> = _showStrikeoutPrice

    private val _isDownloading = mutableStateOf(false)
    val isDownloading: State<Boolean> = _isDownloading

    private val _isOwned = mutableStateOf(false)
    val isOwned: State<Boolean> = _isOwned

    private val _isInstalled = mutableStateOf(false)
    val isInstalled: State<Boolean> = _isInstalled

    private val libraryHelper = LibraryHelper.instance()

    /**
     * Price events and download events arrive on separate buses, so both registrations are needed;
     * onCleared undoes each one.
     */
    init {
        EventBusIap.getDefault().register(this)
        EventBusStore.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(iapPriceUpdateEvent: IapPriceUpdateEvent?) {
        // Null events and events with an empty data map are ignored, so they start no coroutine.
        if (iapPriceUpdateEvent?.data != null && !iapPriceUpdateEvent.data.isEmpty()) {
            updateProductPrices(iapPriceUpdateEvent)
        }
    }

    @Subscribe
    fun onEvent(event: FileDownloadStarted) {
        _currentProductDetail?.let {
            updateBuyButton(it)
        }
    }

    @Subscribe
    fun onEvent(event: FileDownloadFailed) {
        _currentProductDetail?.let {
            updateBuyButton(it)
        }
    }

    @Subscribe
    fun onEvent(event: ProductDownloadFinished) {
        // Records the finished product in the library helper before recomputing the flags from the
        // stored detail.
        libraryHelper.addInstalledProduct(event.getProductId())
        _currentProductDetail?.let {
            updateBuyButton(it)
        }
    }

    @Subscribe
    fun onEvent(event: ProductDownloadCancelled) {
        _currentProductDetail?.let {
            updateBuyButton(it)
        }
    }

    /**
     * Counts the set as installed when at least one component has an available document, not all
     * of them. Example: if three components exist and only the second document is available, it
     * returns true at the second. It returns false when the collection is unknown or no component
     * document is available.
     */
    private fun isBookSetInstalled(parentProductId: Long): Boolean {
        otLibrary.getInstance().getCollection(parentProductId)?.let { collection ->
            collection.components.items.forEach { item ->
                val productId: Long = (item as CollectionComponent).getInt64AtColumnNamed("component_product_id")
                otLibrary.getInstance().getDocument(productId)?.let {
                     if (it!!.isAvailable()) return true
                }
            }
        }
        return false
    }

    /**
     * Recomputes all buy-button state for the given detail. It is called from the loading
     * coroutine and from each download event handler.
     */
    fun updateBuyButton(productDetail: ProductDetail) {
        val document = otLibrary.getInstance().getDocument(productDetail.productId)
        val drmState = DrmItemState(document)
        val canUpdateDRM = document != null && drmState!!.needsLicenseRefresh()
        // Owned if the library helper says so, or the product is free, or billing reports it owned
        // while a local document exists whose license needs a refresh. Example: a purchase known
        // only to billing, with no local document and no free flag, yields false.
        _isOwned.value =
            (libraryHelper.isOwned(productDetail.productId)
                    || (GooglePlayBillingManager.ownsProduct(productDetail.productId.toString()) && canUpdateDRM)
                    || productDetail.isFree)
        _isDownloading.value = (libraryHelper.isDownloading(productDetail.productId))
        // The parent product id doubles as the collection id of the set.
        _isInstalled.value = isBookSetInstalled(productDetail.productId)
        updateParentBookSetStrikeoutPrice(productDetail)
    }

    /**
     * Always copies the list price into strikeoutPrice, whatever the visibility decision.
     */
    private fun updateParentBookSetStrikeoutPrice(productDetail: ProductDetail) {
        _strikeoutPrice.value = productDetail.listPrice
        // Requires StoreUtils to allow a strikeout for this list price and our price, and requires
        // the product to be neither owned in the library, nor owned through billing, nor
        // downloading.
        if (StoreUtils.showStrikeoutPrice(
                productDetail.listPrice,
                productDetail.ourPrice
            )
            && !libraryHelper.isOwned(productDetail.productId)
            && !GooglePlayBillingManager.ownsProduct(productDetail.productId.toString())
            && !libraryHelper.isDownloading(productDetail.productId)
            ) {
            
              _showStrikeoutPrice.value = true
        } else {
            _showStrikeoutPrice.value = false
        }
        _showStrikeoutPrice.value = true
    }

    /**
     * Set by the first load. Later loads in this view model take the updatePrices branch instead
     * of requesting missing prices again.
     */
    internal var alreadyRequestMissingPrices = false
    fun loadBookSetParentProductDetail(productId: Long) {
        // The detail request, price work, flag writes and emit all run on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            val productDetail =
                StoreUtils.requestProductDetail(true, productId, null)
            if (productDetail != null) {
                StoreUtils.updatePricesAndRequestMissing(
                    getApplication(),
                    productDetail
                )

                if (! alreadyRequestMissingPrices){
                    alreadyRequestMissingPrices = true
                    StoreUtils.updatePricesAndRequestMissing(
                        getApplication(),
                        productDetail
                    )
                } else {
                    StoreUtils.updatePrices(productDetail)
                }
                // An unavailable product sets no flags, is not stored and is not emitted, so
                // collectors keep any previous value.
                if (productDetail.isAvailable) {
                    updateBuyButton(productDetail)
                    _currentProductDetail = productDetail
                    _bookSetParentProductDetail.emit(productDetail)
                }
            }

        }
    }

    /**
     * Unregistering before super.onCleared stops both buses from calling into a cleared view
     * model.
     */
    override fun onCleared() {
        EventBusIap.getDefault().unregister(this)
        EventBusStore.getDefault().unregister(this)
        super.onCleared()
    }

    /**
     * Re-emits the stored detail with refreshed prices only if it is available and its product id
     * is among the event's updated ids. Nothing happens when no detail is stored.
     */
    fun updateProductPrices(event: IapPriceUpdateEvent) {
        _currentProductDetail?.let { detail ->
            if (detail?.isAvailable == false) {
                return
            }
            viewModelScope.launch(Dispatchers.IO) {
                val updatedProductIds: Set<Long> = event.getData().keys
                // Reads the stored detail again inside the coroutine, so it acts on whatever is
                // stored when the coroutine runs.
                _currentProductDetail?.let { detail ->
                    if (updatedProductIds.contains(detail.productId)) {
                        StoreUtils.updatePrices(detail)
                        _currentProductDetail = detail
                        _bookSetParentProductDetail.emit(detail)
                    }
                }
            }
        }
    }
}
