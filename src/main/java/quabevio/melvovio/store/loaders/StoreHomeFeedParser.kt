/*
 * Turns the store home JSON into a StoreHomeData: parseFeed walks the "rows" array in order and
 * hands each object to parseItem, which picks a row parser by the row's "type" field. Bad, unknown
 * or unparsable rows are dropped and the rest are kept in their original order; only a missing or
 * non-array "rows" makes the whole feed null.
 */
package quabevio.melvovio.store.loaders

import androidx.annotation.WorkerThread
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.store.data.Carousel
import quabevio.melvovio.store.data.FeaturedProducts
import quabevio.melvovio.store.data.IStoreRow
import quabevio.melvovio.store.data.MediumAds
import quabevio.melvovio.store.data.MediumAdsThreeItems
import quabevio.melvovio.store.data.ProductList
import quabevio.melvovio.store.data.StoreHomeData
import quabevio.melvovio.store.data.SubscriptionMarketing
import quabevio.melvovio.store.data.parseMediumAdsCount
import quabevio.melvovio.util.UIUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StoreHomeFeedParser {

    @WorkerThread
    private fun parseItem(jsonRow: JSONObject): IStoreRow? {
        // A row without a string "type" is logged and skipped rather than failing the feed.
        val typeString: String = try {
            jsonRow.getString("type")
        } catch (e: JSONException) {
            CrashlyticsDelegate.logException(e)
            e.printStackTrace()
            return null
        }

        // Read for every row but only consulted by the medium_ads branches below.
        val itemsPerRow = parseMediumAdsCount(jsonRow)

        return when {
            typeString == "carousel" -> Carousel.parseRow(jsonRow)
            // Must stay above the plain medium_ads case: a three-per-row medium_ads row on a
            // tablet gets the three-item layout, while the same row on a phone, or with any other
            // count, falls through to MediumAds.
            typeString == "medium_ads" && itemsPerRow == 3 && UIUtils.isTablet() -> MediumAdsThreeItems.parseRow(jsonRow)
            typeString == "medium_ads" -> MediumAds.parseRow(jsonRow)
            typeString == "subscription_marketing" -> SubscriptionMarketing.parseRow(jsonRow)
            typeString == "featured_products" -> FeaturedProducts.parseRow(jsonRow)
            typeString == "product_list" -> ProductList.parseRow(jsonRow)
            else -> null
        }
    }

    @WorkerThread
    fun parseFeed(jsonObject: JSONObject): StoreHomeData? {
        // Without a rows array there is nothing to show, so null is returned instead of empty
        // data.
        val rows: JSONArray = try {
            jsonObject.getJSONArray("rows")
        } catch (e: JSONException) {
            CrashlyticsDelegate.logException(e)
            e.printStackTrace()
            return null
        }

        val homeData = StoreHomeData()
        for (i in 0 until rows.length()) {
            // A non-object entry is logged and skipped, so rows [carousel object, 42, unknown
            // type] yield a StoreHomeData holding just the carousel.
            val row: JSONObject? = try {
                rows.getJSONObject(i)
            } catch (e: JSONException) {
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
                null
            }

            if (row != null) {
                // A null from parseItem, meaning an unknown type or a failed parseRow, adds
                // nothing.
                parseItem(row)?.let {
                    homeData.rows.add(it)
                }
            }
        }

        return homeData
    }

}
