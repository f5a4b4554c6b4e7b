/*
 * Shows at most three of the included products, filling each from a batch product request or, if
 * the request omits it, from the included data. The products are published in input order, along
 * with how many were left out. loadIncludedProducts stores the published list in _currentProducts,
 * and updateProductPrices later re-prices and re-emits that list, so price events do nothing
 * before the first load.
 */
package quabevio.melvovio.store.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.WhatsIncludedProduct
import quabevio.melvovio.store.util.StoreUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val MAX_INCLUDED_TO_SHOW = 3

class WhatsIncludedViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * With no replay and one extra buffer slot that drops the oldest value, emit never suspends,
     * and a collector that subscribes after an emission misses it.
     */
    private val _products by lazy { MutableSharedFlow<List<Product>>(0, 1, BufferOverflow.DROP_OLDEST) }
    val products: SharedFlow<List<Product>> = _products

    private val _additionalVolumes = MutableStateFlow(-1)

    // -1 until loaded, then the number of included products beyond those shown
    val additionalVolumes: StateFlow<Int> = _additionalVolumes

    /**
     * Set on the first load only, so later loads refresh prices without requesting missing ones
     * again.
     */
    private var alreadyRequestMissingPrices = false
    private var _currentProducts = listOf<Product>()

    fun loadIncludedProducts(allIncludedProducts: List<WhatsIncludedProduct>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Five included products keep the first three and later give amountOver 2, while two
            // products keep both and give 0.
            val limitedProducts = allIncludedProducts.subList(0, if (allIncludedProducts.size > MAX_INCLUDED_TO_SHOW) MAX_INCLUDED_TO_SHOW else allIncludedProducts.size)

            val productIdsToRequest = arrayListOf<Long>()
            // Starts with every shown id; each id the batch returns is removed, leaving the ids
            // that must be built locally.
            val productIdsMissingFromOrc = arrayListOf<Long>()
            for (product in limitedProducts) {
                productIdsToRequest.add(product.productId)
                productIdsMissingFromOrc.add(product.productId)
            }

            val products = StoreUtils.requestProductInformationBatchRequest(productIdsToRequest)!!
            for (product in products) {
                productIdsMissingFromOrc.remove(product.productId)
                val includedProduct = limitedProducts.find { it.productId == product.productId }
                includedProduct?.let {
                    // A returned product takes the title from the included data, replacing the
                    // fetched one.
                    product.setTitle(it.title)
                }
            }

            // products not returned by the batch request are built from the included product data
            for (productId in productIdsMissingFromOrc) {
                val includedProduct = limitedProducts.find { it.productId == productId }
                includedProduct?.let {
                    val product = Product.createFromWhatsIncludedProduct(includedProduct)
                    products.add(product)
                }
            }

            // must maintain the order of products
            val productsCleaned = arrayListOf<Product>()
            // Rebuilding from the requested ids restores input order and drops any returned
            // product whose id was not requested.
            productIdsToRequest.forEach { productId ->
                val product = products.find { it.productId == productId }
                product?.let {
                    productsCleaned.add(product)
                }
            }

            if (!alreadyRequestMissingPrices) {
                alreadyRequestMissingPrices = true
                StoreUtils.updatePricesAndRequestMissing(getApplication(), productsCleaned)
            } else {
                StoreUtils.updatePrices(productsCleaned)
            }
            _currentProducts = productsCleaned
            _products.emit(productsCleaned)

            // This is set after the emit, so a collector can see the list while the count is still
            // -1.
            val amountOver = allIncludedProducts.count() - limitedProducts.count()
            _additionalVolumes.value = amountOver
        }
    }

    fun updateProductPrices(event: IapPriceUpdateEvent) {
        viewModelScope.launch(Dispatchers.IO) {
            val skusToUpdate = event.data.keys
            val currentCopy = _currentProducts

            // If any of our current products are in the list of prices to update, update all the prices
            val update = currentCopy.any { it.productId in skusToUpdate }
            if (!update) {
                return@launch // Nothing to update
            }

            // All current products are re-priced, not only the matched ones, and the same list is
            // emitted again.
            StoreUtils.updatePrices(currentCopy)
            _currentProducts = currentCopy
            withContext(Dispatchers.Main) {
                _products.emit(currentCopy)
            }
        }
    }
}
