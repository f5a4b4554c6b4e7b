/*
 * Holds each subscription paired with its record, plus two callbacks the consumer invokes to
 * update a base plan or manage one record.
 */
package quabevio.melvovio.fragments.subscriptions.stateModels

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import unnamed.SubscriptionRecord

data class SubscriptionInfoStateModel(
    val subscriptions: List<Pair<SubscriptionRecord, Subscription>>,
    val onUpdateSubscriptionBasePlan: (BasePlan) -> Unit,
    val onManageSubscription: (SubscriptionRecord) -> Unit,
)
