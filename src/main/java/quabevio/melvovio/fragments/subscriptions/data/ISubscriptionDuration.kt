/*
 * Describes a subscription length through a title resource id, a mutable iso8601Key and a
 * read-only period.
 */
package quabevio.melvovio.fragments.subscriptions.data

interface ISubscriptionDuration {
    var titleRes: Int
    var iso8601Key: String
    val period: Int
}
