/*
 * Caches localized in-app product prices that come from Google Play billing and publishes new ones
 * through an event bus. Callers pass a list of ids to lookupCachedPricesAndRequestMissing. Cached
 * prices come back at once, and misses go to lookupPricesForProductIds, which queries billing on
 * the IO dispatcher. That call records the first currency seen, turns the details into an
 * id-to-formatted-price map, merges it into the cache and posts IapPriceUpdateEvent on the main
 * thread. The cache is in the companion object, so every instance shares it, and each access locks
 * on the map itself.
 */
package quabevio.melvovio.iap

import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AmazonAndGooglePlayPriceTracker {
    private var mostCommonCurrencyCodes: String? = null

    /**
     * Only INAPP products with one-time offer details are mapped, so subscriptions are skipped.
     * Each productId must be a numeric string, because toLong throws on anything else: "1001"
     * becomes key 1001L.
     */
    fun mapProductIdToPriceForProductDetails(productDetails: List<ProductDetails>): Map<Long, String> {
        val productIDToPrice = HashMap<Long, String>()
        for (productDetails in productDetails) {
            if (productDetails.productType == BillingClient.ProductType.INAPP &&
                productDetails.oneTimePurchaseOfferDetails != null
            ) {
                val priceAmount = productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
                if (priceAmount != null) {
                    productIDToPrice[productDetails.productId.toLong()] = priceAmount
                }
            }
        }
        return productIDToPrice
    }

    // Remembers the currency of the first product that reports one.
    fun setCurrencyIfNeeded(productDetails: List<ProductDetails>) {
        // Once a currency is stored, it is never replaced by later queries.
        if (mostCommonCurrencyCodes == null) {
            for (productDetails in productDetails) {
                if (productDetails.productType == BillingClient.ProductType.INAPP) {
                    val currencyCodes = productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode
                    if (currencyCodes != null) {
                        mostCommonCurrencyCodes = currencyCodes
                        break
                    }
                } else if (productDetails.productType == BillingClient.ProductType.SUBS) {
                    // For subscriptions only the first offer's first pricing phase is read, and
                    // first() throws if either list is empty.
                    val currencyCodes = productDetails.subscriptionOfferDetails?.first()
                        ?.pricingPhases?.pricingPhaseList?.first()?.priceCurrencyCode
                    if (currencyCodes != null) {
                        mostCommonCurrencyCodes = currencyCodes
                        break
                    }
                }
            }
        }
    }

    /**
     * Incoming entries overwrite existing keys, and cached keys that are absent from the input are
     * kept.
     */
    fun setPricesForProductDetails(productIdToPrices: Map<Long, String>) {
        synchronized(mMapPrice) {
            for ((productId, value) in productIdToPrices) {
                mMapPrice[productId] = value
            }
        }
    }

    /**
     * Returns false while no currency has been recorded yet.
     */
    val isUSDCurrency: Boolean
        get() = mostCommonCurrencyCodes?.equals("USD", ignoreCase = true) == true

    fun lookupCachedPrice(productId: Long): String? {
        synchronized(mMapPrice) {
            return mMapPrice[productId]
        }
    }

    /**
     * The result holds only cache hits, in request order. Misses arrive later through
     * IapPriceUpdateEvent. For example, ids [1, 2] with only 1 cached return {1=price} and fetch
     * [2].
     */
    fun lookupCachedPricesAndRequestMissing(productIds: List<Long>): Map<Long, String> {
        val productIDToPriceCache = linkedMapOf<Long, String>()
        val productIDs = mutableListOf<Long>()
        for (productId in productIds) {
            val price = lookupCachedPrice(productId)
            if (price != null) {
                productIDToPriceCache[productId] = price
            } else {
                productIDs.add(productId)
            }
        }
        lookupPricesForProductIds(productIDs)
        return productIDToPriceCache
    }

    // Fetches prices in the background, caches them and posts an update event on the main thread.
    fun lookupPricesForProductIds(productIds: List<Long>?) {
        // When billing is unavailable nothing is fetched or posted, so listeners get no event.
        if (productIds.isNullOrEmpty() || !GooglePlayBillingManager.isGooglePlayBillingAvailable()) return
        MainScope().launch(Dispatchers.IO) {
            val productDetailsList = async { GooglePlayBillingManager.getProductDetails(productIds.map { it.toString() }, BillingClient.ProductType.INAPP) }.await()
            if (productDetailsList != null) {
                setCurrencyIfNeeded(productDetailsList)
                val map = mapProductIdToPriceForProductDetails(productDetailsList)
                setPricesForProductDetails(map)
                // The event carries only this batch's map, not the whole cache.
                withContext(Dispatchers.Main) {
                    EventBusIap.getDefault().post(IapPriceUpdateEvent(map))
                }
            }
        }
    }

    companion object {
        private val logTag = "AmazonAndGooglePlayPriceTracker"

        private val mMapPrice = HashMap<Long, String>()
        private var mInstance: AmazonAndGooglePlayPriceTracker? = null

        val instance: AmazonAndGooglePlayPriceTracker
            get() {
                // Created on first access and reused afterwards.
                if (mInstance == null) {
                    mInstance = AmazonAndGooglePlayPriceTracker()
                }
                return requireNotNull(mInstance)
            }
    }
}
