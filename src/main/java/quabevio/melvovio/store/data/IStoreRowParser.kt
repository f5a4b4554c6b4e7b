/*
 * Turns one JSON row into a store row, or null when rejected.
 */
package quabevio.melvovio.store.data

import org.json.JSONObject

interface IStoreRowParser {
    fun parseRow(jsonRow: JSONObject): IStoreRow?
}
