package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Config Object model for Subscription Ad First Run Location.
 */
data class FirstRunLocation(
    @SerializedName("flavor") override val flavor: String?,
    @SerializedName("subscription_set") override val subscriptionSet: String?
) : SubscriptionAdLocation()
