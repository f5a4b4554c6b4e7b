/*
 * Handles a base plan choice: it flags that the plan changed, logs a change-product analytics
 * event with the buy source, the plan id and the experiment variant, and then passes the plan to
 * the state model.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.runtime.MutableState

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionOverviewStateModel

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager

internal class SubscriptionBasePlanChange(
	private val analyticsChangedBasePlan: MutableState<Boolean>,
	private val overviewStateModel: SubscriptionOverviewStateModel
) : (BasePlan) -> Unit {
	override fun invoke(plan: BasePlan) {
		// This code sets the flag to true on every choice and never resets it, so it records that
		// at least one change happened.
		analyticsChangedBasePlan.value = true
		AnalyticsDelegate.logEvent(
			"store",
			"subscription_change_product",
			true,
			AnalyticsParam(
				"subscription_buy_source",
				overviewStateModel.fromLocation.buySource
			),
			AnalyticsParam("product_id", plan.basePlanId),
			AnalyticsParam(
				"subscription_pitch_variant",
				otAnalyticsManager.Instance()
					.GetCachedExperimentVariant(20250309)
			)
		)
		overviewStateModel.onBasePlanSelected(plan)
	}
}
