/*
 * Holds a product detail with its disclaimer, kept as CharSequence.
 */
package quabevio.melvovio.store.viewModels

import quabevio.melvovio.store.data.ProductDetail

class PromotionData(val productDetail: ProductDetail, val disclaimer: CharSequence) {
}
