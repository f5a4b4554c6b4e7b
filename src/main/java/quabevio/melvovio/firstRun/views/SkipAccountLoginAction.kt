/*
 * Handles skipping the account step. It navigates straight to the subscriptions-loading route with
 * "account", then logs a skip_account event. The event's next_action is "subscription" or
 * "dismiss" depending on the view model's showSubscriptionAd value, and marketing_has_loaded tells
 * whether the subscription marketing feed already holds a value.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.viewModels.ShowSubscriptionAtLocationViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import core.otFoundation.analytics.AnalyticsParam

/** On click action for the skip button in the login panel. */
internal class SkipAccountLoginAction(
  private val navHostController: NavHostController,
  private val showSubscriptionViewModel: ShowSubscriptionAtLocationViewModel
): () -> Unit {
  override fun invoke() {
    // Whatever happens, go to the loading screen now.
    navHostController.navigate(FirstRunScreenRoutes.SubscriptionsLoadingRoute.withArgs("account"))

    // If showSubscriptionAd has no value yet, no event is logged, although the navigation above
    // has already happened.
    showSubscriptionViewModel.showSubscriptionAd.value?.also { showSubscriptionAd ->
      AnalyticsDelegate.logEvent(
        "first_run",
        "skip_account",
        true,
        AnalyticsParam("screen", "login"),
        AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
        AnalyticsParam("duration", FirstRunUtil.durationFromStart),
        AnalyticsParam("next_action", if (showSubscriptionAd) "subscription" else "dismiss" ),
        AnalyticsParam("marketing_has_loaded", null != SubscriptionFeedParser.subscriptionMarketingFeed.value)
      )
    }
  }
}
