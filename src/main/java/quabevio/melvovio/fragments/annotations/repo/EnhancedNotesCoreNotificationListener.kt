/*
 * Turns core notifications into a Kotlin callback. After setCoreBridge supplies the bridge,
 * registerForNotifications subscribes to each name in mNotifications. unregisterForNotifications
 * unsubscribes and drops the bridge, so setCoreBridge must be called again before registering
 * again.
 */
package quabevio.melvovio.fragments.annotations.repo

import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.ComparableObject

class EnhancedNotesCoreNotificationListener(
    private val onPaidFeaturesUpdatedNotification: () -> Unit = {}
) : OTBridgeableObject {

    private var mBridge: OTBridgeObject? = null
    private val mNotifications = arrayListOf<String>(
        "PaidFeaturesUpdated"
    )

    override fun HandleNotification(sender: ComparableObject?, name: String?, data: ComparableObject?) {
        // Each notification launches on a new MainScope, so the callback runs on the main thread
        // whatever thread delivered it; names other than PaidFeaturesUpdated are ignored.
        MainScope().launch(Dispatchers.Main) {
            when(name) {
                "PaidFeaturesUpdated" -> onPaidFeaturesUpdatedNotification()
            }
        }
    }

    override fun getCoreBridge(): OTBridgeObject? {
        return mBridge;
    }

    fun registerForNotifications() {
        mNotifications.forEach {
            mBridge?.RegisterForNotification(it)
        }
    }

    fun setCoreBridge(bridge: OTBridgeObject?) {
        mBridge = bridge
    }

    fun unregisterForNotifications() {
        mNotifications.forEach {
            mBridge?.UnregisterForNotification(it)
        }
        mBridge = null
    }
}
