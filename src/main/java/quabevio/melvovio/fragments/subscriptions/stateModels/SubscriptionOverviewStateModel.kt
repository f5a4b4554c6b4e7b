/*
 * Bundles an overview screen's state: where it was opened from, the current selection, the
 * available subscriptions, a back-button flag, and callbacks for choosing a subscription or base
 * plan.
 */
package quabevio.melvovio.fragments.subscriptions.stateModels

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionSet

data class SubscriptionOverviewStateModel(
    val fromLocation: SubscriptionLocationsEnum,
    val subscription: Subscription?,
    val basePlan: BasePlan?,
    val subscriptions: List<Subscription>,
    val subscriptionSet: SubscriptionSet?,
    val shouldShowBackButton: Boolean,
    val onSubscriptionSelected: (Subscription) -> Unit,
    val onBasePlanSelected: (BasePlan) -> Unit,
)
