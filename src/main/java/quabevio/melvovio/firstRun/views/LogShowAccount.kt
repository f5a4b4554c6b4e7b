/*
 * Coroutine block run for the account screen: it first passes ACCOUNT to
 * FR_FURTHEST_SCREEN.setFurthest, then logs the show_account event.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.consent.flurry.AnalyticsDelegate

import kotlinx.coroutines.CoroutineScope

internal class LogShowAccount : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        FR_FURTHEST_SCREEN.setFurthest(FR_FURTHEST_SCREEN.ACCOUNT)
        AnalyticsDelegate.logEvent("first_run", "show_account", true)
    }
}
