package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Typed wrapper for library bar ad location json.
 */
data class LibraryBarLocation(
    @SerializedName("flavor")
    override val flavor: String?,
    @SerializedName("id")
    val id: Long?,
    @SerializedName("subscription_set")
    override val subscriptionSet: String?
): SubscriptionAdLocation()
