/*
 * Turns the outcome of the account step into the next first-run move: a login goes to the finish
 * screen, and every other action goes to the subscriptions loading screen. The handler is a
 * function object built from a navigation controller and the subscription view model, so callers
 * invoke it with the action value. Both branches navigate first and then log analytics that read
 * shared first-run state from FirstRunUtil, FR_FURTHEST_SCREEN and SubscriptionFeedParser at the
 * moment of the call.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.viewModels.ShowSubscriptionAtLocationViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.util.LoginManager

import core.otFoundation.analytics.AnalyticsParam

internal class AccountActionHandler(
    private val navHostController: NavHostController,
    private val showSubscriptionViewModel: ShowSubscriptionAtLocationViewModel
) : (LoginManager.OTAccountAction) -> Unit {
    override fun invoke(accountAction: LoginManager.OTAccountAction) {
        // Only ACTION_LOGIN takes this branch; any other action value falls to the else branch and
        // is logged as a created account.
        if (accountAction == LoginManager.OTAccountAction.ACTION_LOGIN) {
            FirstRunUtil.setShowOnlyTutorialSplash(true)

            navHostController.navigate(
                FirstRunScreenRoutes.FinishFirstRunRoute.withArgs(
                    "account"
                )
            )
            AnalyticsDelegate.logEvent(
                "first_run",
                "login_succeeded",
                true,
                AnalyticsParam(
                    "suspended",
                    FirstRunUtil.firstRunSuspended
                ),
                AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                AnalyticsParam("source", "create")
            )
            // Records the move from the account screen to downloads, with the furthest screen read
            // when the event is logged.
            AnalyticsDelegate.logEvent(
                "first_run",
                "complete_screen",
                AnalyticsParam("prev_screen", "account"),
                AnalyticsParam("next_screen", "downloads"),
                AnalyticsParam("furthest_screen", FR_FURTHEST_SCREEN.furthestScreen.analyticsName)
            )
        } else {
            navHostController.navigate(
                FirstRunScreenRoutes.SubscriptionsLoadingRoute.withArgs(
                    "account"
                )
            )
            // The ad decision may still be unknown; when it is null no event is logged, though
            // navigation already happened. A true value reports action "subscription" and false
            // reports "dismiss".
            val showSubscription = showSubscriptionViewModel.showSubscriptionAd.value
            if (showSubscription != null) {
                AnalyticsDelegate.logEvent(
                    "first_run",
                    "create_account_success",
                    true,
                    AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
                    AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                    AnalyticsParam("action", if (showSubscription) "subscription" else "dismiss"),
                    AnalyticsParam(
                        "marketing_has_loaded",
                        (SubscriptionFeedParser.subscriptionMarketingFeed.value != null)
                    ),
                    AnalyticsParam("create_duration", FirstRunUtil.loginDuration)
                )
            }


        }
    }
}
