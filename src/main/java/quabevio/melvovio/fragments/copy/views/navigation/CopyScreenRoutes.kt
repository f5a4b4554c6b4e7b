/*
 * Builds the navigation route string for the verse copy screen, and holds the argument keys that
 * the route pattern in copyVerseScreen also uses.
 */
package quabevio.melvovio.fragments.copy.views.navigation

import core.otBook.location.otVerseLocation

sealed class CopyScreenRoutes(val route: String) {
    data object CopyVerseScreen: CopyScreenRoutes("copy_verse_screen") {
        /**
         * Each location is turned into JSON and URL-encoded so its braces, quotes and colons stay
         * inside one route argument. A null location becomes an empty value, which copyVerseScreen
         * reads back as null.
         */
        fun withArgs(isSharingVerse: Boolean, productId: Long, startVerse: otVerseLocation?, endVerse: otVerseLocation?): String {
            val startVerseLocationString = startVerse?.let {
                java.net.URLEncoder.encode(
                    it.AsJson().json.toString(),
                    java.nio.charset.StandardCharsets.UTF_8.name()
                )
            } ?: ""

            val endVerseLocationString = endVerse?.let {
                java.net.URLEncoder.encode(
                    it.AsJson().json.toString(),
                    java.nio.charset.StandardCharsets.UTF_8.name()
                )
            } ?: ""

            // For example, withArgs(true, 42, null, null) gives
            // copy_verse_screen/true/42?startVerseLocation=?endVerseLocation=.
            return this.route + "/${isSharingVerse}" + "/${productId}" + "?$startVerseLocation=${startVerseLocationString}" + "?$endVerseLocation=${endVerseLocationString}"
        }
        const val isSharingVerse = "isSharingVerse"
        const val productId = "productId"
        const val startVerseLocation = "startVerseLocation"
        const val endVerseLocation = "endVerseLocation"
    }
}
