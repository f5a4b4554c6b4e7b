/*
 * Holds a store product page's id, page type and launch source, with a product detail that may be
 * null.
 */
package quabevio.melvovio.store.product.stateModels

import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.product.models.ProductPageTypeEnum

data class StoreProductPageStateModel(
    val productId: Long,
    val productDetail: ProductDetail?,
    val productPageTypeEnum: ProductPageTypeEnum,
    val launchSource: String
)
