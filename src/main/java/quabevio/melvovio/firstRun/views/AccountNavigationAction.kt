/*
 * Logs that the bibles step is done and points to the account screen, then opens the login route.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import core.otFoundation.analytics.AnalyticsParam

internal fun onNavigateToAccount(navHostController: NavHostController) {
    // The event records the previous and next screen names and the furthest screen reached so far.
    AnalyticsDelegate.logEvent(
        "first_run",
        "complete_screen",
        AnalyticsParam("prev_screen", "bibles"),
        AnalyticsParam("next_screen", "account"),
        AnalyticsParam("furthest_screen", FR_FURTHEST_SCREEN.furthestScreen.analyticsName),
    )

    navHostController.navigate(FirstRunScreenRoutes.LoginRoute.withArgs(false, true))
}
