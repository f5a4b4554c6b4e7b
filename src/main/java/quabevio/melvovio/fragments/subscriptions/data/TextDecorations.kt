package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * POJO representing a single decoration to be applied to the text of a section.
 *
 * EXAMPLE:
 *      {
 *          "type": "foregroundColor",
 *          "start": 0,
 *          "length": 16
 *      }
 *
 * @property type    The type of decoration that will be applied to the text.
 * @property start   The starting location of the decoration.
 * @property length  The length of characters, starting from [start], to apply the decoration to.
 */
data class TextDecorations(
    @SerializedName("type") val type: String?,
    @SerializedName("start") val start: Int?,
    @SerializedName("length") val length: Int?
)
