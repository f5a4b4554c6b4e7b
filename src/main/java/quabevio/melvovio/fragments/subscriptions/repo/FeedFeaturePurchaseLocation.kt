/*
 * Holds an id, a layout name, content descriptions keyed by id, and a priority list.
 */
package quabevio.melvovio.fragments.subscriptions.repo

data class FeedFeaturePurchaseLocation(
    val id: Long,
    val layout: String,
    val content: Map<Long, FeedFeatureContentDescription>,
    val priority: List<Long>,
)
