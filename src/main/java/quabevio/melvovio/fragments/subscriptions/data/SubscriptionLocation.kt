/*
 * Gson-mapped pair of flavor and id, each null when its key is absent.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class SubscriptionLocation(
    @SerializedName("flavor") val flavor: String?,
    @SerializedName("id") val id: Long?
)
