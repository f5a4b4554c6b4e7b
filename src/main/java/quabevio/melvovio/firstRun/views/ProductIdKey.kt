/*
 * Key function returning a Bible's productId, so equal ids give equal keys.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.StoreFirstRunBible

object ProductIdKey : (StoreFirstRunBible) -> Any {
    override fun invoke(it: StoreFirstRunBible): Any {
        return it.productId
    }

}
