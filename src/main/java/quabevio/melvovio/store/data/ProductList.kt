/*
 * Parses a titled product list row the same way as FeaturedProducts: a title, a "see all" target
 * URI and a non-empty product array. It returns null on a missing key, a bad URI, an empty array
 * or any product that Product.createFromJson rejects.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class ProductList(
    val title: String,
    val seeAllTarget: URI,
    val items: List<Product>
) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            try {
                val title = jsonRow.getString("title")
                val seeAllTarget = URI(jsonRow.getString("see_all_target"))
                val itemsJson = jsonRow.getJSONArray("items")
                // With no items, control leaves this branch and reaches the null return without
                // logging.
                if (itemsJson.length() != 0) {
                    val items = mutableListOf<Product>()
                    for (i in 0 until itemsJson.length()) {
                        val item = itemsJson.get(i) as JSONObject
                        // This return happens inside the try block, so a null product rejects the
                        // row without passing through the catch logging.
                        val product = Product.createFromJson(item) ?: return null
                        // A null product drops the whole row.
                        items.add(product)
                    }
                    return ProductList(title!!, seeAllTarget, items)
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
