/*
 * Describes how the store home screen looks, as decoded by Gson from the JSON keys in each
 * SerializedName, with a light and a dark color string for each area.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Overrides flavor and subscriptionSet from SubscriptionAdLocation. Every property is nullable, so
 * a key missing from the JSON leaves its property null, and callers must handle that.
 */
data class StoreHomeLocation(
  @SerializedName("flavor") override val flavor: String?,
  @SerializedName("layout") val layout: String?,
  @SerializedName("topColor") val topColor: String?,
  @SerializedName("topColorDark") val topColorDark: String?,
  @SerializedName("midColor") val midColor: String?,
  @SerializedName("midColorDark") val midColorDark: String?,
  @SerializedName("lowerColor") val lowerColor: String?,
  @SerializedName("lowerColorDark") val lowerColorDark: String?,
  @SerializedName("plusBgColor") val plusBgColor: String?,
  @SerializedName("plusBgColorDark") val plusBgColorDark: String?,
  @SerializedName("plusTextColor") val plusTextColor: String?,
  @SerializedName("plusTextColorDark") val plusTextColorDark: String?,
  @SerializedName("title") val title: Heading?,
  @SerializedName("subtitle") val subtitle: Body?,
  @SerializedName("subscription_set") override val subscriptionSet: String?
) : SubscriptionAdLocation()
