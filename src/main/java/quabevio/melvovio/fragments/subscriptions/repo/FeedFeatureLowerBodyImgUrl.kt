/*
 * Builds a light and dark image URL pair from an optional JSON object, and returns null only when
 * no object is given.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import org.json.JSONObject

data class FeedFeatureLowerBodyImgUrl(
    val lightUrl: String,
    val darkUrl: String
) {
    companion object {
        fun createFromJSON(lowerBodyImgJSON: JSONObject?): FeedFeatureLowerBodyImgUrl? {
            if(lowerBodyImgJSON == null) {
                return null
            }

            // Missing keys give empty strings, not null.
            val lightUrl = lowerBodyImgJSON.optString("lightUrl")
            val darkUrl = lowerBodyImgJSON.optString("darkUrl")

            return FeedFeatureLowerBodyImgUrl(lightUrl, darkUrl)
        }
    }
}
