/*
 * Sends true only if purchase is allowed and billing is available; either being false sends false.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun purchaseAllowedCollector(
    scope: ProducerScope<Boolean>,
    allowPurchase: Boolean,
    billingAvailable: Boolean
) {
    scope.trySend(allowPurchase && billingAvailable)
}
