/*
 * Turns the shared notification center's install-complete and download-failed events for one
 * template into calls on a callback. Call register before events can arrive and unregister
 * afterwards; unregister also clears the callback, so no later event reaches it. Each outcome is
 * checked against DailyReadingManager: success is reported only if the template is found, failure
 * only if it is still missing.
 */
package quabevio.melvovio.fragments.nrp.util

import core.otFoundation.application.otNotificationCenter
import unnamed.BaseRecord
import unnamed.ComparableObject
import unnamed.LongValue
import unnamed.DailyReadingManager

class TemplateDownloadListener(val templateId: Long, var callback: Callback?) : BaseRecord() {
    override fun HandleNotification(sender: ComparableObject?, notificationName: String?, notificationData: ComparableObject?) {
        if (notificationName?.compareTo("TEMPLATE_INSTALL_COMPLETE_NOTIFICATION", false) == 0) {
            val standardKey = BaseRecord.asType(notificationData, LongValue::class.java)
            // The install event carries the installed id as a LongValue, so events for other
            // templates are ignored (data 7 with templateId 12 does nothing).
            if (standardKey != null && standardKey.value == templateId) {
                val product = DailyReadingManager.getInstance().findTemplateById(templateId)
                if (product != null) {
                    callback?.onDownloadSuccess()
                }
            }
        } else if (notificationName?.compareTo("TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION", false) == 0) {
            // The failure event's data is not read, so any failed download reports failure as long
            // as this template is still not found.
            val product = DailyReadingManager.getInstance().findTemplateById(templateId)
            if (product == null) {
                callback?.onDownloadFailure()
            }
        }
        super.HandleNotification(sender, notificationName, notificationData)
    }

    fun register() {
        otNotificationCenter.Instance().RegisterObjectForNotification(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION")
        otNotificationCenter.Instance().RegisterObjectForNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION")
    }

    fun unregister() {
        otNotificationCenter.Instance().UnregisterObjectForNotification(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION")
        otNotificationCenter.Instance().UnregisterObjectForNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION")
        callback = null
    }

    interface Callback {
        fun onDownloadSuccess()
        fun onDownloadFailure()
    }
}
