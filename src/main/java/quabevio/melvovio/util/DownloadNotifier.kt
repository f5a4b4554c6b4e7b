/*
 * Mirrors core download events as a single status-bar notification for the activity it was built
 * with. As a lifecycle observer it subscribes to five core notification names on create and drops
 * them on destroy. The core calls HandleNotification, which hops to the UI thread and runs
 * dispatchNotification. That either posts or replaces notification id 1 through sendNotification,
 * or cancels all notifications once the download manager reports no downloads left. isDownloading
 * tracks whether a started download has not yet failed or drained. The activity is held weakly, so
 * events that arrive after it is collected are dropped.
 */
package quabevio.melvovio.util

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import quabevio.melvovio.R
import quabevio.melvovio.activities.DownloadIndicator
import quabevio.melvovio.util.notification.NotificationInfo
import java.lang.ref.WeakReference
import unnamed.BaseRecord
import unnamed.DocumentDownloadItem
import unnamed.DownloadManager2
import unnamed.ComparableObject
import unnamed.concatTwoStrings

class DownloadNotifier(act: Activity) : OTBridgeableObject, LifecycleObserver {
    /**
     * Created with this object. Registrations and unregistrations go through it, and getCoreBridge
     * exposes it.
     */
    private val coreBridge = OTBridgeObject(this)
    override fun getCoreBridge() = coreBridge
    /**
     * Held weakly so the notifier does not keep the activity alive. Each handler returns early
     * once the activity has been collected.
     */
    private val mAct = WeakReference(act)
    private val mNotificationManager: NotificationManager =
        act.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Tapping the notification opens DownloadIndicator. FLAG_IMMUTABLE stops the receiver from
     * altering the intent.
     */
    private val mContentIntentPending = PendingIntent.getActivity(
        act, 0, Intent(act, DownloadIndicator::class.java),
        PendingIntent.FLAG_IMMUTABLE
    )

    /**
     * Becomes true when a non-template file starts. Becomes false on a failure or once the manager
     * reports zero downloads.
     */
    var isDownloading = false
        private set

    private val mCurProductTitle: String = ""
    /**
     * Matches only when the manifest path value is exactly readingPlanTemplate. A null path
     * compares as empty and does not match. Templates produce no start or progress notification.
     */
    private fun isReadingTemplate(fdi: DocumentDownloadItem): Boolean {
        return "readingPlanTemplate" == fdi.manifestPath?.value ?: ""
    }

    /**
     * The same five names must be removed in unregisterForCoreNotifications. A name added only
     * here would stay registered after destroy.
     */
    private fun registerForCoreNotifications() {
        coreBridge.RegisterForNotification("FileDownloadStarted")
        coreBridge.RegisterForNotification("FileDownloadProgress")
        coreBridge.RegisterForNotification("FileDownloadComplete")
        coreBridge.RegisterForNotification("FileDownloadFailed")
        coreBridge.RegisterForNotification("ProductDownloadFinished")
    }

    /**
     * Creates the low-importance channel on every call, which is harmless for an existing channel.
     * Posts under the fixed id 1, so each call replaces the previous download notification instead
     * of stacking. The badge number is the manager's current download count.
     */
    private fun sendNotification(title: String?, text: String?, ticker: String?) {
        val activity = mAct.get() ?: return

        val notificationInfo = NotificationInfo(activity, 1)
        val notificationChannel =
            NotificationChannel(notificationInfo.channelID, notificationInfo.channelName,
                                NotificationManager.IMPORTANCE_LOW)
        notificationChannel.description = notificationInfo.channelDescription
        val mNotificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.createNotificationChannel(notificationChannel)

        val mDownloadManager = DownloadManager2.getInstance()
        val mBuilder = NotificationCompat.Builder(activity, notificationInfo.channelID)
        mBuilder.setSmallIcon(R.drawable.ic_stat_default)
        mBuilder.setContentIntent(mContentIntentPending)
        mBuilder.setContentTitle(title)
        mBuilder.setContentText(text)
        mBuilder.setTicker(ticker)
        mBuilder.setNumber(mDownloadManager.getDownloadCount())
        mBuilder.setAutoCancel(true)
        val notification = mBuilder.build()
        this.mNotificationManager.notify(1, notification)
    }

    private fun unregisterForCoreNotifications() {
        coreBridge.UnregisterForNotification("FileDownloadStarted")
        coreBridge.UnregisterForNotification("FileDownloadProgress")
        coreBridge.UnregisterForNotification("FileDownloadComplete")
        coreBridge.UnregisterForNotification("FileDownloadFailed")
        coreBridge.UnregisterForNotification("ProductDownloadFinished")
    }

    /**
     * Core callbacks may arrive off the main thread, so the work is posted to the UI thread. It is
     * skipped if the activity is gone.
     */
    override fun HandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
        val activity = mAct.get() ?: return
        activity.runOnUiThread { dispatchNotification(notificationData, notificationName, this@DownloadNotifier, activity) }
    }

    /**
     * Updates or clears the download notification for a core notification; runs on the UI thread.
     */
    fun dispatchNotification(pData: ComparableObject, sEvent: String, downloadNotifier: DownloadNotifier, context: Activity) {
        // Only per-file events carry a DocumentDownloadItem; ProductDownloadFinished is handled below
        // whatever the payload type.
        if (pData is DocumentDownloadItem) {
            val fdi: DocumentDownloadItem = pData
            // On start, posts the product title and the file's content path, with a ticker from
            // concatTwoStrings, and marks a download as in progress.
            if (sEvent.compareTo("FileDownloadStarted") == 0) {
                if (!downloadNotifier.isReadingTemplate(fdi)) {
                    val title = context.getString(R.string.downloading_in_progress) + ": " + downloadNotifier.mCurProductTitle
                    val path = fdi.contentPath.value
                    downloadNotifier.sendNotification(title, path,
                                                      concatTwoStrings("" + context.getString(R.string.downloading_in_progress) + "",
                                                                                                 downloadNotifier.mCurProductTitle)
                    )
                    downloadNotifier.isDownloading = true
                }
            } else if (sEvent.compareTo("FileDownloadProgress") == 0) {
                if (!downloadNotifier.isReadingTemplate(fdi)) {
                    val title =
                        context.getString(R.string.downloading_in_progress) + ": " + downloadNotifier.mCurProductTitle
                    val contentText = "" + fdi.contentPath.value + " - " + fdi.statusText
                    downloadNotifier.sendNotification(title, contentText, null)
                }
            } else if (sEvent.compareTo("FileDownloadComplete") == 0) {

            } else if (sEvent.compareTo("FileDownloadFailed") == 0) {
                val title = context.getString(R.string.download_failed)
                val contentText = context.getString(R.string.please_try_again)
                downloadNotifier.sendNotification(title, contentText, null)
                downloadNotifier.isDownloading = false
            }
        }

        // cancelAll clears every notification the app has posted, not only id 1. It runs only when
        // the manager reports zero downloads, so with downloads still pending the last
        // notification stays.
        if (sEvent.compareTo("ProductDownloadFinished") == 0) {
            val mDownloadManager = DownloadManager2.getInstance()
            if (mDownloadManager.getDownloadCount() == 0) {
                val notificationManager =
                    context.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
                downloadNotifier.isDownloading = false
            }
        }

        // Runs whatever the payload type, so a finished file with nothing left in the queue also
        // clears the notification.
        if (sEvent.compareTo("FileDownloadComplete") == 0) {
            val mDownloadManager = DownloadManager2.getInstance()
            if (mDownloadManager.getDownloadCount() == 0) {
                val notificationManager =
                    context.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
                downloadNotifier.isDownloading = false
            }
        }
    }

    /**
     * Subscription follows the observed lifecycle and only fires if this object was added as an
     * observer. onDestroy removes the same names.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        registerForCoreNotifications()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        unregisterForCoreNotifications()
    }

}
