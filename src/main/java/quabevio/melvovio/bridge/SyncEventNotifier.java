/*
 * Links a core sync engine's notifications to the Android UI through static state. init starts the
 * SyncManager service loops and creates the bridge whose HandleNotification turns core keys into
 * sync, cancel or change notifications posted to HANDLER. activityResumed and activityPaused count
 * visible activities: a resume cancels any pending stop and resumes sync, and when the count falls
 * below one a background task waits, pauses sync, waits for a running sync to end, and then
 * unregisters unless it was cancelled. A ContentObservable lets observers join directly or through
 * posted ObserverTasks.
 */
package quabevio.melvovio.bridge;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import quabevio.melvovio.activities.annotations.SyncDialog;
import quabevio.melvovio.notifications.NotificationHandler;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.NotificationTask;
import unnamed.ObserverTask;
import unnamed.SyncManager;
import unnamed.ComparableObject;

public final class SyncEventNotifier
{
    /**
     * Null until init; while null, register and unregister skip the bridge calls but still flip
     * sIsObservingCore.
     */
    private static OTBridgeObject sBridgeObject;

    public static OTBridgeObject getBridgeObject() {
        return sBridgeObject;
    }

    private static final ContentObservable OBSERVABLE = new ContentObservable();

    /**
     * Keys registered with the bridge; HandleNotification compares against the same strings.
     */
    private static final String[] NOTIFICATIONS = {
        "ManagedDataSyncClientFinishedSync",
        "ManagedDataSyncClientStartedNewSyncItemCount"
    };

    /**
     * Set through setHideSyncAnnotations; while true, notifySync posts nothing.
     */
    private static final AtomicBoolean sHideSyncNotifications = new AtomicBoolean(false);
    /**
     * new Handler() binds to the Looper of the thread that first loads this class, and every task
     * posted here runs on that thread.
     */
    private static final Handler HANDLER = new Handler();

    private static void dispatchObservable() {
        OBSERVABLE.dispatchChange(true, Uri.EMPTY);
    }

    private static void registerObservable(ContentObserver observer)
    {
        OBSERVABLE.registerObserver(observer);
    }

    private static int sActivityCount = 0;
    /**
     * The stop sequence starts only when no resumed activity is left.
     */
    public static void activityPaused() {
        --sActivityCount;
        if (sActivityCount < 1) {
            // Cancel any earlier stop so at most one is kept in mStopObservingTask.
            if (mStopObservingTask != null) {
                mStopObservingTask.cancel(true);
                mStopObservingTask = null;
            }
            mStopObservingTask = new AsyncTask<Void, Void, Boolean>() {
                final SyncManager manager;
                {
                    manager = SyncManager.getInstance();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // A 5-second grace period, so a quick switch between activities resumes
                        // and cancels this task before sync is paused.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {

                    }

                    if (this.isCancelled()) {
                        return true;
                    }

                    manager.pauseSync();

                    // Polls every 5 seconds until the running sync ends; a cancel at any check
                    // returns true and skips the unregister.
                    while (manager.SyncInProgress()) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {

                        }
                        if (this.isCancelled()) {
                            return true;
                        }
                    }

                    return this.isCancelled();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // AsyncTask does not call onPostExecute for a cancelled task, and result is
                    // false only if no cancel was seen.
                    if (!result) {
                        stopCoreNotifications();
                    }
                }
            };
            mStopObservingTask.execute();
        }
    }

    public static void activityResumed() {
        ++sActivityCount;
        // A resume within the grace period cancels the pending stop, keeping sync and
        // notifications active.
        if (mStopObservingTask != null) {
            mStopObservingTask.cancel(true);
            mStopObservingTask = null;
        }
        registerForCoreNotifications();
    }

    private static void unregisterObservable(ContentObserver observer) {
        OBSERVABLE.unregisterObserver(observer);
    }

    static public void dispatchChangeDirect() {
        dispatchObservable();
    }

    static public void postChangeNotification() {
        notifyChange();
    }

    static public void postSyncNotification() {
        notifySync();
    }

    static public void stopCoreNotifications() {
        unregisterForCoreNotifications();
    }

    static public void registerObserverDirect(ContentObserver observer) {
        registerObservable(observer);
    }

    static public void unregisterObserverDirect(ContentObserver observer) {
        unregisterObservable(observer);
    }

    static private void cancelNotifySync() {
        // The notifications are posted so they run on HANDLER's thread instead of the bridge's.
        HANDLER.post(new NotificationTask(2));
    }

    static private void notifyChange() {
        HANDLER.post(new NotificationTask(3));
    }

    static private void notifySync() {
        if (!sHideSyncNotifications.get()) {
            HANDLER.post(new NotificationTask(1));
        }
    }


    private static AsyncTask<Void, Void, Boolean> mStopObservingTask;
    private static final int SLEEP_TIME = 5000;

    private static volatile boolean sIsObservingCore = false;
    /**
     * Resumes sync on every call (a login paused it while its screen was shown); synchronized and
     * flag guarded, so repeated resumes register each notification only once.
     */
    private static synchronized void registerForCoreNotifications() {
        SyncManager.getInstance().resumeSync(false);
        if (sIsObservingCore) {
            return;
        }

        if (sBridgeObject != null) {
            for (String notification: NOTIFICATIONS) {
                sBridgeObject.RegisterForNotification(notification);
            }
        }
        sIsObservingCore = true;
    }

    /**
     * Runs only when observing; it also pauses sync and clears the sync notification.
     */
    private static synchronized void unregisterForCoreNotifications() {
        if (!sIsObservingCore) {
            return;
        }
        if (sBridgeObject != null) {
            for (String notification: NOTIFICATIONS) {
                sBridgeObject.UnregisterForNotification(notification);
            }
        }
        sIsObservingCore = false;
        SyncManager.getInstance().pauseSync();
        NotificationHandler.cancelNotifySync();
    }

    static public void registerObserver(ContentObserver observer) {
        // Posted variants defer the change to HANDLER's thread; the Direct variants act at once on
        // the calling thread.
        HANDLER.post(new ObserverTask(observer, 1));
    }

    static public void unregisterObserver(ContentObserver observer) {
        HANDLER.post(new ObserverTask(observer, 0));
    }

    public static void init() {
        SyncManager manager = SyncManager.getInstance();
        // Both service loops start under the manager's lock, on every call to init.
        synchronized (manager.lock) {
            manager.syncStateStore.StartServiceLoop();
            manager.syncQueue.StartServiceLoop();
        }
        // Only the first init creates the bridge; later calls reuse it.
        if (sBridgeObject == null) {
            sBridgeObject = new OTBridgeObject(new OTBridgeableObject() {

                @Override
                public void HandleNotification(
                    ComparableObject sender,
                    String key,
                    ComparableObject value) {
                    // While the sync dialog shows, every key is dropped; otherwise the started key
                    // posts a sync notification, the finished key cancels it, and any other key
                    // posts a change notification.
                    if (!SyncDialog.isDialogShowing()
                        && key.equals("ManagedDataSyncClientStartedNewSyncItemCount")) {

                        postSyncNotification();
                    } else if (!SyncDialog.isDialogShowing()
                        && key.equals("ManagedDataSyncClientFinishedSync")) {

                        cancelSyncNotifications();
                    } else if (!SyncDialog.isDialogShowing())
                    {
                        postChangeNotification();
                    }
                }

                @Override
                public OTBridgeObject getCoreBridge() {
                    return SyncEventNotifier.getBridgeObject();
                }
            });
        }
    }

    public static void setHideSyncAnnotations(boolean hide) {
        sHideSyncNotifications.set(hide);
    }

    public static void cancelSyncNotifications() {
        cancelNotifySync();
    }
}
