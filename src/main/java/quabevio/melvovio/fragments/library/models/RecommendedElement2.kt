/*
 * Wraps one recommended web product for a Compose list. The constructor copies the product's
 * fields out of its JSON. It then fills the observable state: the price from the cached store
 * lookup, ownership from whether the library holds that id, and the seen flag from the recommended
 * feed. Later changes go through the two update methods, which write MutableState so composables
 * reading it redraw.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.store.util.StoreUtils

import core.otBook.library.otLibrary

import unnamed.JsonValueConverter
import unnamed.ProductInfo
import unnamed.RecommendedFeed

class RecommendedElement2(private val webProduct: ProductInfo) :
    Comparable<RecommendedElement2?> {
    var productId: Long
    val productName: String
    val subtitle: String
    val coverImageUrl: String
    val documentType: Int
    /**
     * When true, ourPrice and listPrice are both filled for a struck-through display.
     */
    var strikethroughPrice: MutableState<Boolean> = mutableStateOf(false)
    var listPrice: MutableState<String?> = mutableStateOf(null)
    var ourPrice: MutableState<String?> = mutableStateOf(null)
    var ownsProduct: MutableState<Boolean> = mutableStateOf(false)
    var alreadySeen: MutableState<Boolean> = mutableStateOf(false)


    init {
        productId = webProduct.GetProductId()
        productName = webProduct.json.getString("product_name")!!
        subtitle = webProduct.json.getString("subtitle")!!
        coverImageUrl = webProduct.json.getString("img_link")!!
        documentType = webProduct.productType

        // A null cached price leaves all price states at their defaults.
        updatePriceFromAmazonAndGooglePlay(AmazonAndGooglePlayPriceTracker.instance.lookupCachedPrice(productId))
        ownsProduct.value = otLibrary.getInstance().getDocument(productId) != null
        alreadySeen.value = RecommendedFeed.getInstance().isSeen(productId)
    }

    /**
     * Orders by product id difference narrowed to Int; a null other sorts below this element.
     */
    override fun compareTo(other: RecommendedElement2?): Int {
        return if (other != null) {
            val otherProdId = other.productId
            (productId - otherProdId).toInt()
        } else {
            1
        }
    }

    fun updateAlreadySeen(seen: Boolean) {
        alreadySeen.value = seen
    }

    fun updatePriceFromAmazonAndGooglePlay(googlePrice: String?) {
        if (googlePrice != null) {
            // The web list price is JSON list_price, or 0.0 if absent, or -1.0 without JSON,
            // passed as text with the store price.
            strikethroughPrice.value = StoreUtils.showStrikeoutPrice(
                (if (webProduct.json != null) (webProduct.json.json.opt("list_price")?.let { it ->
                    JsonValueConverter.toDouble(it)
                        .toDouble()
                } ?: 0.0) else -1.0).toString(), googlePrice
            )
            if (strikethroughPrice.value) {
                ourPrice.value = googlePrice
                listPrice.value = (if (webProduct.json != null) (webProduct.json.json.opt("list_price")?.let { it ->
                    JsonValueConverter.toDouble(it)
                        .toDouble()
                } ?: 0.0) else -1.0).toString()
            } else {
                // Without strikeout the store price is shown as the list price, and ourPrice keeps
                // its previous value.
                listPrice.value = googlePrice
            }
        }
    }
}
