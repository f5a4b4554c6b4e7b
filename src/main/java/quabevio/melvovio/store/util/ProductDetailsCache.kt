/*
 * Caches product details by product id in a map guarded by one lock. Misses are fetched through
 * StoreUtils while the lock is still held, so concurrent requests wait on each other. clearCache
 * empties the map.
 */
package quabevio.melvovio.store.util

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.store.data.ProductDetail

import java.util.HashMap

object ProductDetailsCache {
    private val lock = Any()
    private val map = HashMap<Long, ProductDetail>()
    fun clearCache() {
        synchronized(lock) { map.clear() }
    }

    fun requestProductDetail(requestCoverImage: Boolean, productId: Long, urlParams: String?): ProductDetail? {
        var productDetail: ProductDetail?
        synchronized(lock) {
            // A cached entry is used only when urlParams is null. Any non-null urlParams forces a
            // fresh fetch, and a non-null result overwrites the cached entry for that id.
            if (map.containsKey(productId) && urlParams == null) {
                productDetail = map[productId]
                // An entry first fetched without a cover image gets one here on demand, stored on
                // the cached object itself.
                if (requestCoverImage && productDetail!!.coverImage == null) {
                    productDetail!!.coverImage =
                        StoreUtils.requestBitmapForProductForm(productId, productDetail!!.productForm)
                }
            } else {
                productDetail = StoreUtils.requestProductDetail(requestCoverImage, productId, urlParams)
                // A null result is not cached, so the next request for that id fetches again. The
                // failure is logged with the network state instead of being thrown.
                if (productDetail != null) {
                    map[productId] = productDetail!!
                } else {
                    val networkConnected: String =
                        QuabeVioApplication.getInstance()?.networkConnected().toString()
                    CrashlyticsDelegate.log("Couldn't find product detail: requestCoverImage=$requestCoverImage, productId=$productId, networkConnected=$networkConnected")
                    CrashlyticsDelegate.logException(NullPointerException())
                }
            }
        }
        return productDetail
    }
}
