/*
 * Handles the user declining the trial. It logs a store analytics event with the buy source, the
 * whole seconds since firstSeenTime, the plan-changed flag and the purchase variant, then calls
 * finish. Logging comes first, so the event is sent before the screen closes.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.runtime.MutableState

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionABCDVariant
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionTrialOverviewStateModel

import core.otFoundation.analytics.AnalyticsParam

internal class MaybeLaterAction(
    private val trialStateModel: SubscriptionTrialOverviewStateModel,
    private val firstSeenTime: MutableState<Long>,
    private val analyticsChangedBasePlan: MutableState<Boolean>,
    private val finish: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        // Integer division truncates, so 4,999 ms on screen logs 4.
        val currentDuration = (System.currentTimeMillis() - firstSeenTime.value) / 1000
        AnalyticsDelegate.logEvent(
            "store",
            "subscription_trial_maybe_later",
            true,
            AnalyticsParam("subscription_buy_source", trialStateModel.fromLocation.buySource),
            AnalyticsParam("screen_duration", currentDuration),
            AnalyticsParam("changed_duration", analyticsChangedBasePlan.value),
            AnalyticsParam(
                "subscription_1_2_m_y_variant",
                SubscriptionABCDVariant.purchaseVariant
            )
        )
        finish()
    }
}
