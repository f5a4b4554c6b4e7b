/*
 * Event holder carrying a single SubscriptionInfo record, with no behaviour of its own.
 */
package quabevio.melvovio.fragments.subscriptions.events

import unnamed.SubscriptionInfo

class ShowSubscriptionChooser(val subscription: SubscriptionInfo) {
}
