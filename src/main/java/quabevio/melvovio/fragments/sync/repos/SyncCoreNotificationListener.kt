/*
 * Turns the core's sync-client-finished notification into a Kotlin callback through a bridge
 * object built around this listener. Callers register after construction, and the lambda runs for
 * each matching notification until they unregister.
 */
package quabevio.melvovio.fragments.sync.repos

import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import unnamed.ComparableObject

class SyncCoreNotificationListener(
    private val onSyncFinished: () -> Unit = {}
) : OTBridgeableObject {

    private val mNotifications = arrayListOf("ManagedDataSyncClientFinishedSync")
    private var mBridge: OTBridgeObject? = OTBridgeObject(this)

    override fun HandleNotification(
        sender: ComparableObject?,
        notificationName: String?,
        notificationData: ComparableObject?
    ) {
        when (notificationName) {
            "ManagedDataSyncClientFinishedSync" -> onSyncFinished() // Call the lambda
        }
    }

    override fun getCoreBridge(): OTBridgeObject? {
        return mBridge
    }

    fun registerForNotifications() {
        mNotifications.forEach {
            mBridge?.RegisterForNotification(it)
        }
    }

    fun unregisterAndClearBridge() {
        // Unregistering must come first, because every register and unregister call goes through
        // mBridge and is skipped once it is null.
        unregisterForNotifications()
        mBridge = null
    }

    fun unregisterForNotifications() {
        mNotifications.forEach {
            mBridge?.UnregisterForNotification(it)
        }
    }
}
