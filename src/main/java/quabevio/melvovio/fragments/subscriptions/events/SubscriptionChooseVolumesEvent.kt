/*
 * Data-class event carrying one base plan id; two events are equal when their ids match.
 */
package quabevio.melvovio.fragments.subscriptions.events

data class SubscriptionChooseVolumesEvent(val basePlanId: Long)
