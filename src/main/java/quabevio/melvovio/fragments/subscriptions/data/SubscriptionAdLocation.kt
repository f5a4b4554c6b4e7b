package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/** Tells the client which type of ad will appear in which location. */
sealed class SubscriptionAdLocation {
    /**
     * The annotation sits on the getter so each subclass's override is serialized under this key.
     */
    @get:SerializedName("subscription_set")
    abstract val subscriptionSet: String?
    @get:SerializedName("flavor")
    abstract val flavor: String?
}
