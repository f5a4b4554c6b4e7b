package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * POJO class for the second type of slide, which has an image and an action to be completed when
 * the image is clicked.
 *
 * @property imageUrl The full URL path of the image to be loaded.
 * @property tapAction The URL that will be loaded when the user activates the slide.
 */
data class TapActionImage(
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("tapAction") val tapAction: String?
) : SliderImage() {

    /**
     * Written out because a data class toString lists only constructor properties, and here it
     * states exactly which fields appear and in what order.
     */
    override fun toString() = "TapActionImage(imageUrl=$imageUrl, tapAction=$tapAction)"
}
