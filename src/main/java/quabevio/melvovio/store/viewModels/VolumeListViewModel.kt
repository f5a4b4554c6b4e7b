package quabevio.melvovio.store.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.WhatsIncludedProduct
import quabevio.melvovio.store.util.StoreUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

class VolumeListViewModel(application: Application) : AndroidViewModel(application) {
  private val _productDetail = MutableStateFlow<ProductDetail?>(null)
  val productDetail: StateFlow<ProductDetail?> = _productDetail

  /**
   * Extra capacity 1 with DROP_OLDEST makes emit never suspend: if a collector lags, an older list
   * is dropped and only the newest is kept.
   */
  private val _products: MutableSharedFlow<List<Product>> by lazy {
    MutableSharedFlow(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  }

  /**
   * Last emitted list, kept so a price update event can re-price and re-emit it without reloading
   * products.
   */
  private var _currentProducts: List<Product> = listOf()
  private var alreadyRequestMissingPrices = false

  val products: SharedFlow<List<Product>> = _products

  fun loadProduct(productId: Long) {
    viewModelScope.launch(Dispatchers.IO) {
      val productDetail = StoreUtils.requestProductDetail(false, productId, null)
      // A null detail leaves the current state untouched and loads no products.
      if (productDetail != null) {
        _productDetail.value = productDetail
        loadVolumeListProducts(productDetail.included)
      }
    }
  }

  private fun loadVolumeListProducts(whatsInluded: List<WhatsIncludedProduct>) {
    viewModelScope.launch(Dispatchers.IO) {
      //first get an arraylist of whatsincludedproductIds
      val whatsIncludedProductIds: ArrayList<Long> = ArrayList()
      val missingProductIds: ArrayList<Long> = ArrayList()

      for (i in whatsInluded) {
        //add to priority ids and to missing ids
        whatsIncludedProductIds.add(i.productId)
        missingProductIds.add(i.productId)
      }

      //then make api call
      //if we fail the first time we will just give up for now
      val products: MutableList<Product> =
        StoreUtils.requestProductInformationBatchRequest(missingProductIds)!!

      //update whatsIncludedProductValues
      //goal here is to update all whats included items to have the right title
      for (i in products) {
        //make sure we remove from missing array
        missingProductIds.remove(i.productId)
        //find correct whats included
        val whatsIncluded = whatsInluded.find { it.productId == i.productId }

        // The title from the included entry overrides the one returned by the batch request.
        if (whatsIncluded != null) {
          //update title
          i.setTitle(whatsIncluded.title)
        }
      }

      //remaining ids were not returned by the api, build them from their whats included entries
      for (i in missingProductIds) {
        // Ids the batch request did not return still get a product built from their included
        // entry, so the list stays complete.
        val whatsIncluded = whatsInluded.find { it.productId == i }
        if (whatsIncluded != null) {
          products.add(Product.createFromWhatsIncludedProduct(whatsIncluded))
        }
      }

      //our products list has values from whatsincluded together with our prioirty ids and we have all items so we can sort
      val sortedProducts: ArrayList<Product> = ArrayList()
      // Rebuilds the list in whats-included order; ids with neither an API result nor an included
      // entry are left out.
      for (i in whatsIncludedProductIds) {
        val product = products.find { it.productId == i }
        if (product != null) {
          sortedProducts.add(product)
        }
      }

      //at this point sortedProducts is an entire sorted list - time to get prices
      if (!alreadyRequestMissingPrices) {
        // Set before the request so only the first load of this view model asks for missing
        // prices; every later load just re-applies prices already known.
        alreadyRequestMissingPrices =true
        //this is the first time we are loading this page
        StoreUtils.updatePricesAndRequestMissing(getApplication<Application>(), sortedProducts)
      } else {
        StoreUtils.updatePrices(sortedProducts)
      }

      _currentProducts = sortedProducts
      _products.emit(sortedProducts)
    }
  }

  fun updateProductPrices(event: IapPriceUpdateEvent) {
    viewModelScope.launch(Dispatchers.IO) {
      val data = event.data.keys
      val currentProducts = _currentProducts
      var isContained = false
      for (i in currentProducts) {
        if (data.contains(i.productId)) {
          isContained = true
          break
        }
      }
      // Skip the update when none of the shown products is in the event, so collectors get no
      // needless emission.
      if (!isContained) {
        return@launch
      }

      StoreUtils.updatePrices(currentProducts)

      _currentProducts = currentProducts
      // Re-emits the same list instance after its prices were updated in place.
      withContext(Dispatchers.Main) { _products.emit(currentProducts) }
    }
  }
}
