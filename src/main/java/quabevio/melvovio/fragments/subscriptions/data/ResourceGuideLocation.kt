/*
 * Gson fills this data class from a JSON object, matching each property to the key named in its
 * @SerializedName, so a Kotlin property can be renamed without changing the JSON it reads. It
 * extends SubscriptionAdLocation and overrides that type's flavor and subscriptionSet. Every field
 * is nullable, so a missing key leaves null. Colors are kept as strings, each in a light and a
 * Dark variant.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * header uses the Heading type, while subtext and actionText both use Body.
 */
data class ResourceGuideLocation (
    @SerializedName("flavor")
    override val flavor: String?,
    @SerializedName("id")
    val id: Long?,
    @SerializedName("layout")
    val layout : String?,
    @SerializedName("header")
    val header : Heading?,
    @SerializedName("subtext")
    val subtext :  Body?,
    @SerializedName("action_text")
    val actionText : Body?,
    @SerializedName("topColor")
    val topColor : String?,
    @SerializedName("topColorDark")
    val topColorDark : String?,
    @SerializedName("midColor")
    val midColor  : String?,
    @SerializedName("midColorDark")
    val midColorDark  : String?,
    @SerializedName("lowerColor")
    val lowerColor : String?,
    @SerializedName("lowerColorDark")
    val lowerColorDark : String?,
    @SerializedName("plusBgColor")
    val plusBgColor : String?,
    @SerializedName("plusBgColorDark")
    val plusBgColorDark : String?,
    @SerializedName("plusTextColor")
    val plusTextColor : String?,
    @SerializedName("plusTextColorDark")
    val plusTextColorDark : String?,
    @SerializedName("subscription_set")
    override val subscriptionSet: String?
    ) : SubscriptionAdLocation()
