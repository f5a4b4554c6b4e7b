/*
 * Describes one slider section of purchase content, mapped from JSON by Gson through its
 * serialized names; every field is nullable, so absent keys leave nulls.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class ProductSliderSection
    (
    @SerializedName("type") override val type: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("backgroundDarkColor") val backgroundDarkColor: String?,
    @SerializedName("textColor") val textColor: String?,
    @SerializedName("textDarkColor") val textDarkColor: String?,
    @SerializedName("brandLogoURL") val brandLogoURL: String?,
    @SerializedName("products") val products: List<SliderImage>?
) : PurchaseContentSection()
