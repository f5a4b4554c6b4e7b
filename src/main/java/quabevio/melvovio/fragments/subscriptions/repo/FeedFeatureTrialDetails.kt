/*
 * Builds a trial offer record (button text, length in days, and light and dark text colors) from
 * an optional JSON object, and returns null when no object is given.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import androidx.compose.ui.graphics.Color
import org.json.JSONObject

data class FeedFeatureTrialDetails(
    val trialButtonText: String,
    val trialLengthDays: Int,
    val textColor: Color?,
    val textDarkColor: Color?
)
{
    companion object {
        fun createFromJSON(trialJSON: JSONObject?): FeedFeatureTrialDetails?
        {
            if (trialJSON == null)
                return null

            val trialButtonText = trialJSON.optString("trialButtonText")
            // A missing trialLengthDays key gives 0 and a missing trialButtonText gives an empty
            // string, so absent fields never stop the record from being built.
            val trialLengthDays = trialJSON.optInt("trialLengthDays")

            // Unlike FeedTextContent, empty color strings are passed straight to the parser here
            // rather than being turned into null first.
            val textColor = ServerMarketingFeed.parseColorStringToComposeColor(trialJSON.optString("textColor"))
            val textDarkColor = ServerMarketingFeed.parseColorStringToComposeColor(trialJSON.optString("textDarkColor"))

            return FeedFeatureTrialDetails(
                trialButtonText = trialButtonText,
                trialLengthDays = trialLengthDays,
                textColor = textColor,
                textDarkColor = textDarkColor )
        }
    }
}
