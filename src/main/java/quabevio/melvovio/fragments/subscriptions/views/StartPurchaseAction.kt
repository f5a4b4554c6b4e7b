/*
 * Handles the purchase button on the trial overview. It logs a store analytics event with the buy
 * source, the seconds on screen, the chosen plan's id, the plan-changed flag and the purchase
 * variant. Then it posts a purchase event for the chosen plan on the subscription event bus.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.runtime.MutableState

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionEventBus
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionPurchaseEvent
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionABCDVariant
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionTrialOverviewStateModel

import core.otFoundation.analytics.AnalyticsParam

internal class StartPurchaseAction(
    private val trialStateModel: SubscriptionTrialOverviewStateModel,
    private val firstSeenTime: MutableState<Long>,
    private val analyticsChangedBasePlan: MutableState<Boolean>,
) : Function1<BasePlan?, Unit> {

    override fun invoke(chosenPlan: BasePlan?) {
        val currentDuration = (System.currentTimeMillis() - firstSeenTime.value) / 1000
        AnalyticsDelegate.logEvent(
            "store",
            "subscription_trial_start_purchase",
            true,
            AnalyticsParam("subscription_buy_source", trialStateModel.fromLocation.buySource),
            AnalyticsParam("screen_duration", currentDuration),
            AnalyticsParam("product_id", chosenPlan?.basePlanId ?: -1L),
            AnalyticsParam("changed_duration", analyticsChangedBasePlan.value),
            AnalyticsParam(
                "subscription_1_2_m_y_variant",
                SubscriptionABCDVariant.purchaseVariant
            )
        )

        // No purchase event is posted without a plan, and none is posted when the default bus is
        // null.
        chosenPlan?.let {
            SubscriptionEventBus.getDefault()?.post(SubscriptionPurchaseEvent(chosenPlan))
        }
    }
}
