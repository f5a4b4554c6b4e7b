/*
 * Turns buy-button actions into calls on the download, billing and reader layers. It cancels or
 * starts downloads, posts purchase requests on the default event bus, and opens a product in the
 * reader or the audio player. No state is kept between calls.
 */
package quabevio.melvovio.store.viewModels

import android.app.Activity

import androidx.lifecycle.ViewModel

import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.util.BundleDownloadManager
import quabevio.melvovio.store.util.ProductDownloadRunnable

import core.otBook.library.otLibrary

import org.greenrobot.eventbus.EventBus

import unnamed.CodeIdTable
import unnamed.DownloadManager2
import unnamed.BookProduct

class BuyButtonViewModel : ViewModel() {
    fun cancelDownload(productDetail: ProductDetail) {
        var downloadItem: BookProduct? = null
        // Cancels by the found item's primary product id, not the lookup id. Nothing happens if no
        // download item is found.
        downloadItem = DownloadManager2.getInstance().findDocument(productDetail.productId)
        if (downloadItem != null) {
            DownloadManager2.getInstance().cancelDownload(downloadItem.primaryProductId)
        }
    }

    fun downloadProduct(productDetail: ProductDetail) {
        // The product is registered with the bundle manager first, then each call starts its own
        // thread for the runnable.
        BundleDownloadManager.getInstance().addDownload(productDetail)
        val productDownloadRunnable = ProductDownloadRunnable(productDetail.productId)
        Thread(productDownloadRunnable).start()
    }

    fun initiatePurchase(productDetail: ProductDetail, launchSource: String) {

        // Launches from wishlist, search, recommended, list or home leave the stored source page
        // as it is. Any other source records product detail as the source page.
        if (launchSource != "wishlist"
            && launchSource != "search"
            && launchSource != "recommended"
            && launchSource != "list"
            && launchSource != "home") {
            GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.PRODUCT_DETAIL)
        }
        EventBus.getDefault().post(
            ProductPurchaseEvent(productDetail.productId)
        )
    }

    fun openDocument(activity: Activity, parentFragment: OTFragment?, productDetail: ProductDetail) {
        OTFragmentActivity.clearBackStack()
        
        // Bundles map their product id to a document id through CodeIdTable; other products use
        // the product id directly.
        val documentId = if (productDetail.isBundle) CodeIdTable.idForCode(productDetail.productId) else productDetail.productId
        val document = otLibrary.getInstance().getDocument(documentId) ?: return
        // document type 2 is audio
        if (document.documentType != 2) {
            BibleWebViewRepo.openDocumentInMainWebView(document, null)
        }
        else {
            AudioPlayerFragment.launchProduct(activity, productDetail.productId, null, "store_buy_button")
        }
    }


}
