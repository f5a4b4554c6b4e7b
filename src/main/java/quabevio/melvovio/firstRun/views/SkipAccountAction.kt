/*
 * Builds the skip handler for the account step from a navigation controller and the subscription
 * view model; invoking it navigates away first, then reads the view model's current ad decision,
 * together with shared first-run timing and feed state, for a single analytics event.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.viewModels.ShowSubscriptionAtLocationViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil

import core.otFoundation.analytics.AnalyticsParam

/**
 * Skips account creation: moves on to the subscriptions loading screen
 * and logs the skip once the subscription ad decision is known.
 */
internal class SkipAccountAction(
    private val navHostController: NavHostController,
    private val showSubscriptionViewModel: ShowSubscriptionAtLocationViewModel
) : () -> Unit {
    override fun invoke() {
        navHostController.navigate(
            FirstRunScreenRoutes.SubscriptionsLoadingRoute.withArgs(
                "account"
            )
        )
        // Navigation has already happened whatever this value is; a null ad decision means the
        // skip goes unlogged. A true value reports next_action "subscription", and false reports
        // "dismiss".
        val showSubscription = showSubscriptionViewModel.showSubscriptionAd.value
        if (showSubscription != null) {
            AnalyticsDelegate.logEvent(
                "first_run",
                "skip_account",
                true,
                AnalyticsParam("screen", "account_creation"),
                AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
                AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                AnalyticsParam("next_action", if (showSubscription) "subscription" else "dismiss"),
                AnalyticsParam(
                    "marketing_has_loaded",
                    (SubscriptionFeedParser.subscriptionMarketingFeed.value != null)
                )
            )
        }

    }

}
