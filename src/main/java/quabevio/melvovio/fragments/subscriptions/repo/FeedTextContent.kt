/*
 * Parses one styled text block from JSON: its text, an alternate text, optional light and dark
 * colors, and a list of decorations. The result is null when the object is null or when its text
 * is missing or equal to the "error" sentinel. Colors are parsed only from non-empty strings. Each
 * decoration goes through FeedTextDecoration.createFromJSON, and only the entries it accepts are
 * kept. The private constructor leaves createFromJSON as the only way to build a block.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import androidx.compose.ui.graphics.Color
import org.json.JSONObject

class FeedTextContent private constructor(
    text: String,
    altText: String,
    textDecorations : Collection<FeedTextDecoration>,
    textColor: Color?,
    textDarkColor: Color?)
{
    val text : String
    val altText : String
    val textDecorations : Collection<FeedTextDecoration>
    val textColor : Color?
    val textDarkColor : Color?

    init{
        this.text = text
        this.altText = altText
        this.textDecorations = textDecorations
        this.textColor = textColor
        this.textDarkColor = textDarkColor
    }

    companion object
    {
        fun createFromJSON(jsonObj: JSONObject?) : FeedTextContent?
        {
            if (jsonObj == null)
                return null

            val text = jsonObj.optString( "text", "error")
            // When alt-text is absent, the alternate text equals the main text; for example,
            // {"text":"Go"} gives an alt of "Go".
            val alt = jsonObj.optString( "alt-text", text)

            val textColorString = jsonObj.optString( "textColor", "")
            val darkTextColorString = jsonObj.optString(  "textDarkColor", "")

            // Empty or absent color strings skip the parser entirely and leave the color null.
            val textColor : Color? = if ( textColorString != "")
                    ServerMarketingFeed.parseColorStringToComposeColor( textColorString)
            else
                null

            val textDarkColor : Color? = if ( darkTextColorString != "")
                ServerMarketingFeed.parseColorStringToComposeColor( darkTextColorString)
            else
                null

            val decorations = mutableListOf<FeedTextDecoration>()
            // An absent array leaves the decoration list empty rather than null.
            val array = jsonObj.optJSONArray("textDecorations")
            if (array != null)
            {
                for (i in 0 until array.length()) {
                    val foundDec = FeedTextDecoration.createFromJSON(array.getJSONObject(i))
                    // Rejected decorations are dropped one by one, so a single bad entry does not
                    // discard the whole block.
                    if (foundDec != null)
                        decorations.add( foundDec)
                }
            }

            // Colors and decorations have already been parsed at this point, but they are thrown
            // away when the text is the sentinel.
            when (text)
            {
                //in error case we may have no text, in this case we should instead return null
                "error" -> return null
                else -> return FeedTextContent(
                    text,
                    alt,
                    decorations,
                    textColor = textColor,
                    textDarkColor = textDarkColor
                )
            }
        }
    }
}
