@file:JvmName("StoreHomeDataKt")

package quabevio.melvovio.store.data

import org.json.JSONObject

/** Returns the number of items in a "medium_ads" row, or 0 for any other row. */
fun parseMediumAdsCount(jsonRow: JSONObject): Int {
    // Matching ignores case; a row with the right type but no "items" array counts as 0.
    return if (jsonRow.optString("type").equals("medium_ads", ignoreCase = true)) {
        val items = jsonRow.optJSONArray("items")
        var count = 0
        if (items != null) {
            count = items.length()
        }
        count
    } else {
        0
    }
}
