/*
 * Forwards each billing availability value from the billing manager into a producer channel until
 * the channel closes.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import quabevio.melvovio.iap.GooglePlayBillingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private class BillingAvailableProducer {
    suspend fun run(producer: ProducerScope<Boolean>) {
        CoroutineScope(producer.coroutineContext).launch(Dispatchers.IO) {
            GooglePlayBillingManager.billingAvailable.collectLatest { value ->
                producer.trySend(value)
            }
        }
        // Suspends until the channel closes; the collecting coroutine is a child of the producer's
        // context, so it is cancelled along with it.
        producer.awaitClose()
    }
}
