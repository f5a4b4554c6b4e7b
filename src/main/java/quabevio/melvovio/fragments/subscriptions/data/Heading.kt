/*
 * Gson model of heading text, with light and dark text colors, an alignment, the text itself and
 * its decorations. It overrides TextModel's properties, so code written against TextModel can read
 * it like other text models.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class Heading(
    @SerializedName("textColor") override val textColor: String?,
    @SerializedName("textDarkColor") override val textDarkColor: String?,
    @SerializedName("alignment") override val alignment: String?,
    @SerializedName("text") override val text: String?,
    @SerializedName("textDecorations") override val textDecorations: List<TextDecorations>?
): TextModel() {
    override fun toString(): String {
        return "Heading(textColor=$textColor, " +
            "textDarkColor=$textDarkColor, " +
            "alignment=$alignment," +
            " text=$text, textDecorations=$textDecorations)"
    }
}
