/*
 * Defines the player route's name and argument keys, and builds the concrete paths to navigate to.
 */
package quabevio.melvovio.fragments.video.views.navigation

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

sealed class VideoScreenRoutes(val route: String) {

    data object VideoPlayerScreen : VideoScreenRoutes("video_player_screen") {
        const val videoProductId = "videoProductId"
        const val url = "url"

        fun withArgs(videoProductId: Long, url: String) : String {

            // Encoding keeps slashes and other reserved characters in the URL from splitting the
            // path. For example, "a/b" becomes "a%2Fb".
            val encodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8.name())
            return buildString {
                append(route)
                append("/${videoProductId}")
                append("/${encodedUrl}")
            }
        }
    }
}
