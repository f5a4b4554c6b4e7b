package unnamed

import quabevio.melvovio.activities.OTFragmentDialog
import quabevio.melvovio.fragments.audio.PlaybackFooterFragment
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.web.nxtStoreWebDownload

/** Runnable that invokes the action selected by [kind] with [target] as its argument. */
class TaskDispatcher(val target: Any, val kind: Int) : Runnable {
    /**
     * The kind chosen at construction decides how target is cast. A target of the wrong type
     * throws ClassCastException when run, not when constructed.
     */
    override fun run() {
        // Any kind other than 0, 3 and 12 falls to the last branch, which needs an
        // nxtStoreWebDownload target.
        when (kind) {
            0 -> OTFragmentDialog.applyPopupBackground(target as OTFragmentDialog)
            3 -> (target as PlaybackFooterFragment).hidePopupCard()
            // Here target is a Product, not the adapter.
            12 -> StoreListAdapter.runClaimFreeProduct(target as Product)
            else -> nxtStoreWebDownload.refreshDefinitions(target as nxtStoreWebDownload)
        }
    }
}
