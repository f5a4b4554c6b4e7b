/*
 * Describes one feature by id and title, with a flag telling whether it is owned.
 */
package quabevio.melvovio.fragments.subscriptions.repo

data class FeedFeatureBillingId(val featureId: Long, val title: String, val ownsFeature: Boolean)
