package quabevio.melvovio.fragments.reader.view.navigation

import core.otBook.location.otVerseLocation
import unnamed.JsonObjectWrapper
import unnamed.ParsingFragment
import unnamed.ReadingLocation
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Navigation routes that specify the view and the application state while in the view.
 */
sealed class BibleWebViewRoutes(val route: String) {

    /**
     * A reusable navigation view destination.
     * It provides a compile safe interface for getting the parsing fragment and the starting location;
     * allowing nullable parameter types to distinguish between creation decisions.
     */
    data object BibleWebView : BibleWebViewRoutes("bible_web_view") {

        /**
         * These names are the argument keys in the route string; the route pattern the navigation
         * graph matches must use the same spelling.
         */
        const val startingLocationJson = "startingLocationJson"
        const val productId = "productId"
        const val xRefSourceProductId = "xRefSourceProductId"
        const val parsingHistoryData = "parsingHistoryData"

        /**
         * Generates the route path for this destination, including necessary arguments.
         *
         * @param location The starting location, which can be null.
         * @return The complete route string.
         */
        fun withArgs(
            productId: Long,
            location: ReadingLocation?,
            xRefSourceProductId: Long = -1,
            parsingHistory: ParsingFragment? = null,
        ): String {
            // A null location becomes an empty value, so the key is still present and the receiver
            // must treat an empty string as no starting location.
            val locationJson = when (location) {
                null -> ""
                is otVerseLocation -> URLEncoder.encode(location.AsJson().json.toString(), StandardCharsets.UTF_8.name())
                else -> URLEncoder.encode((location.ToJsonValue() as JsonObjectWrapper).json.toString(), StandardCharsets.UTF_8.name())
            }
            // Same empty-string rule as the location: no parsing history still yields the key with
            // nothing after the equals sign.
            val parsingHistoryDataStr = when (parsingHistory) {
                null -> ""
                else -> URLEncoder.encode(parsingHistory.toJsonObject().json.toString(), StandardCharsets.UTF_8.name())
            }
            // Both query pairs are joined with a second '?' rather than '&', so the receiver must
            // parse this exact layout. URL encoding keeps any '?', '&' or '/' inside the JSON from
            // breaking it.
            return "$route/$productId/$xRefSourceProductId?$startingLocationJson=$locationJson?$parsingHistoryData=$parsingHistoryDataStr"
        }
    }

    /**
     * Navigation destination to be used if user doesn't have access to doc and need to update the app.
     */
    data object BibleAppNeedsToBeUpdatedToAccessDocument : BibleWebViewRoutes("bible_app_needs_to_be_updated_to_access_document") {

        const val productId = "productId"

        /**
         * Only the product id is carried; no location or history is passed to this destination.
         */
        fun withArgs(productId: Long): String {
            return "$route/${productId}"
        }
    }
}
