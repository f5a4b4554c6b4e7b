/*
 * Turns named notifications from a core bridge into Callback calls about download progress,
 * completion, failure, installation and library changes. Call setCoreBridge before
 * registerForNotifications, which subscribes every name in mNotifications. Each incoming
 * notification is posted to the main thread and routed by name in dispatchNotification. From
 * there, a handler unpacks the payload, which is a LongValue, BookProduct or
 * LibraryChangedEventArgs, into product ids. unregisterForNotifications undoes the subscriptions
 * and drops the bridge.
 */
package quabevio.melvovio.fragments.library.util

import android.os.Handler
import android.os.Looper
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import core.otBook.library.otLibrary
import unnamed.DocumentDownloadItem
import unnamed.DownloadManager2
import unnamed.LibraryChangedEventArgs
import unnamed.BookProduct
import unnamed.LongValue
import unnamed.ComparableObject

class DownloadProgressListener(private val mCallback: Callback) : OTBridgeableObject {
    private var mBridge: OTBridgeObject? = null
    /**
     * These names are registered and later unregistered as a set, in list order.
     */
    private val mNotifications =
        arrayListOf(
            "DocumentDownloadStarted", "ProductDownloadFinished",
            "ProductDownloadFailed", "LoginSuccess", "FileDownloadProgress",
            "LibraryChangedEvent", "ProductInstallComplete", "FileDownloadStarted",
            "FileDownloadComplete", "CloseDownloadScreen",
            "DownloadFilesCountChanged"
        )

    /**
     * Scans each file of each queued product. For every file equal to data, it reports that
     * product's completionPercent under the file's product id. A product with several matching
     * files reports more than once, and no match reports nothing.
     */
    private fun handleUpdateDownloadProgress(data: ComparableObject?) {
        var percentComplete: Int?
        val productList = DownloadManager2.getInstance().getQueuedDocuments()
        for (product in productList.items as java.util.ArrayList<BookProduct?>) {
            if (product != null) {
                for (direfile in product.files.items as java.util.ArrayList<DocumentDownloadItem>) {
                    if (direfile.IsEqual(data)) {
                        percentComplete = product.completionPercent
                        mCallback.updateDownloadProgress(
                            direfile.GetProductId(),
                            percentComplete
                        )
                    }
                }
            }
        }
    }

    private fun handleDownloadFilesCountChanged() {
        mCallback.downloadFilesCountChanged()
    }

    private fun handleProductInstallComplete(data: ComparableObject?) {
        if (data is LongValue) {
            val id = data.value
            mCallback.installFinished(id)
        }
    }

    private fun handleProductDownloadStarted(data: ComparableObject?) {
        if (data is LongValue) {
            val id = data.value
            mCallback.downloadStarted(id)
        }
    }

    /**
     * data must be a BookProduct, or the cast throws. The product is first recorded as installed.
     * readyToPlay follows only if the library document exists with documentType 2. Progress is
     * then refreshed, and downloadFinished comes last.
     */
    private fun handleProductDownloadFinished(data: ComparableObject?) {
        val product = data as BookProduct
        LibraryHelper.instance().addInstalledProduct(product.primaryProductId)
        val document = otLibrary.getInstance().getDocument(product.primaryProductId)
        if (document != null && document.documentType == 2) {
            mCallback.readyToPlay(product.primaryProductId)
        }
        handleUpdateDownloadProgress(data)
        mCallback.downloadFinished(product.primaryProductId)
    }

    private fun handleDownloadFailed(data: ComparableObject?) {
        if (data is LongValue) {
            val id = data.value
            mCallback.downloadFailed(id)
        }
    }

    /**
     * Only change types 24 and 10 are acted on. Each calls updateItem or removeItem once per id in
     * the set. Other types, and data that is not LibraryChangedEventArgs, are ignored.
     */
    private fun handleLibraryChangedEvent(data: ComparableObject?) {
        if (data is LibraryChangedEventArgs) {
            when (data.changeType) {
                24 -> for (changedId in data.productIds.set as java.util.HashSet<Long>) {
                    mCallback.updateItem(changedId)
                }
                10 -> for (changedId in data.productIds.set as java.util.HashSet<Long>) {
                    mCallback.removeItem(changedId)
                }
            }
        }
    }

    override fun getCoreBridge(): OTBridgeObject? {
        return mBridge
    }

    /**
     * Posting to the main looper makes every callback run on the main thread, in the order posted.
     * sender is not used.
     */
    override fun HandleNotification(sender: ComparableObject?, name: String?, data: ComparableObject?) {
        Handler(Looper.getMainLooper()).post {
            dispatchNotification(name, this, data)
        }
    }

    /**
     * Does nothing while no bridge is set, so setCoreBridge has to come first.
     */
    fun registerForNotifications() {
        for (notification in mNotifications) {
            if (mBridge != null) {
                mBridge!!.RegisterForNotification(notification)
            }
        }
    }

    fun setCoreBridge(bridge: OTBridgeObject?) {
        this.mBridge = bridge
    }

    fun unregisterForNotifications() {
        for (notification in mNotifications) {
            if (mBridge != null) {
                mBridge!!.UnregisterForNotification(notification)
            }
        }
        // Once the bridge is cleared, registering again needs a new setCoreBridge call.
        mBridge = null
    }

    interface Callback {
        /**
         * @param percentProgress % of download. 0 ==> 100
         */
        fun updateDownloadProgress(productId: Long, percentProgress: Int)

        /** Product totally complete  */
        fun downloadFinished(productId: Long)

        fun downloadStarted(productId: Long)

        fun readyToPlay(productId: Long)
        fun installFinished(productId: Long)
        fun downloadFailed(productId: Long)
        fun downloadFilesCountChanged()
        fun updateItem(productId: Long)
        fun removeItem(productId: Long)
    }

    companion object {
        /**
         * lis must be non-null for any handled name, or the !! throws. LibraryChangedEvent is
         * handled by the check before the when, which has no branch for it.
         */
        fun dispatchNotification(
            name: String?, lis: DownloadProgressListener?,
            data: ComparableObject?
        ) {
            if (name != null && name == "LibraryChangedEvent") {
                lis!!.handleLibraryChangedEvent(data)
            }
            when (name) {
                "CloseDownloadScreen", "FileDownloadStarted", "FileDownloadComplete" -> lis!!.handleUpdateDownloadProgress(
                    data
                )
                "FileDownloadProgress" -> lis!!.handleUpdateDownloadProgress(data)
                "DocumentDownloadStarted" -> lis!!.handleProductDownloadStarted(data)
                "ProductDownloadFinished" -> lis!!.handleProductDownloadFinished(data)
                "ProductDownloadFailed" -> {
                    LongValue.lock
                    // The failed BookProduct is reduced to its primary id in a LongValue, the only
                    // payload handleDownloadFailed acts on.
                    val defId = (data as BookProduct).primaryProductId
                    lis!!.handleDownloadFailed(LongValue(defId))
                }
                "ProductInstallComplete" -> lis!!.handleProductInstallComplete(data)
                "DocumentDefinitionDownloadFailed" -> lis!!.handleDownloadFailed(data)
                "DownloadFilesCountChanged" -> lis!!.handleDownloadFilesCountChanged()
            }
        }
    }
}
