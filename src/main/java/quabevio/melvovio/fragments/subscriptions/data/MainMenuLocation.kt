package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Typed wrapper for main menu ad location json.
 */
data class MainMenuLocation(
    @SerializedName("flavor")
    override val flavor: String?,
    @SerializedName("layout")
    val layout: String?,
    @SerializedName("bgColor")
    val bgColor: String?,
    @SerializedName("bgColorDark")
    val bgColorDark: String?,
    @SerializedName("paintColor")
    val paintColor: String?,
    @SerializedName("paintColorDark")
    val paintColorDark: String?,
    @SerializedName("iconColor")
    val iconColor: String?,
    @SerializedName("iconColorDark")
    val iconColorDark: String?,
    @SerializedName("title")
    val title: Heading?,
    @SerializedName("body")
    val body: Body?,
    @SerializedName("subscription_set")
    override val subscriptionSet: String?
): SubscriptionAdLocation()
