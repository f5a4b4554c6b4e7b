package quabevio.melvovio.fragments.subscriptions.events

/**
 * Event used to request showing the subscription purchase page.
 */
class ShowSubscriptionPurchasePage
