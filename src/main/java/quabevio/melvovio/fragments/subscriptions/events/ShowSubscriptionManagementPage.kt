/*
 * Empty class with no fields or methods, so an instance carries nothing but its type.
 */
package quabevio.melvovio.fragments.subscriptions.events

class ShowSubscriptionManagementPage
