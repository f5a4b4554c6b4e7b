/*
 * Holds an optional Subscription and BasePlan together with an onRemind action that takes no
 * arguments.
 */
package quabevio.melvovio.fragments.subscriptions.stateModels

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription

data class SubscriptionTrialReminderStateModel(
    val subscription: Subscription?,
    val basePlan: BasePlan?,
    val onRemind: () -> Unit
)
