/*
 * Holds the text blocks for one subscription page variant and builds them from a JSON object.
 * createFromJSON reads each block through FeedTextContent.createFromJSON, so a block that is
 * absent, or whose text resolves to the "error" sentinel, becomes null. It then reads the plain
 * button text and the show-price flag. Every constructor argument defaults to null or false, so an
 * empty description can also be built directly.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import org.json.JSONObject

class FeedFlavorContentDescription(
    header : FeedTextContent? = null,
    topBody : FeedTextContent? = null,
    subHeader : FeedTextContent? = null,
    showMoreLink : FeedTextContent? = null,
    showMoreBody : FeedTextContent? = null,
    chooseSubscriptionHeader : FeedTextContent? = null,
    chooseSubscriptionButtonText : String? = null,
    chooseDurationHeader : FeedTextContent? = null,
    subscriptionButtonShowPrice : Boolean = false
)
{
    val header: FeedTextContent?
    val topBody: FeedTextContent?
    val subHeader: FeedTextContent?
    val showMoreLink: FeedTextContent?
    val showMoreBody: FeedTextContent?
    val chooseSubscriptionHeader: FeedTextContent?
    val chooseSubscriptionButtonText: String?
    val chooseDurationHeader: FeedTextContent?
    val subscriptionButtonShowPrice: Boolean

    /**
     * The constructor parameters have the same names as the properties, so the this. prefix is
     * what makes each line assign the property from the parameter.
     */
    init{
        this.header = header
        this.topBody = topBody
        this.subHeader = subHeader
        this.showMoreLink = showMoreLink
        this.showMoreBody = showMoreBody
        this.chooseSubscriptionHeader = chooseSubscriptionHeader
        this.chooseSubscriptionButtonText = chooseSubscriptionButtonText
        this.chooseDurationHeader = chooseDurationHeader
        this.subscriptionButtonShowPrice = subscriptionButtonShowPrice
    }

    companion object
    {
        // Takes a non-null object; when the nested object for a block is missing, that block is
        // left null and nothing is thrown.
        fun createFromJSON( jsonObject : JSONObject) : FeedFlavorContentDescription
        {
            val header = FeedTextContent.createFromJSON( jsonObject.optJSONObject("header"))

            val topBody = FeedTextContent.createFromJSON( jsonObject.optJSONObject("topBody"))

            // The JSON key is lower-case "subheader", unlike the property subHeader, so a key
            // spelled "subHeader" would not be read.
            val subHeader = FeedTextContent.createFromJSON( jsonObject.optJSONObject("subheader"))

            val showMoreLink = FeedTextContent.createFromJSON( jsonObject.optJSONObject("showMoreLink"))

            val showMoreBody = FeedTextContent.createFromJSON( jsonObject.optJSONObject("showMoreBody"))

            val subscriptionHeader = FeedTextContent.createFromJSON( jsonObject.optJSONObject("chooseSubscriptionHeader"))

            // A missing key returns the fallback "error", which is turned back into null below, so
            // an absent button text and a literal value of "error" both end up null.
            val subscriptionButtonText = jsonObject.optString("chooseSubscriptionButtonText",
                "error")

            val durationHeader = FeedTextContent.createFromJSON( jsonObject.optJSONObject("chooseDurationHeader"))

            // An absent key leaves the flag false.
            val showPrice = jsonObject.optBoolean("subscriptionButtonShowPrice", false)

            val feed = FeedFlavorContentDescription(
                header = header,
                topBody = topBody,
                subHeader = subHeader,
                showMoreLink = showMoreLink,
                showMoreBody = showMoreBody,
                chooseSubscriptionHeader = subscriptionHeader,
                chooseSubscriptionButtonText = if ( subscriptionButtonText == "error")
                    null
                else
                    subscriptionButtonText,
                chooseDurationHeader = durationHeader,
                subscriptionButtonShowPrice = showPrice)

            return feed
        }
    }
}
