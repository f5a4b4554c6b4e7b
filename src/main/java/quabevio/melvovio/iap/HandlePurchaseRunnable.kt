/*
 * Handles a purchased product id by first triggering a library fetch, then requesting its product
 * detail and asking DownloadManager2 to download either every included product of a book set or
 * the product alone. A null id does nothing.
 */
package quabevio.melvovio.iap

import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils

import core.otBook.library.otLibrary

import unnamed.DownloadManager2
import unnamed.ObjectList2

fun handlePurchaseRunnable(productId: String?) {
    productId?.let{

        with (otLibrary.getInstance()) {
            fetchLibrary(true, "GooglePlayBillingManager-HandlePurchase",null)
        }

        // toLong throws NumberFormatException if the id isn't numeric.
        val pd = StoreUtils.requestProductDetail(false, it.toLong(),"")


        if (ProductFormEnum.isBookSet(pd.productForm)) {
            val productIds = ObjectList2(Long::class.java)
            pd.included.forEach {w -> productIds.addItem(w.productId)}
            DownloadManager2.getInstance().downloadProducts(productIds, true)
        } else {
            DownloadManager2.getInstance().downloadProduct(productId.toLong(), true)
        }
    }

}
