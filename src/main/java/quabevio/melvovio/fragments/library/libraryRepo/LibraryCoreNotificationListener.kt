/*
 * Bridges core library and download notifications to UI callbacks. Each name in mNotifications is
 * registered through an OTBridgeObject. Incoming notifications reach HandleNotification, which
 * launches a coroutine on the given scope and dispatcher and routes the payload by name to a
 * handler. Each handler checks or casts the payload type and forwards the product id, progress
 * value or event object to a constructor callback, and every callback defaults to a no-op.
 * registerForNotifications must be called after construction, and unregisterAndClearBridge
 * unregisters and drops the bridge, after which register and unregister calls do nothing.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ComparableObject
import unnamed.DownloadManager2
import unnamed.LibraryChangedEventArgs
import unnamed.BookProduct
import unnamed.DocumentDownloadItem
import unnamed.LongValue
import unnamed.TimedValue
import unnamed.TimeRange

/**
 * Callers supply only the callbacks they need. The scope and dispatcher decide where every handler
 * runs, so each callback runs on whatever thread the dispatcher provides.
 */
class LibraryCoreNotificationListener(
    private val libraryChangeEvent: (LibraryChangedEventArgs) -> Unit = {},
    private val downloadFilesCountChanged: () -> Unit = {},
    private val updateDownloadProgress: ((Long, Int) -> Unit) = { _: Long, _: Int -> },
    private val downloadStarted: (Long) -> Unit = {},
    private val downloadFinished: (Long) -> Unit = {},
    private val downloadFailed: (Long) -> Unit = {},
    private val installFinished: (Long) -> Unit = {},
    private val updateBookSetDownloadProgress: ((Long, Double) -> Unit) = { _: Long, _: Double -> },
    private val bookSetComponentChange: (TimeRange) -> Unit = {},

    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher
) : OTBridgeableObject {
    // The bridge is nullable so that unregisterAndClearBridge can release it. It is created with
    // this listener as its owner.
    private var mBridge: OTBridgeObject? = OTBridgeObject(this)

    override fun getCoreBridge(): OTBridgeObject? {
        return mBridge
    }

    // The same list drives both registration and unregistration, so each subscription made can be
    // undone. The order of the names does not matter.
    private val mNotifications: ArrayList<String> = arrayListOf(
        "DocumentDownloadStarted",
        "ProductDownloadFinished",
        "ProductDownloadFailed",
        "LoginSuccess",
        "FileDownloadProgress",
        "LibraryChangedEvent",
        "ProductInstallComplete",
        "FileDownloadStarted",
        "FileDownloadComplete",
        "CloseDownloadScreen",
        "DownloadFilesCountChanged",
        "book_set_download_progress",
        "book_set_component_changed",
    )

    fun registerForNotifications() {
        mNotifications.forEach {
            mBridge?.RegisterForNotification(it)
        }
    }

    // Scans every queued download. For each file item that IsEqual to the payload, it reports that
    // file's product id together with the owning product's overall completion percent. One
    // notification can therefore fire the callback several times or not at all. Null queue entries
    // are skipped.
    internal fun handleUpdateDownloadProgress(data: ComparableObject?) {
        DownloadManager2.getInstance().getQueuedDocuments().items.forEach { item ->
            (item as BookProduct?)?.let { newDownload ->
                (newDownload.files.items as List<DocumentDownloadItem>).forEach {
                    if (it.IsEqual(data)) {
                        val completionDegree = newDownload.getCompletionPercent()
                        updateDownloadProgress(it.GetProductId(), completionDegree)
                    }
                }
            }
        }
    }

    // Payloads of any other type, including null, are ignored.
    internal fun handleLibraryChangedEvent(data: ComparableObject?) {
        if (data is LibraryChangedEventArgs) {
            libraryChangeEvent(data)
        }
    }

    internal fun handleDownloadFailed(data: ComparableObject?) {
        // A failure can carry either a book product or a bare product id. Any other
        // payload, including null, is dropped silently.
        var id: Long? = null
        if (data is BookProduct) {
            id = data.primaryProductId
        } else if (data is LongValue) {
            id = data.value
        }
        id?.let {
            downloadFailed(it)
        }
    }

    // Only a TimeRange payload is forwarded, and it is passed on unchanged.
    internal fun handleBookSetComponentChange(data: ComparableObject?) {
        if (data is TimeRange) {
            bookSetComponentChange(data)
        }
    }

    // The product id comes from the LongValue. Any other payload is ignored.
    internal fun handleProductInstallComplete(data: ComparableObject?) {
        if (data is LongValue) {
            installFinished(data.value)
        }
    }

    internal fun handleProductDownloadFinished(data: ComparableObject?) {
        // This is an unchecked cast, so a null or non-BookProduct payload throws here
        // instead of being ignored like in the other handlers.
        val download: BookProduct = data as BookProduct

        // The product is recorded as installed before the progress and finish callbacks run.
        LibraryHelper.instance().addInstalledProduct(download.primaryProductId)

        // The finished product itself is passed as the payload, so progress fires only for queued
        // file items that IsEqual to this product.
        handleUpdateDownloadProgress(data)
        downloadFinished(download.primaryProductId)
    }

    // Despite the handler's name, this is reached from DocumentDownloadStarted and reports the id
    // carried in the LongValue.
    internal fun handleProductDownloadStarted(data: ComparableObject?) {
        if (data is LongValue) {
            downloadStarted(data.value)
        }
    }

    // The timestamp and weight pass through unchanged as the Long and Double arguments. Any
    // payload other than a TimedValue is ignored.
    internal fun handleBookSetUpdateDownloadProgress(data: ComparableObject?) {
        if (data is TimedValue) {
            updateBookSetDownloadProgress(data.timestamp, data.weight)
        }
    }

    internal fun handleDownloadFilesCountChanged() {
        downloadFilesCountChanged()
    }

    // This returns at once, because handling happens in a launched coroutine. Notifications can
    // therefore be processed after this call returns, and out of order if the dispatcher is
    // multithreaded.
    override fun HandleNotification(sender: ComparableObject?, name: String?, data: ComparableObject?) {
        scope.launch(dispatcher) {
            // LibraryChangedEvent is handled here because the when below has no branch for it.
            // Names that match neither check are ignored.
            if (name == "LibraryChangedEvent") { // data is LibraryChangedEventArgs.type
                handleLibraryChangedEvent(data)
            }

            when (name) {
                "DocumentDownloadStarted" -> handleProductDownloadStarted(data)
                "ProductDownloadFinished" -> handleProductDownloadFinished(data)
                "ProductDownloadFailed" -> handleDownloadFailed(data)
                "LoginSuccess" -> {}
                "FileDownloadProgress" -> handleUpdateDownloadProgress(data)
                "ProductInstallComplete" -> handleProductInstallComplete(data)
                "FileDownloadStarted" -> handleUpdateDownloadProgress(data)
                "FileDownloadComplete" -> handleUpdateDownloadProgress(data)
                "CloseDownloadScreen" -> handleUpdateDownloadProgress(data)
                "DownloadFilesCountChanged" -> handleDownloadFilesCountChanged()
                "book_set_component_changed" -> handleBookSetComponentChange(data)
                "book_set_download_progress" -> handleBookSetUpdateDownloadProgress(data)
                "DocumentDefinitionDownloadFailed" -> handleDownloadFailed(data)
            }
        }
    }

    // The order matters. Once mBridge is null, the safe calls in unregisterForNotifications do
    // nothing, and the subscriptions would be left in place.
    fun unregisterAndClearBridge() {
        unregisterForNotifications()
        mBridge = null
    }

    fun unregisterForNotifications() {
        mNotifications.forEach {
            mBridge?.UnregisterForNotification(it)
        }
    }
}
