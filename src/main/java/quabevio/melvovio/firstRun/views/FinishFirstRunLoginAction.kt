/*
 * Completes the first run after a successful login. It switches the first run to the tutorial
 * splash only, logs a login event, navigates to the finish route with "account", and then logs the
 * success and screen-completion events. As a () -> Unit, it can be passed wherever a plain
 * callback is expected.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import core.otFoundation.analytics.AnalyticsParam

/** Handle successful login. */
internal class FinishFirstRunLoginAction(
  private val directLogin: Boolean,
  private val navHostController: NavHostController
): () -> Unit {
  override fun invoke() {
    // The apply block makes FirstRunUtil the receiver, so its members are used here without
    // qualification.
    FirstRunUtil.apply {
      // If they login, at any point, don't show any more of this first run stuff.
      setShowOnlyTutorialSplash(true)

      AnalyticsDelegate.logEvent(
        "first_run",
        "login",
        true,
        AnalyticsParam("suspended", firstRunSuspended),
        AnalyticsParam("duration", durationFromStart),
        AnalyticsParam("screen", if (directLogin) "bibles" else "account")
      )

      // Navigation happens after the "login" event and before the two follow-up events, so that
      // order of logging is fixed here.
      navHostController.navigate(FirstRunScreenRoutes.FinishFirstRunRoute.withArgs("account"))

      AnalyticsDelegate.logEvent(
        "first_run",
        "login_succeeded",
        true,
        AnalyticsParam("suspended", firstRunSuspended),
        AnalyticsParam("duration", durationFromStart),
        AnalyticsParam("source", "login"),
        AnalyticsParam("screen", if (directLogin) "bibles" else "account")
      )
      // Records the step as moving from account to downloads, along with the furthest screen
      // reached so far.
      AnalyticsDelegate.logEvent(
        "first_run",
        "complete_screen",
        AnalyticsParam("prev_screen", "account"),
        AnalyticsParam("next_screen", "downloads"),
        AnalyticsParam("furthest_screen", FR_FURTHEST_SCREEN.furthestScreen.analyticsName)
      )
    }
  }
}
