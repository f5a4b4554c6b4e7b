/*
 * Sends true only when all five conditions hold; for example, billing unavailable with everything
 * else true sends false.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun adTripleCollector(
    scope: ProducerScope<Boolean>,
    allowPurchase: Boolean,
    hasBasePlans: Boolean,
    triple: Triple<Boolean, Boolean, Boolean>
) {
    val (showLocation, billingAvailable, marketingEnabled) = triple
    // trySend does not suspend; it returns a failed result instead of blocking.
    scope.trySend(allowPurchase && hasBasePlans && showLocation && billingAvailable && marketingEnabled)
}
