/*
 * Stateless function object that returns a store bible's productId, typed as Any.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.StoreFirstRunBible

internal object StoreProductIdMapper : Function1<StoreFirstRunBible, Any> {
    override operator fun invoke(bible: StoreFirstRunBible) = bible.productId
}
