/*
 * Turns custom tags met while HTML is parsed into styled spans on the text being built. An opening
 * tag pushes the current text length onto a stack, and the matching closing tag pops that offset
 * and styles everything from it to the current end. Because offsets come off a stack, nested tags
 * pair up correctly only when they close in reverse order of opening. Unknown tags still push and
 * pop an offset but get no span, while IMG never touches the stack.
 */
package quabevio.melvovio.relatedcontent.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.compose.ui.graphics.toArgb
import quabevio.melvovio.themes.QuabeVioThemeCompat
import java.util.Locale
import java.util.Stack
import org.xml.sax.XMLReader

class FragmentTagHandler(context: Context) : Html.TagHandler {
    private val _offsetStack = Stack<Int>()
    /**
     * Theme colors are read once, when the handler is built, so a theme change reaches only
     * handlers created afterwards.
     */
    private val colors = QuabeVioThemeCompat.colors()
    private val _vnumColor = colors.otVerseNumberColor.toArgb()
    private val _footnoteColor = colors.otFootnoteColor.toArgb()
    private val _jesusColor = colors.otWordsOfJesusColor.toArgb()
    private val _linkColor = colors.otHyperlinkUnderlineColor.toArgb()
    private val _markHitColor = colors.otAccentColor.toArgb()

    override fun handleTag(opening: Boolean, tag: String, editable: Editable, xmlReader: XMLReader) {
        if (tag.equals("IMG", ignoreCase = true)) {
            return
        }
        if (opening) {
            // Remember where the tag's text begins so the closing tag can span it
            _offsetStack.push(editable.length)
        } else {
            // A closing tag with no pending opening offset makes pop throw EmptyStackException.
            val start = _offsetStack.pop()
            val end = editable.length
            // Lowercasing makes matching case-insensitive; for example, text of length 10 before
            // <VNUM>3</VNUM> pushes 10, then the closing call sees length 11 and colors range
            // 10..11.
            when (tag.lowercase(Locale.getDefault())) {
                "vnum" -> editable.setSpan(ForegroundColorSpan(_vnumColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                "footnote" -> editable.setSpan(ForegroundColorSpan(_footnoteColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                "mark" -> {
                    val marked = CharArray(end - start + 1)
                    editable.getChars(start, end, marked, 0)
                    val realMarked = String(marked)
                    editable.setSpan(ForegroundColorSpan(_markHitColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // A mark hit gets both the accent color and bold over the same range.
                    editable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                "red" -> editable.setSpan(ForegroundColorSpan(_jesusColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                "link" -> editable.setSpan(ForegroundColorSpan(_linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
