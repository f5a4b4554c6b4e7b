/*
 * Gson-mapped text span of type, start and length; a key that is absent gives null.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class TextDecoration(
    @SerializedName("type") val type: String?,
    @SerializedName("start") val start: Int?,
    @SerializedName("length") val length: Int?
)
