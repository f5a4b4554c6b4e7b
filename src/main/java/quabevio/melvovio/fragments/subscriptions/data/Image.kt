package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * A pair of image urls, light and dark, along with the image's width and height.
 */
data class Image(
    @SerializedName("url")
    val url: String?,
    @SerializedName("urlDark")
    val urlDark: String?,
    @SerializedName("width")
    val width: Float?,
    @SerializedName("height")
    val height: Float?
)
