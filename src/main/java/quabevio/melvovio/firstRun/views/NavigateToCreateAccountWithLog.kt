/*
 * Opens account creation after the device update without popping the interests screen, then logs a
 * completed-screen event from interests to account.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.messaging.repo.MessagesRepo

import core.otFoundation.analytics.AnalyticsParam

/**
 * The furthest screen name is read from FR_FURTHEST_SCREEN each time the callback runs, not when
 * it is built.
 */
internal fun navigateToCreateAccountWithLog(navHostController: NavHostController): () -> Unit = {
    MessagesRepo().initializeOrUpdateDevice()
    navHostController.navigate(FirstRunScreenRoutes.CreateAccountRoute.route)
    AnalyticsDelegate.logEvent("first_run", "complete_screen",
            AnalyticsParam("prev_screen", "interests"),
            AnalyticsParam("next_screen", "account"),
            AnalyticsParam("furthest_screen", FR_FURTHEST_SCREEN.furthestScreen.analyticsName))
}
