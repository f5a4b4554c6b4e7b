/*
 * Stateless function object that returns the given bible's productId, typed as Any.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.IFirstRunBible

internal object FirstRunBibleProductIdB : Function1<IFirstRunBible, Any> {
    override operator fun invoke(bible: IFirstRunBible) = bible.productId
}
