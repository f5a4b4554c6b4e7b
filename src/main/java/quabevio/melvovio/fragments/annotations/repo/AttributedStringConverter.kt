/*
 * Turns a JSON array of lines into one otAttributedString. Each line holds an ops array of text
 * inserts with optional inline attributes, plus its own line attributes. The conversion walks the
 * lines in order, appending each insert and then a newline per line, while a running offset tracks
 * positions. processInlineAttributes yields the properties for each op, and processLineAttributes
 * yields at most one property spanning the whole line. All properties collect in one list, which
 * is passed with the text to the constructor.
 */
package quabevio.melvovio.fragments.annotations.repo

import androidx.annotation.WorkerThread
import androidx.compose.ui.text.font.FontWeight
import quabevio.melvovio.fragments.annotations.models.dataModels.NoteEditHeaderEnum
import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import core.otFoundation.attributedStrings.otAttributedString
import core.otFoundation.attributedStrings.otAttributedStringFont
import core.otFoundation.attributedStrings.otAttributedStringListStyle
import core.otFoundation.attributedStrings.otAttributedStringProperty
import org.json.JSONArray
import org.json.JSONObject
import unnamed.IntRange2
import unnamed.ObjectList2
import unnamed.concatTwoStrings

object AttributedStringConverter {
    /**
     * HashBiMap requires distinct values as well as distinct keys, so adding a weight with a
     * number already in use throws IllegalArgumentException.
     */
    private fun getFontWeightsMap(): BiMap<FontWeight, Int> {
        val bMap: BiMap<FontWeight, Int> = HashBiMap.create()
        bMap.put(FontWeight.Thin, 1)
        bMap.put(FontWeight.ExtraLight, 2)
        bMap.put(FontWeight.Light, 3)
        bMap.put(FontWeight.Normal, 0)
        bMap.put(FontWeight.Medium, 4)
        bMap.put(FontWeight.SemiBold, 5)
        bMap.put(FontWeight.Bold, 6)
        bMap.put(FontWeight.ExtraBold, 7)
        bMap.put(FontWeight.Black, 8)
        return bMap
    }

    private fun processInlineAttributes(attr: JSONObject, range: IntRange2): List<otAttributedStringProperty> {
        // Missing keys read as false or as the empty string, so an op without attributes produces
        // no properties.
        val isBold = attr.optBoolean("bold")
        val isItalic = attr.optBoolean("italic")
        val isUnderline = attr.optBoolean("underline")
        val isStrike = attr.optBoolean("strike")
        val isSuper = attr.optString("script") == "super"
        val isSub = attr.optString("script") == "sub"

        val inlineProperties = mutableListOf<otAttributedStringProperty>()

        /** in the case of potentially overlapping font and format properties,
        we need to combine these two into one font attribute */
        if (isBold || isItalic) {
            val fontProperty = if (isBold) {otAttributedStringProperty.WithFont(otAttributedStringFont.Make(isItalic,6,0),range)} else
            {otAttributedStringProperty.WithFont(otAttributedStringFont.Make(isItalic,0,0),range)}
            inlineProperties.add(fontProperty)
        }

        if (isUnderline) {
            inlineProperties.add(otAttributedStringProperty.WithInline(1,range))
        }

        if (isStrike) {
            inlineProperties.add(otAttributedStringProperty.WithInline(2,range))
        }

        // Super and sub cannot both be set, because both read the same script key.
        if (isSuper) {
            inlineProperties.add(otAttributedStringProperty.WithInline(3,range))
        } else if (isSub) {
            inlineProperties.add(otAttributedStringProperty.WithInline(4,range))
        }
        return inlineProperties

    }

    private fun processLineAttributes(attr: JSONObject, range: IntRange2): otAttributedStringProperty? {
        val list = attr.optString("list")
        val isOrdered = list == "ordered"
        val isListItem = isOrdered || list == "bullet" || list == "unchecked" || list == "checked"
        val isBlockquote = attr.optBoolean("blockquote")
        val header = attr.optInt("header")
        val isHeader = header > 0

        // Line properties are exclusive and checked in this order, so a list item that is also a
        // blockquote or header gets only the list style.
        if (isListItem) {
            // The depth is the indent plus 1, so an unindented item gets level 1.
            return otAttributedStringProperty.WithListStyle(otAttributedStringListStyle(attr.optInt("indent") + 1, when (list) {
                "bullet" -> 1
                "ordered" -> 2
                "unchecked" -> 3
                "checked" -> 4
                else -> 0
            }),range)
        }

        if (isBlockquote) {
            return otAttributedStringProperty.WithFont(otAttributedStringFont.Make(false,0, 4),range)
        }

        // The header value is 0 when absent, so only positive levels are converted through
        // NoteEditHeaderEnum.
        if (isHeader) {
            return otAttributedStringProperty.WithFont(otAttributedStringFont.Make(false,0,NoteEditHeaderEnum.getNoteFormatHeaderEnumFromQuillLevel(
                header).coreLevel), range)
        }

        return null
    }

    @WorkerThread
    fun convertQuillDeltasToOtAttributedString(deltaString: String) : otAttributedString {
        val properties = ObjectList2(otAttributedStringProperty::class.java)
        // Throws JSONException when deltaString is not a JSON array, or when a line is not an
        // object.
        val deltas = JSONArray(deltaString)

        var text = ""
        var lineStart = 0

        for (lineNumber in 0 until (deltas.length())) {
            val line = deltas.getJSONObject(lineNumber)
            var lineOps = line.optJSONArray("ops")
            // A line without ops still contributes its newline and can still carry line
            // properties.
            if (lineOps == null) {
                lineOps = JSONArray()
            }

            val numLineOps = lineOps.length()

            var rangeOffset = lineStart
            // process the inline attributes of each op
            for (lineOpNumber in 0 until (numLineOps)) {
                var lineOp = lineOps.optJSONObject(lineOpNumber)
                if (lineOp == null) {
                    lineOp = JSONObject()
                }
                // A missing insert reads as the empty string, which gives a zero-length range and
                // adds no text.
                val opInsert = lineOp.optString("insert")

                var opInlineAttributes = lineOp.optJSONObject("attributes")
                if (opInlineAttributes == null) {
                    opInlineAttributes = JSONObject()
                }
                // Each op's range is built from the running offset and the insert's length. For a
                // first line of a bold "Hi" followed by " there", bold gets start 0 and length 2,
                // and " there" starts at 2.
                val newProperties = processInlineAttributes(opInlineAttributes, IntRange2(rangeOffset, opInsert.length))
                for (property in newProperties) {
                    properties.addItem(property)
                }
                text = concatTwoStrings(text, opInsert)
                rangeOffset = rangeOffset + opInsert.length
            }

            text = concatTwoStrings(text, "\n")
            // The newline counts toward the line, so the line's range includes it.
            rangeOffset = rangeOffset + 1 //only increment for one character

            /** process line properties */
            var lineProperties = line.optJSONObject("attributes")
            if (lineProperties == null) {
                lineProperties = JSONObject()
            }
            // Continuing the example, the first line gets start 0 and length 9. A second line "x"
            // with a bullet list attribute starts at 9 and gets length 2, and the text becomes "Hi
            // there\nx\n".
            val newLineProperty = processLineAttributes(lineProperties, IntRange2(lineStart, rangeOffset - lineStart))

            if (newLineProperty != null) {
                properties.addItem(newLineProperty)
            }
            // The next line starts right after this newline, which keeps offsets continuous across
            // lines.
            lineStart = rangeOffset
        }

        return otAttributedString(text, properties)
    }
}
