/*
 * Represents one styled span of text, made of a decoration type, a start offset, a length and an
 * indent level. It is parsed from JSON and comes back null when a required part is unusable.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import org.json.JSONObject

class FeedTextDecoration(
    type: FeedTextDecorationType,
    start: Int,
    length: Int,
    indentLevel: Int
)
{
    val type : FeedTextDecorationType
    val start : Int
    val length : Int
    val indentLevel : Int

    init{
        this.type = type
        this.start = start
        this.length = length
        this.indentLevel = indentLevel
    }

    companion object
    {
        fun createFromJSON( jsonObject: JSONObject) : FeedTextDecoration?
        {
            val type = createFlavorTextDecorationType( jsonObject.optString( "type", "error"))
            val start = jsonObject.optInt( "start", -1)
            val length = jsonObject.optInt( "length", -1)
            val level = jsonObject.optInt( "level", -1)

            // The type must map to something other than UNKNOWN, and both start and length must be
            // present. The level is not checked, so an entry with type, start 3 and length 5 but
            // no level is kept with a level of -1.
            return if (type != FeedTextDecorationType.UNKNOWN && start != -1 && length != -1)
                FeedTextDecoration( type, start, length, level)
            else
                null
        }
    }
}
