/*
 * Builds lists of recommended products from the recommended feed, leaving out products the user
 * already owns through Google Play billing. Each load function requests the feed; when it answers,
 * an IO coroutine filters out owned products, asks the price tracker for cached or missing prices
 * of the remaining IDs, wraps each product, and passes the list to the callback. Ownership is
 * recomputed on every filter call. Only errors thrown while starting the feed request are caught;
 * they are logged and reported as an empty list.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import androidx.annotation.WorkerThread
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.GooglePlayBillingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.ProductInfo
import unnamed.RecommendedFeed

object RecommendedRepo {

    /**
     * filter out owned products
     */
    private fun filterOutOwnedProducts(webProducts: Iterable<ProductInfo>): List<ProductInfo> {
        val filtered: MutableList<ProductInfo> = ArrayList()
        // The getter rebuilds the set on each read, so it is read once here rather than once per
        // product.
        val ownedProducts = ownedProducts
        // Keeps feed order, so feed IDs 5, 7, 9 with 7 owned give 5, 9.
        for (p in webProducts) if (!ownedProducts.contains(p.GetProductId())) filtered.add(p)
        return filtered
    }

    private val ownedProducts: Set<Long>
        get() {
            val ret: MutableSet<Long> = LinkedHashSet()
            val owned = GooglePlayBillingManager.ownedProducts()

            // We are just checking products and not subscriptions
            for (productId in owned) {
                // Subscriptions are skipped, so an owned subscription never hides a feed product.
                if (!GooglePlayBillingManager.isProductASubscription(productId)) {
                    var productId_Long: Long? = null
                    try {
                        // A numeric ID such as "123" becomes 123L; a non-numeric ID stays null and
                        // is left out.
                        productId_Long = productId.toLong()
                    } catch (pe: NumberFormatException) {
                    }
                    if (productId_Long != null) {
                        ret.add(productId_Long)
                    }
                }
            }
            return ret
        }

    /**
     * request Recommended Elements, and once done, call the callback
     */
    @WorkerThread fun loadRecommendedElements(callback: (List<Element>) -> Unit) {
        try {
            RecommendedFeed.getInstance().requestFeed { recommendedItemsArray ->
                MainScope().launch(Dispatchers.IO) {
                    val ret = mutableListOf<Element>()

                    //Filter out products that you already own
                    val filtered = filterOutOwnedProducts(recommendedItemsArray as Iterable<ProductInfo>)

                    //Load Pricing info for each product and create RecommendedElement
                    AmazonAndGooglePlayPriceTracker.instance.lookupCachedPricesAndRequestMissing(filtered.map { it.GetProductId() })
                    // Elements follow the filtered order, and the price lookup is not awaited.
                    filtered.forEach { p -> ret.add(Element(p)) }
                    // The callback runs on an IO dispatcher thread, not the main thread.
                    callback(ret)
                }
            }
        } catch (ev: Throwable) {
            CrashlyticsDelegate.logException(ev)
            // The callback still fires once with an empty list, so callers are not left waiting.
            callback(listOf())
        }
    }

    /**
     * request Recommended Elements, and once done, call the callback
     */
    @WorkerThread fun loadRecommendedElements2(callback: (List<RecommendedElement2>) -> Unit) {
        try {
            RecommendedFeed.getInstance().requestFeed { recommendedItemsArray ->
                MainScope().launch(Dispatchers.IO) {
                    val ret = mutableListOf<RecommendedElement2>()

                    //Filter out products that you already own
                    val filtered = filterOutOwnedProducts(recommendedItemsArray as Iterable<ProductInfo>)

                    //Load Pricing info for each product and create RecommendedElement
                    AmazonAndGooglePlayPriceTracker.instance.lookupCachedPricesAndRequestMissing(filtered.map { it.GetProductId() })
                    filtered.forEach { p -> ret.add(RecommendedElement2(p)) }
                    // Same flow as the first loader, but it builds RecommendedElement2 items.
                    callback(ret)
                }
            }
        } catch (ev: Throwable) {
            CrashlyticsDelegate.logException(ev)
            callback(listOf())
        }
    }
}
