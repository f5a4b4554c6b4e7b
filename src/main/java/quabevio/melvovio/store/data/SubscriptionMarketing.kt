/*
 * Turns a store JSON row into a subscription marketing row whose only data is how it is displayed,
 * chosen from the row's "display" string.
 */
package quabevio.melvovio.store.data

import org.json.JSONObject

class SubscriptionMarketing(
    val displayType: DisplayType,
) : IStoreRow {


    companion object : IStoreRowParser {
        /**
         * Maps the row's "display" value to a [DisplayType]; returns null for unknown values.
         */
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            val display = jsonRow.optString("display")
            // Matching ignores case, so "LIBRARY_BAR" also yields LibraryBar; any other value,
            // including a missing key, gives null.
            if (display.equals("library_bar", ignoreCase = true)) {
                return SubscriptionMarketing(DisplayType.LibraryBar)
            } else if (display.equals("resource_guide", ignoreCase = true)) {
                return SubscriptionMarketing(DisplayType.ResourceGuide)
            } else {
                return null
            }
        }

    }

    enum class DisplayType {
        LibraryBar, ResourceGuide
    }
}
