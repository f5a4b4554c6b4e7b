/*
 * Groups five color strings for a promo, mapped from JSON by Gson; each is nullable, so absent
 * keys stay null.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class PromoColors(
    @SerializedName("upperPaint") val upperPaint: String?,
    @SerializedName("midPaint") val midPaint: String?,
    @SerializedName("lowerPaint") val lowerPaint: String?,
    @SerializedName("overPaintText") val overPaintText: String?,
    @SerializedName("textOverWhite") val textOverWhite: String?
)
