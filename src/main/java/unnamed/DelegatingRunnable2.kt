package unnamed

import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product

/** Runs one of several deferred calls, picked by [kind], with [target] and [argument] as its inputs. */
class DelegatingRunnable2(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : java.lang.Runnable {

    override fun run() {
        // Each branch casts target and argument to the types its call expects, so a mismatched
        // pair fails here with a ClassCastException rather than at construction.
        when (kind) {
            3 -> StoreListAdapter.runOrderValidation(target as Product?, argument as String?)
        }
    }
}
