/*
 * Logs a "track list opened" analytics event in the video_player category, with the product id and
 * source as event parameters.
 */
package quabevio.melvovio.fragments.library.views.navigation

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import core.otFoundation.analytics.AnalyticsParam

/**
 * Both values are fixed at construction, so every call on one instance logs the same parameters.
 */
internal class LibraryGraphTrackListAnalytics(
    private val productId: Long,
    private val source: String,
) {
    fun logTrackListOpened() {
        AnalyticsDelegate.logEvent(
            "video_player",
            "video_player_track_list_opened",
            *arrayOf(
                AnalyticsParam("product_id", productId),
                AnalyticsParam("source", source),
            ),
        )
    }
}
