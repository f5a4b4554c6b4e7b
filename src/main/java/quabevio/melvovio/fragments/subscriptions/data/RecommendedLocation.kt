/*
 * Holds one recommended-location entry that Gson reads from JSON: a flavor, layout and
 * subscription set, button text, a title and subtitle, and paired light and dark color strings for
 * the top, middle and lower areas and for the button.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null. Flavor and
 * subscriptionSet override members of SubscriptionAdLocation. Only subscriptionSet maps a
 * snake_case key.
 */
data class RecommendedLocation(
    @SerializedName("flavor")
    override val flavor: String?,
    @SerializedName("layout")
    val layout: String?,
    @SerializedName("subscription_set")
    override val subscriptionSet: String?,
    @SerializedName("buttonText")
    val buttonText: String?,
    @SerializedName("topColor")
    val topColor: String?,
    @SerializedName("topColorDark")
    val topColorDark: String?,
    @SerializedName("midColor")
    val midColor: String?,
    @SerializedName("midColorDark")
    val midColorDark: String?,
    @SerializedName("lowerColor")
    val lowerColor: String?,
    @SerializedName("lowerColorDark")
    val lowerColorDark: String?,
    @SerializedName("buttonBackgroundColor")
    val buttonBackgroundColor: String?,
    @SerializedName("buttonBackgroundColorDark")
    val buttonBackgroundColorDark: String?,
    @SerializedName("buttonTextColor")
    val buttonTextColor: String?,
    @SerializedName("buttonTextColorDark")
    val buttonTextColorDark: String?,
    @SerializedName("title")
    val title: Heading?,
    @SerializedName("subtitle")
    val subtitle: Body?
) : SubscriptionAdLocation()
