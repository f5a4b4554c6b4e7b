/*
 * Gson-mapped product record; all three fields are nullable, so any JSON key that is missing
 * becomes null.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class Product(
    @SerializedName("productId") val productId: Long?,
    @SerializedName("title") val title: String?,
    @SerializedName("productForm") val productForm: String?
)
