package quabevio.melvovio.firstRun.views

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import kotlinx.coroutines.CoroutineScope

/**
 * Sets furthest screen to DOWNLOADS and sends a first_run show_download_screen analytics event
 */
 class SetDownloadsScreenEffect {
    /**
     * The scope parameter is not used. The furthest screen is updated before the event is logged.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Records DOWNLOADS through setFurthest. Later furthest_screen analytics read this value.
        FR_FURTHEST_SCREEN.setFurthest(FR_FURTHEST_SCREEN.DOWNLOADS)
        AnalyticsDelegate.logEvent("first_run", "show_download_screen", true)
    }
}
