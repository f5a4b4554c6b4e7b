/*
 * Relays the core's added-annotation notification to a Kotlin callback, through a bridge object
 * created for this listener. registerForNotifications subscribes each name in the list.
 * HandleNotification ignores any other name and forwards the data only when it casts to
 * Annotation. After unregisterAndClearBridge the bridge is null, so both registration methods do
 * nothing and getCoreBridge returns null.
 */
package quabevio.melvovio.fragments.annotations.repo

import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import unnamed.Annotation
import unnamed.ComparableObject

internal class AnnotationCoreNotificationListener(
    val onAnnotationsAddedDataNotification: (annotation: Annotation) -> Unit,
) : OTBridgeableObject {
    private val mNotifications = arrayListOf<String>(
        "AddedAnnotationData",
    )
    private var mBridge: OTBridgeObject? = OTBridgeObject(this)

    override fun getCoreBridge(): OTBridgeObject? {
        return mBridge
    }

    fun registerForNotifications() {
        mNotifications.forEach { notificationName ->
            if (mBridge != null) {
                mBridge!!.RegisterForNotification(notificationName)
            }
        }
    }

    fun unregisterForNotifications() {
        mNotifications.forEach { notificationName ->
            if (mBridge != null) {
                mBridge!!.UnregisterForNotification(notificationName)
            }
        }
    }

    fun unregisterAndClearBridge() {
        unregisterForNotifications()
        // The bridge is nulled only after unregistering, because both loops skip their calls once
        // the bridge is null.
        mBridge = null
    }

    override fun HandleNotification(sender: ComparableObject?, name: String?, data: ComparableObject?) {
        if (name == "AddedAnnotationData") {
            val annotation = data as? Annotation
            if (annotation != null) {
                onAnnotationsAddedDataNotification(annotation)
            }
        }
    }

}
