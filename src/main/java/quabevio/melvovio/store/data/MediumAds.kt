/*
 * Parses a row of medium ads of any length and reuses MediumAdsThreeItems.MediumAd for each entry.
 * Unlike the carousel and product parsers, a bad entry is logged and skipped rather than dropping
 * the row.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class MediumAds(val mediumAds: List<MediumAdsThreeItems.MediumAd>) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            // A missing, non-array or empty "items" value returns null before any item is read.
            val itemsJson = jsonRow.optJSONArray("items") ?: return null
            if (itemsJson.length() == 0) return null

            val items = mutableListOf<MediumAdsThreeItems.MediumAd>()
            for (i in 0 until itemsJson.length()) {
                val item = itemsJson.get(i) as JSONObject
                try {
                    items.add(
                        MediumAdsThreeItems.MediumAd(
                            URI(item.getString("image_url").trim()),
                            URI(item.getString("target").trim()),
                            item.getString("title").trim()
                        )
                    )
                } catch (e: JSONException) {
                    // Errors are caught per item, so the loop goes on. If every item fails, the
                    // row is still returned with an empty list.
                    CrashlyticsDelegate.logException(e)
                    e.printStackTrace()
                } catch (e: URISyntaxException) {
                    CrashlyticsDelegate.logException(e)
                    e.printStackTrace()
                }
            }
            return MediumAds(items)
        }
    }
}
