/*
 * Relays download notifications from the core bridge to the store event bus. The lifecycle drives
 * the registration: ON_CREATE registers six notification names with the bridge, and ON_DESTROY
 * unregisters the same names. HandleNotification moves each callback onto the activity's UI
 * thread. dispatchNotification then picks an event from the payload type and the notification
 * name, and posts it with a product id.
 */
package quabevio.melvovio.store.util

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.FileDownloadComplete
import quabevio.melvovio.store.events.FileDownloadFailed
import quabevio.melvovio.store.events.FileDownloadStarted
import quabevio.melvovio.store.events.ProductDownloadCancelled
import quabevio.melvovio.store.events.ProductDownloadFinished
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import java.lang.ref.WeakReference
import unnamed.BookProduct
import unnamed.ComparableObject
import unnamed.DocumentDownloadItem
import unnamed.LongValue

// Forwards core download notifications to the store event bus on the UI thread.
class StoreDownloadNotifier(act: Activity) : OTBridgeableObject, LifecycleObserver   {
    /**
     * The bridge is built with this notifier as its owner and is handed out through getCoreBridge.
     */
    private val mBridge: OTBridgeObject = OTBridgeObject(this)
    /**
     * Only a weak reference is held, so the notifier does not keep the activity alive; once it is
     * collected, incoming notifications are dropped.
     */
    private val mActivityRef: WeakReference<Activity>

    private fun registerForCoreNotifications() {
        mBridge.RegisterForNotification("FileDownloadStarted")
        mBridge.RegisterForNotification("FileDownloadProgress")
        mBridge.RegisterForNotification("FileDownloadComplete")
        mBridge.RegisterForNotification("FileDownloadFailed")
        mBridge.RegisterForNotification("ProductDownloadFinished")
        // The cancellation name carries a LongValue payload, which is later posted as
        // ProductDownloadCancelled.
        mBridge.RegisterForNotification("DocumentDownloadCancelled")
    }
    /**
     * These names mirror the registered list; if the two lists differ, a registration stays active
     * after destroy.
     */
    private fun unregisterForCoreNotifications() {
        mBridge.UnregisterForNotification("FileDownloadStarted")
        mBridge.UnregisterForNotification("FileDownloadProgress")
        mBridge.UnregisterForNotification("FileDownloadComplete")
        mBridge.UnregisterForNotification("FileDownloadFailed")
        mBridge.UnregisterForNotification("ProductDownloadFinished")
        mBridge.UnregisterForNotification("DocumentDownloadCancelled")
    }

    override fun HandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
        // The sender is ignored. If the activity reference has been cleared, nothing is dispatched
        // and no error is raised.
        mActivityRef.get()?.runOnUiThread { dispatchNotification(notificationName, notificationData) }
    }

    companion object {
        /**
         * Both arguments are nullable; a null payload, an unlisted name or a name paired with the
         * wrong payload type posts nothing. For example, a DocumentDownloadItem with
         * "FileDownloadComplete" posts FileDownloadComplete carrying GetProductId().
         */
        fun dispatchNotification(notificationName: String?, notificationData: ComparableObject?) {
            // Sends download event notification.
            var _productId: Long
            if (notificationData is DocumentDownloadItem) {
                if (notificationName == "FileDownloadStarted") {
                    _productId = notificationData.GetProductId()
                    EventBusStore.getDefault().post(FileDownloadStarted(_productId))
                } else if (notificationName == "FileDownloadProgress") {
                    // Progress updates are not forwarded.
                } else if (notificationName == "FileDownloadComplete") {
                    _productId = notificationData.GetProductId()
                    EventBusStore.getDefault().post(FileDownloadComplete(_productId))
                } else if (notificationName == "FileDownloadFailed") {
                    _productId = notificationData.GetProductId()
                    EventBusStore.getDefault().post(FileDownloadFailed(_productId))
                }
            }
            // A finished product reports its primaryProductId, not the id of a single file item.
            if (notificationData is BookProduct) {
                if (notificationName == "ProductDownloadFinished") {
                    _productId = notificationData.primaryProductId
                    EventBusStore.getDefault().post(ProductDownloadFinished(_productId))
                }
            }
            if (notificationData is LongValue) {
                if (notificationName == "DocumentDownloadCancelled") {
                    // For a cancellation, the id is the raw value wrapped in the LongValue
                    // payload.
                    _productId = notificationData.value
                    EventBusStore.getDefault().post(ProductDownloadCancelled(_productId))
                }
            }
        }
    }

    /**
     * The bridge implementation requires this accessor; it returns the same bridge used for
     * registration.
     */
    override fun getCoreBridge(): OTBridgeObject {
        return mBridge
    }

    /**
     * This only runs once the notifier is added as an observer of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        registerForCoreNotifications()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        unregisterForCoreNotifications()
    }

    init {
        mActivityRef = WeakReference(act)
    }
}
