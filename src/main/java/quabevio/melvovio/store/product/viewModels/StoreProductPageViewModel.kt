/*
 * Holds the state for one product page. The flow starts with the ids passed in and no product
 * detail, and a background request then fills in the detail. Screens observe only the read-only
 * view of the flow.
 */
package quabevio.melvovio.store.product.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.product.models.ProductPageTypeEnum
import quabevio.melvovio.store.product.stateModels.StoreProductPageStateModel
import quabevio.melvovio.store.util.StoreUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// view model factory exists in same parent package

class StoreProductPageViewModel(val productId: Long, val productPageTypeEnum: ProductPageTypeEnum, val launchSource: String): ViewModel() {

    /**
     * The detail starts as null and stays null until the request in init returns.
     */
    private val _productPageStateModel = MutableStateFlow(StoreProductPageStateModel(productId, null, productPageTypeEnum, launchSource))
    val productPageStateModel: StateFlow<StoreProductPageStateModel> = _productPageStateModel.asStateFlow()

    init {

        // the product detail request blocks, so it runs off the main thread
        viewModelScope.launch(Dispatchers.IO) {
            val productDetail = StoreUtils.requestProductDetail(false, productId, null)

            updateStateModel(productDetail)
        }


    }


    private fun updateStateModel(productDetail: ProductDetail? = null) {

        // Here update retries the copy until it is written atomically, so calling it from the IO
        // coroutine does not race other writers of the flow.
        _productPageStateModel.update {
            // A null argument keeps the detail already held instead of clearing it, so a null
            // result from the request leaves the page as it was.
            val newStateModel = it.copy(productDetail = productDetail ?: it.productDetail)

            newStateModel
        }
    }
}
