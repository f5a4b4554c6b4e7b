package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Slider image for a product. Only the product metadata are held here, no image url.
 */
data class ProductImage(
    @SerializedName("productId")
    val productId: Long?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("productForm")
    val productForm: String?
): SliderImage()
