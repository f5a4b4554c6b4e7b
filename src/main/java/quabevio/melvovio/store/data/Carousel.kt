/*
 * Builds a carousel store row from JSON. The companion parser reads each "items" entry into an
 * image URL and target URI pair, and returns null when the array is empty or any field or URI
 * fails.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class Carousel(val items: List<CarouselItem>) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            try {
                val itemsJson = jsonRow.getJSONArray("items")
                // An empty array gives null rather than an empty carousel.
                if (itemsJson.length() != 0) {
                    val items = mutableListOf<CarouselItem>()
                    for (i in 0 until itemsJson.length()) {
                        // The cast assumes every array element is a JSON object.
                        val item = itemsJson.get(i) as JSONObject
                        items.add(
                            CarouselItem(
                                item.getString("image_url").trim(),
                                URI(item.getString("target").trim())
                            )
                        )
                    }
                    return Carousel(items)
                }
            } catch (e: JSONException) {
                // One missing key or bad target URI discards the whole row, not just that item,
                // and the error is logged before null is returned.
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
            } catch (e: URISyntaxException) {
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
            }
            return null
        }

    }
}
