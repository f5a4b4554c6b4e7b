/*
 * Keeps the related-products list for a store screen and publishes it through a shared flow.
 * loadRelatedProducts runs on the IO dispatcher and fetches detail for each product. It writes
 * prices, availability and a volume subtitle into each item's observable fields, then stores the
 * list and emits it. The view model registers on the IAP event bus when it is built and
 * unregisters in onCleared. Price update events that arrive in between re-read cached prices for
 * the stored list and emit it again, so they only touch the list loaded most recently.
 */
package quabevio.melvovio.store.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.R
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.data.RelatedProduct
import quabevio.melvovio.store.util.StoreUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.greenrobot.eventbus.Subscribe

class RelatedProductsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the last list passed to loadRelatedProducts and starts empty, so price events before
     * the first load find nothing to refresh.
     */
    private var _currentRelatedProducts: List<RelatedProduct> = emptyList()

    private val _relatedProducts: MutableSharedFlow<List<RelatedProduct>> by lazy {
        // With no replay, a collector that subscribes after an emission misses it. The one-slot
        // buffer with DROP_OLDEST lets emit return without suspending and keeps only the newest
        // list when the collector lags.
        MutableSharedFlow<List<RelatedProduct>>(replay = 0, extraBufferCapacity = 1, BufferOverflow.DROP_OLDEST)
    }
    val relatedProducts: SharedFlow<List<RelatedProduct>> = _relatedProducts

    /**
     * Chooses between updatePricesAndRequestMissing and updatePrices for book sets in
     * loadRelatedProducts.
     */
    private var alreadyRequestMissingPrices = false


    init {
        EventBusIap.getDefault().register(this)
    }

    private fun updateProductPrices(iapPriceUpdateEvent: IapPriceUpdateEvent) {
        viewModelScope.launch(Dispatchers.IO) {
            val newPrices = iapPriceUpdateEvent.data.keys
            val currentRelatedProducts = _currentRelatedProducts
            // As soon as one shown product has a new price, refresh all of them from the price cache
            for (relatedProduct in currentRelatedProducts) {
                if (!newPrices.contains(relatedProduct.productId)) {
                    continue
                }
                // Every shown product is refreshed from the cache, not only those named in the
                // event, and products with no cached price keep their old value; for an event with
                // key 5 and a list [5, 9], the match on 5 triggers cache lookups for both 5 and 9.
                for (relatedProduct2 in currentRelatedProducts) {
                    val productDetail = AmazonAndGooglePlayPriceTracker.instance.lookupCachedPrice(relatedProduct2.productId)
                    if (productDetail != null) {
                        relatedProduct2.ourPrice.value = productDetail
                    }
                }

                _currentRelatedProducts = currentRelatedProducts
                withContext(Dispatchers.Main) {
                    _relatedProducts.emit(currentRelatedProducts)
                }
                // Returning after the first match means one event causes at most one refresh and
                // one emission, however many of its keys are in the list.
                return@launch
            }
        }
    }

    fun loadRelatedProducts(relatedProducts: List<RelatedProduct>) {
        viewModelScope.launch(Dispatchers.IO) {
            val productForms = mutableListOf<Long>()
            val productIds = mutableListOf<Long>()

            for (relatedProduct in relatedProducts) {
                productForms.add(relatedProduct.productId)
                productIds.add(relatedProduct.productId)
            }

            // Walking indices from last to first keeps removeAt from shifting the indices still to
            // be visited; with ids [1, 2, 3], removing index 2 leaves indices 1 and 0 pointing at
            // the same ids.
            for (currentIndex in productIds.size - 1 downTo 0) {
                val productForm = productIds[currentIndex]
                val productDetail = StoreUtils.requestProductDetail(false, productForm, "")
                // Only book sets get price, availability and the ownership subtitle here; other
                // forms stay in productIds and receive the plain volume-count subtitle in the loop
                // below.
                if (ProductFormEnum.isBookSet(productDetail.productForm)) {
                    if (alreadyRequestMissingPrices.not())
                        StoreUtils.updatePricesAndRequestMissing(super.getApplication(), productDetail)
                    else
                        StoreUtils.updatePrices(productDetail)

                    val relatedProduct = relatedProducts.find { it.productId == productForm }
                    if (relatedProduct != null) {
                        val resources = getApplication<Application>().resources
                        val isAvailable = productDetail.isAvailable
                        relatedProduct.isAvailable.value = isAvailable
                        val ourPriceText = productDetail.ourPrice
                        relatedProduct.ourPrice.value = ourPriceText
                        val listPrice = productDetail.listPrice
                        relatedProduct.listPrice.value = listPrice
                        productDetail.upgradesAvailable

                        // If nothing is upgradable or the set lists no included volumes, the plain
                        // volume count is shown; otherwise owned is included minus upgradable, so
                        // 10 included with 3 upgradesAvailable shows 7 of 10.
                        if (productDetail.upgradesAvailable <= 0 || productDetail.included.size <= 0) {
                            relatedProduct.subtitle.value = String.format(
                                resources.getString(R.string.library_number_of_volumes),
                                relatedProduct.volumeCount.toString()
                            )
                        } else {
                            val ownedVolumeCount = productDetail.included.size - productDetail.upgradesAvailable
                            relatedProduct.subtitle.value = String.format(
                                resources.getString(R.string.library_number_of_volumes_owned),
                                ownedVolumeCount.toString(),
                                productDetail.included.size.toString()
                            )
                        }
                    }

                    // Removing the handled id leaves productIds holding only the non-book-set
                    // products.
                    productIds.removeAt(currentIndex)
                }
            }
            // Update the remaining relatedProducts
            for (productForm in productIds) {
                val relatedProduct = relatedProducts.find { it.productId == productForm }
                if (relatedProduct != null) {
                    val resources = getApplication<Application>().resources
                    relatedProduct.subtitle.value = String.format(
                        resources.getString(R.string.library_number_of_volumes),
                        relatedProduct.volumeCount.toString()
                    )
                }
            }
            // The list is stored before it is emitted, so a later price event updates the same
            // item objects that the collector receives.
            _currentRelatedProducts = relatedProducts
            // This emission happens on the IO dispatcher, while the price update path switches to
            // Main before emitting.
            _relatedProducts.emit(relatedProducts)
        }
    }

    override fun onCleared() {
        EventBusIap.getDefault().unregister(this)
        super.onCleared()
    }

    /**
     * The IAP event bus calls this for each posted price update; null events and events whose data
     * is null or empty are ignored.
     */
    @Subscribe
    fun onEvent(event: IapPriceUpdateEvent?) {
        if (event == null)
            return

        if (event.data != null && event.data.isNotEmpty()) {
            updateProductPrices(event)
        }
    }
}
