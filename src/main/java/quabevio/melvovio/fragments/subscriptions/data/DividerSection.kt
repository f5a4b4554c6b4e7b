/*
 * Gson model of a divider purchase-content section, carrying its type and its light and dark
 * background color strings.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class DividerSection(
    @SerializedName("type") override val type: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("backgroundDarkColor") val backgroundDarkColor: String?,
): PurchaseContentSection()
