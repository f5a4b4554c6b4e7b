/*
 * Exposes sync manager progress as a cold flow of status snapshots. Each collection creates its
 * own repository and notification listener and first sends an idle snapshot. It then sends one
 * snapshot for each start, percent-done or finish notification from the notification center. When
 * the collector cancels, the listener unregisters.
 */
package quabevio.melvovio.fragments.sync.repos

import quabevio.melvovio.fragments.annotations.repo.CategoryRepo
import quabevio.melvovio.fragments.sync.data.SyncStatusListenerData
import core.otFoundation.application.otNotificationCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import unnamed.ComparableObject
import unnamed.IntValue

class SyncStatusListener: ComparableObject() {

    fun handleNotifications(): Flow<SyncStatusListenerData> = callbackFlow {

        val repo = SyncRepo()
        // Collectors get a value before any notification arrives: not syncing, progress 0, and the
        // repository's last sync status.
        trySend(SyncStatusListenerData( false, 0, repo.lastSyncStatus))

        class NotificationListener: ComparableObject(){
            init {
                register()
            }

            override fun HandleNotification(
                sender: ComparableObject,
                notificationName: String,
                notificationData: ComparableObject?
            ) {
                // Each notification is handled in a new IO coroutine that is a child of the flow's
                // scope, so the handler returns at once and pending work is cancelled with the
                // flow.
                CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
                    when (notificationName) {
                        "SyncManagerStartedNewSync" -> {
                            trySend(SyncStatusListenerData(true, 0, repo.lastSyncStatus))
                        }
                        "SyncManagerPercentDone" -> {
                            // The percent is read from the notification's IntValue payload, so
                            // this notification must carry one.
                            trySend(SyncStatusListenerData(true, (notificationData as IntValue).number, repo.lastSyncStatus))
                        }
                        "SyncManagerFinishedSync" -> {
                            // The category fix runs before the 100 percent snapshot is sent, so
                            // collectors see completion only after it returns.
                            CategoryRepo.fixRootCategoryIfNeeded()
                            //send update
                            trySend(SyncStatusListenerData(false, 100, repo.lastSyncStatus))
                        }
                    }
                }
            }

            fun register(){
                otNotificationCenter.Instance().RegisterObjectForNotification(this, "SyncManagerStartedNewSync")
                otNotificationCenter.Instance().RegisterObjectForNotification(this, "SyncManagerPercentDone")
                otNotificationCenter.Instance().RegisterObjectForNotification(this, "SyncManagerFinishedSync")
            }

            fun unregister(){
                otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SyncManagerStartedNewSync")
                otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SyncManagerPercentDone")
                otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SyncManagerFinishedSync")
            }
        }

        val notificationListener = NotificationListener()

        //await cancelling to clean up and remove local notification listener above
        awaitClose { notificationListener.unregister() }
    }
}
