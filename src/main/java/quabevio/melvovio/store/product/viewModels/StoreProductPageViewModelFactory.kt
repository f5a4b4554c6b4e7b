/*
 * Builds the product page view model from the route's values. The view model takes constructor
 * arguments that the default provider cannot pass.
 */
package quabevio.melvovio.store.product.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import quabevio.melvovio.store.product.models.ProductPageTypeEnum

class StoreProductPageViewModelFactory(val productId: Long, val productPageTypeEnum: ProductPageTypeEnum, val launchSource: String): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Classes that StoreProductPageViewModel cannot be assigned to are rejected here, so the
        // unchecked cast below runs only for a matching class.
        if (!modelClass.isAssignableFrom(StoreProductPageViewModel::class.java)) {
            throw IllegalArgumentException("Unknown View Model Class")
        }

        return StoreProductPageViewModel(productId, productPageTypeEnum, launchSource) as T
    }
}
