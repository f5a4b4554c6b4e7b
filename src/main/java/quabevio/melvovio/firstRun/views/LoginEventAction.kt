/*
 * Logs the first-run "login" event, which FinishFirstRunLoginAction also sends, using
 * FirstRunUtil's suspended flag and duration. The screen is "bibles" for a direct login and
 * "account" otherwise.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import core.otFoundation.analytics.AnalyticsParam

/** Logs the login event. */
internal class LoginEventAction(
  private val directLogin: Boolean,
): () -> Unit {
  override fun invoke() {
    AnalyticsDelegate.logEvent(
      "first_run",
      "login",
      true,
      AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
      AnalyticsParam("duration", FirstRunUtil.durationFromStart),
      AnalyticsParam("screen", if (directLogin) "bibles" else "account")
    )
  }
}
