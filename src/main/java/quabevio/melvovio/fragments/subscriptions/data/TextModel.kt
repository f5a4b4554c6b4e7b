package quabevio.melvovio.fragments.subscriptions.data

import androidx.compose.ui.text.style.TextAlign
import com.google.gson.annotations.SerializedName

/**
 * A basic text field for different sections of the sales page screen.
 */
sealed class TextModel {

    /**
     * The String text that will be loaded into the text field for the section.
     */
    @get:SerializedName("text") abstract val text: String?

    /**
     * The text color of the text field.
     */
    @get:SerializedName("textColor") abstract val textColor: String?

    /**
     * The text dark color of the text field.
     */
    @get:SerializedName("textDarkColor") abstract val textDarkColor: String?

    /**
     * Text alignment of the specified text.
     */
    @get:SerializedName("alignment") abstract val alignment: String?

    /**
     * Optional set of Text Decorations to be applied to different segments of the text.
     */
    @get:SerializedName("textDecorations") abstract val textDecorations: List<TextDecorations>?

    /**
     * Convert the String value of [alignment] into a Compose text alignment equivalent.
     */
    fun getAlignment(): TextAlign? =
        when(alignment?.lowercase()) {
            "left" ->  TextAlign.Left
            "right" ->  TextAlign.Right
            "center" ->  TextAlign.Center
            else -> null
        }
}
