/*
 * Parses a row that must hold exactly three medium ads, each with an image URI, a target URI and a
 * title. Entries are parsed one by one, and failures are logged and skipped. The count is checked
 * both before and after parsing.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

/**
 * Row of three medium-sized ad items.
 */
class MediumAdsThreeItems(val mediumAds: List<MediumAd>) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            val itemsJson = jsonRow.optJSONArray("items") ?: return null
            // The raw array must have exactly three entries, so two or four returns null at once.
            if (itemsJson.length() != 3) return null
            val items = mutableListOf<MediumAd>()
            for (i in 0 until itemsJson.length()) {
                val item = itemsJson.get(i) as JSONObject
                try {
                    items.add(
                        MediumAd(
                            URI(item.getString("image_url").trim()),
                            URI(item.getString("target").trim()),
                            item.getString("title").trim()
                        )
                    )
                } catch (e: JSONException) {
                    CrashlyticsDelegate.logException(e)
                    e.printStackTrace()
                } catch (e: URISyntaxException) {
                    CrashlyticsDelegate.logException(e)
                    e.printStackTrace()
                }
            }
            // This catches skipped entries: if one of the three fails, only two remain and the row
            // is rejected.
            return if (items.size == 3) MediumAdsThreeItems(items) else null
        }
    }

    /**
     * One ad tile, which MediumAds also uses.
     */
    class MediumAd(val imageUrl: URI, val target: URI, val title: String)
}
