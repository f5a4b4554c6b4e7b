/*
 * Describes, as a Gson model, one text block: its string, light and dark colors, alignment and
 * decorations, exposed through TextModel's properties.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class Body(
    @SerializedName("textColor") override val textColor: String?,
    @SerializedName("textDarkColor") override val textDarkColor: String?,
    @SerializedName("text") override val text: String?,
    @SerializedName("alignment") override val alignment: String?,
    @SerializedName("textDecorations") override val textDecorations: List<TextDecorations>?
) : TextModel()
