/*
 * Handles a tap on another base plan in the trial overview. It sets the shared plan-changed flag
 * and logs a store analytics event with the buy source, the clicked plan's id and the purchase
 * variant. Then it makes the clicked plan the selected one. The flag stays true, and
 * MaybeLaterAction and StartPurchaseAction read it when they are given the same state.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.runtime.MutableState

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionABCDVariant
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionTrialOverviewStateModel

import core.otFoundation.analytics.AnalyticsParam

internal class BasePlanChangedAction(
    private val analyticsChangedBasePlan: MutableState<Boolean>,
    private val trialStateModel: SubscriptionTrialOverviewStateModel,
    private val basePlan: MutableState<BasePlan>
) : Function1<BasePlan, Unit> {

    override fun invoke(clickedPlan: BasePlan) {
        analyticsChangedBasePlan.value = true
        AnalyticsDelegate.logEvent(
            "store",
            "subscription_trial_change_product",
            true, AnalyticsParam(
                "subscription_buy_source",
                trialStateModel.fromLocation.buySource
            ), AnalyticsParam("product_id", clickedPlan.basePlanId), AnalyticsParam(
                "subscription_1_2_m_y_variant",
                SubscriptionABCDVariant.purchaseVariant
            )
        )
        basePlan.value = clickedPlan
    }
}
