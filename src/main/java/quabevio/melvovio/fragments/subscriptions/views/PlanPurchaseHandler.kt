/*
 * When a base plan is chosen, logs a purchase-start analytics event and then posts a purchase
 * event on the subscription event bus. The event reads shared Compose state: the first-seen
 * timestamp and three interaction flags. Callers must update that state before invoking this
 * handler. A null plan neither logs nor posts.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.runtime.MutableState

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionEventBus
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionPurchaseEvent
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionOverviewStateModel

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager

class PlanPurchaseHandler(
    private val overviewStateModel: SubscriptionOverviewStateModel,
    private val firstSeenTime: MutableState<Long>,
    private val analyticsChangedFlavor: MutableState<Boolean>,
    private val analyticsDidScroll: MutableState<Boolean>,
    private val analyticsChangedBasePlan: MutableState<Boolean>
) : (BasePlan?) -> Unit {
    override fun invoke(plan: BasePlan?) {
        plan?.let {
            // The screen duration uses integer division on milliseconds since firstSeenTime, so
            // 12,900 ms elapsed logs 12.
            AnalyticsDelegate.logEvent(
                "store", "subscription_start_purchase", true,
                AnalyticsParam("subscription_buy_source", overviewStateModel.fromLocation.buySource),
                AnalyticsParam("screen_duration", (System.currentTimeMillis() - firstSeenTime.value) / 1000),
                AnalyticsParam("product_id", plan.basePlanId),
                AnalyticsParam("changed_flavor", analyticsChangedFlavor.value),
                AnalyticsParam("scrolled", analyticsDidScroll.value),
                AnalyticsParam("changed_duration", analyticsChangedBasePlan.value),
                AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309))
            )
            // Posting happens only after logging, and if getDefault() returns null the post is
            // skipped without error.
            SubscriptionEventBus.getDefault()?.post(SubscriptionPurchaseEvent(it))
        }
    }
}
