/*
 * Builds the close callback for the help-me-choose screen: it first logs how the user left, then
 * pops one back stack entry.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate

import core.otFoundation.analytics.AnalyticsParam

/**
 * Duration is milliseconds since startTime, e.g. opened at 5000 and closed at 8000 gives 3000.
 */
internal fun closeHelpMeChooseHandler(navHostController: NavHostController): (Boolean, Long, Boolean) -> Unit =
        { changedSelection, startTime, scrolled ->
            AnalyticsDelegate.logEvent("first_run", "close_help_me_choose", true,
                    AnalyticsParam("changed_selection", changedSelection),
                    AnalyticsParam("duration", System.currentTimeMillis() - startTime),
                    AnalyticsParam("scrolled", scrolled))
            navHostController.popBackStack()
        }
