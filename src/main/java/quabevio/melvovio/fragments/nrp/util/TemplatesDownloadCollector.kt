/*
 * Waits for every product id in a set to report a finished document download or a product install,
 * then tells the callback with the template title. Each received notification is reposted to the
 * main looper, so the id set is changed on the main thread. Call registerForNotifications before
 * events can count; unRegisterForNotifications stops them and clears the callback.
 */
package quabevio.melvovio.fragments.nrp.util

import android.os.Handler
import android.os.Looper
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import unnamed.BaseRecord
import unnamed.ComparableObject
import unnamed.LongValue

class TemplatesDownloadCollector(
    private val templateTitle: String,
    private val productIds: MutableSet<Long>,
    private var callback: Callback?,
) : OTBridgeObject(callback) {

    interface Callback: OTBridgeableObject {
        fun allProductsInstalled(templateTitle :String)
    }

    val handler: Handler = Handler(Looper.getMainLooper())

    val notifications: List<String> = listOf("DocumentDownloadFinished", "ProductInstallComplete")

    override fun HandleNotification(sender: ComparableObject?, notificationName: String?, data: ComparableObject?) {
        // Process on the main thread
        handler.post { handleNotification(data, notificationName) }
    }

    fun handleNotification(data: ComparableObject?, notificationName: String?) {
        if (data is LongValue && (notificationName == "ProductInstallComplete" || notificationName == "DocumentDownloadFinished"))
        {
            val productID = data.value
            // Only pending ids count, so a repeat for a removed id does nothing. With ids {5, 9},
            // events 5, 5, 9 fire the callback on the third. An empty starting set never fires.
            if (productIds.contains(productID)) {
                productIds.remove(productID)
                if (productIds.isEmpty()) {
                    callback?.allProductsInstalled(templateTitle)
                }
            }
        }
    }

    fun registerForNotifications() {
        for (notification in notifications) {
            RegisterForNotification(notification)
        }
    }

    fun unRegisterForNotifications() {
        for (notification in notifications) {
            UnregisterForNotification(notification)
        }
        callback = null
    }
}
