/*
 * Holds styling and text for a purchase screen, read from JSON through Gson. Most values come in
 * pairs, one plain and one "Dark", for the background, text, button, selected button, button
 * border and button text colors, plus a single annualUnderButtonText.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class PurchaseDetails(

    @SerializedName("backgroundColor")
    val backgroundColor: String?,

    @SerializedName("backgroundDarkColor")
    val backgroundDarkColor: String?,

    @SerializedName("textColor")
    val textColor: String?,

    @SerializedName("textDarkColor")
    val textDarkColor: String?,

    @SerializedName("buttonColor")
    val buttonColor: String?,

    @SerializedName("buttonDarkColor")
    val buttonDarkColor: String?,

    @SerializedName("buttonSelectedColor")
    val buttonSelectedColor: String?,

    @SerializedName("buttonSelectedDarkColor")
    val buttonSelectedDarkColor: String?,

    @SerializedName("buttonBorderColor")
    val buttonBorderColor: String?,

    @SerializedName("buttonBorderDarkColor")
    val buttonBorderDarkColor: String?,

    @SerializedName("buttonTextColor")
    val buttonTextColor: String?,

    @SerializedName("buttonTextDarkColor")
    val buttonTextDarkColor: String?,

    @SerializedName("buttonSelectedTextColor")
    val buttonSelectedTextColor: String?,

    @SerializedName("buttonSelectedTextDarkColor")
    val buttonSelectedTextDarkColor: String?,

    @SerializedName("annualUnderButtonText")
    val annualUnderButtonText: String?,
)
