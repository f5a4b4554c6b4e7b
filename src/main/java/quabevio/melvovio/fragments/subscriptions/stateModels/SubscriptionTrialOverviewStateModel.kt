/*
 * Immutable data holder that pairs a SubscriptionLocationsEnum origin with a Subscription and a
 * BasePlan, either of which may be null.
 */
package quabevio.melvovio.fragments.subscriptions.stateModels

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

data class SubscriptionTrialOverviewStateModel(
    val fromLocation: SubscriptionLocationsEnum,
    val subscription: Subscription?,
    val basePlan: BasePlan?
)
