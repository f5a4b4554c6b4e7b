/*
 * Describes a promotional section pairing a heading, body and image with normal and dark
 * background colors; Gson fills it from JSON, leaving absent keys null.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class PromotionalImageSection
    (
    @SerializedName("type") override val type: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("backgroundDarkColor") val backgroundDarkColor: String?,
    @SerializedName("heading") val heading: Heading?,
    @SerializedName("body") val body: Body?,
    @SerializedName("image") val image: Image?
) : PurchaseContentSection()
