/*
 * Supplies CreationExtras for a ViewModel lookup. The producer's result wins when the producer
 * exists and returns non-null. Otherwise the owner's default extras are used if it offers them, or
 * else CreationExtras.Empty, and the owner Lazy is read only on that fallback.
 */
package quabevio.melvovio.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extrasProducerResult = extrasProducer?.invoke()
        return if (extrasProducerResult != null) {
            extrasProducerResult
        } else {
            val owner = ownerDelegate.value
            val defaultExtras = (owner as? HasDefaultViewModelProviderFactory)
                ?.defaultViewModelCreationExtras
            defaultExtras ?: CreationExtras.Empty
        }
    }
}
