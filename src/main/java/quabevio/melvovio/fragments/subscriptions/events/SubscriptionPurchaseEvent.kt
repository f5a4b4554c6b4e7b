package quabevio.melvovio.fragments.subscriptions.events

import quabevio.melvovio.fragments.subscriptions.data.BasePlan

/**
 * Event carrying the base plan selected for purchase.
 */
data class SubscriptionPurchaseEvent(val basePlan: BasePlan)
