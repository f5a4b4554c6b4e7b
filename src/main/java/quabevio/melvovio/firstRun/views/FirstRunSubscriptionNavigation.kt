/*
 * Picks the first-run step after the account screen from a nullable subscription-ad flag held in
 * Compose state. Each invoke reads the flag's current value, logs complete_screen with the shared
 * furthest-screen tracker's analytics name, and navigates either to the subscription overview or
 * to the finish route.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager
import kotlinx.coroutines.CoroutineScope

/**
 * Navigates to the subscription purchase screen when the subscription ad is to be shown, otherwise
 * navigates to the finish first run route. Both paths log a first_run complete_screen analytics
 * event. Does nothing while the state holds no value.
 */
 class FirstRunSubscriptionNavigation(private val showSubscriptionAdState: State<Boolean?>,
                                      private val navHostController: NavHostController,
                                      private val launchedFrom: String?) {

    /**
     * Suspending operator, so it is called as instance(scope) from within a coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // With a null flag nothing is logged and no navigation happens; a later call acts once the
        // state holds true or false.
        val showSubscriptionAd = showSubscriptionAdState.value ?: return
        if(showSubscriptionAd) {
            // Tags the purchase pitch with the cached experiment variant for the fixed experiment
            // id.
            AnalyticsDelegate.logEvent(
                "first_run", "show_subscription_purchase", true,
                AnalyticsParam(
                    "subscription_pitch_variant",
                    otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)
                )
            )
            AnalyticsDelegate.logEvent(
                "first_run", "complete_screen", AnalyticsParam("prev_screen", "account"),
                AnalyticsParam("next_screen", "subscription_purchase"), 
                AnalyticsParam("furthest_screen", FR_FURTHEST_SCREEN.furthestScreen.analyticsName
                )
            )
            // This branch logs before navigating, while the other navigates first;
            // SubscriptionNavOptions derives the nav options from launchedFrom.
            navHostController.navigate(SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                fromLocationEnum = SubscriptionLocationsEnum.FIRST_RUN),
                builder = SubscriptionNavOptions(launchedFrom))
        }
        else {
            // A null launchedFrom is replaced so withArgs always receives a String.
            navHostController.navigate(FirstRunScreenRoutes.FinishFirstRunRoute.withArgs(launchedFrom ?: ""))
            // Same complete_screen event as the other branch, but next_screen is downloads.
            AnalyticsDelegate.logEvent("first_run", "complete_screen",
                AnalyticsParam("prev_screen", "account"),
                AnalyticsParam("next_screen", "downloads"),
                AnalyticsParam("furthest_screen",
                    FR_FURTHEST_SCREEN.furthestScreen.analyticsName)
            )
        }
    }
}
