/*
 * Parses a featured-products row: a title, a "see all" target URI and a non-empty list of products
 * built by Product.createFromJson. A missing key, a bad URI, an empty array or an unparsable
 * product each makes parseRow return null.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class FeaturedProducts(
    val title: String,
    val seeAllTarget: URI,
    val items: List<Product>
) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            try {
                val title = jsonRow.getString("title")
                // Unlike the item fields in the carousel and ad parsers, this string is not
                // trimmed, so surrounding whitespace makes the URI parse throw.
                val seeAllTarget = URI(jsonRow.getString("see_all_target"))
                val itemsJson = jsonRow.getJSONArray("items")
                // An empty items array skips this branch and reaches the final null without
                // logging anything.
                if (itemsJson.length() != 0) {
                    val items = mutableListOf<Product>()
                    for (i in 0 until itemsJson.length()) {
                        val item = itemsJson.get(i) as JSONObject
                        val product = Product.createFromJson(item)
                        // A null product drops the whole row.
                        items.add(product ?: return null)
                    }
                    return FeaturedProducts(title!!, seeAllTarget, items)
                }
            } catch (e: JSONException) {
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
