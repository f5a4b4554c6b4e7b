/*
 * Handles a switch of subscription flavor: it flags the change and logs an analytics event. It
 * then starts a background scroll back to the top and selects the new subscription. Last, it picks
 * the new subscription's base plan whose duration matches the plan held from before.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionOverviewStateModel

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubscriptionFlavorChange(
	private val analyticsChangedFlavor: MutableState<Boolean>,
	private val overviewStateModel: SubscriptionOverviewStateModel,
	private val scope: CoroutineScope,
	private val basePlan: BasePlan,
	private val ignoreScrollInProgress: MutableState<Boolean>,
	private val scrollState: ScrollState
) : (Subscription) -> Unit {
	override fun invoke(newSub: Subscription) {
		analyticsChangedFlavor.value = true
		AnalyticsDelegate.logEvent(
			"store",
			"subscription_change_flavor",
			true,
			AnalyticsParam(
				"subscription_buy_source",
				overviewStateModel.fromLocation.buySource
			),
			AnalyticsParam("subscription_product_id", newSub.subscriptionId ?: -1L),
			AnalyticsParam(
				"subscription_pitch_variant",
				otAnalyticsManager.Instance()
					.GetCachedExperimentVariant(20250309)
			)
		)
		scope.launch {
			// The flag marks the whole animation as a programmatic scroll, and finally clears it
			// even if the coroutine is cancelled mid-scroll.
			ignoreScrollInProgress.value = true
			try {
				scrollState.animateScrollTo(0)
			} finally {
				ignoreScrollInProgress.value = false
			}
		}
		// This runs right after the scroll is launched and does not wait for it to finish.
		overviewStateModel.onSubscriptionSelected(newSub)
		// Select the current subscription period when flavor chosen
		newSub.basePlans.forEach {
			// Example: if the new plans are A, B and C and only B matches the old duration, B is
			// selected. The return exits invoke at the first match, and with no match no base plan
			// is selected here.
			if (it.duration == basePlan.duration) {
				overviewStateModel.onBasePlanSelected(it)
				return
			}
		}
	}
}
