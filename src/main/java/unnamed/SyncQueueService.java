/*
 * Background service task that syncs managed data sets from a queue. requestSync adds a manager to
 * the pending list and wakes the loop. Each loop pass moves at most one ready pending manager into
 * the active list and starts its background sync, then waits on each active manager in turn and
 * posts a notification as each one finishes. All three lists are guarded by mLock, and waits and
 * wakeups go through mServiceLoopBeginCondition. Between beginSnapshot and endSnapshot, pending
 * work is parked in the snapshot list, and endSnapshot moves it back to pending.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;

public class SyncQueueService extends ServiceTask {
    /**
     * Managers whose background sync has been started and that the loop has not yet waited out.
     */
    public final ElementList activeItems;
    /**
     * Managers that have been requested but not started; the loop scans this list from its end.
     */
    public final ElementList pendingItems;
    /**
     * Non-null only between beginSnapshot and endSnapshot. While it is set, new requests and
     * managers that finish in the loop are added here instead of to pending.
     */
    public ElementList snapshot;

    public SyncQueueService() {
        this.pendingItems = new ElementList();
        this.activeItems = new ElementList();
        this.snapshot = null;
        setServiceSyncronizerPriority(0);
    }

    @Override
    public final String TaskName() {
        return "com.melvovio.biblestudy.syncManager.syncQueue";
    }

    @Override
    public final void _doServiceLoop() {
        ManagedDataSet nextManager = null;
        // Starts as true so that the first pass skips the 60-second idle wait.
        boolean isAnythingBeingSynced = true;
        while (!mCancelationToken.cancelled.get()) {
            // After a pass that left nothing active, waits up to 60 seconds or until notified. An
            // interrupt simply ends the wait.
            if (!isAnythingBeingSynced) {
                try {
                    synchronized (mServiceLoopBeginCondition) {
                        mServiceLoopBeginCondition.wait(60000);
                    }
                } catch (InterruptedException e) {
                }
            }
            try {
                synchronized (mServiceLoopBeginCondition) {
                    // Then waits with no timeout until canContinue is true.
                    while (!canContinue()) {
                        mServiceLoopBeginCondition.wait();
                    }
                }
            } catch (InterruptedException e2) {
            }
            beginServicing();
            if (!mCancelationToken.cancelled.get()) {
                // Syncing runs only when the device type is 1. On any other type, the pass marks
                // nothing as synced, so the next pass takes the timed wait.
                if (otDevice.getInstance().getDeviceType() == 1) {
                    // While a sync manager's sync is already in progress, this pass starts nothing
                    // and leaves isAnythingBeingSynced as it was.
                    if (!SyncManager.getInstance().SyncInProgress()) {
                        synchronized (mLock) {
                            // Scans pending from the last entry backwards and starts only the
                            // first manager that reports ShouldSyncNow; the others wait for later
                            // passes.
                            int i = this.pendingItems.items.size() - 1;
                            while (true) {
                                if (i < 0) {
                                    break;
                                }
                                ManagedDataSet manager = (ManagedDataSet) this.pendingItems.getItem(i);
                                if (manager != null && manager.ShouldSyncNow()) {
                                    // Clears any suspension on the manager's own sync task before
                                    // starting its background sync.
                                    if (manager.GetSyncServiceTask() != null) {
                                        manager.GetSyncServiceTask().setSyncSuspended(false);
                                    }
                                    manager.SyncInBackgroundThread(true);
                                    this.activeItems.add(manager);
                                    // removeAllOf drops every copy of the manager, so it ends up
                                    // only in active.
                                    this.pendingItems.removeAllOf(manager);
                                    break;
                                }
                                i--;
                            }
                            isAnythingBeingSynced = this.activeItems.items.size() != 0;
                            if (this.activeItems.items.size() > 0) {
                                nextManager = (ManagedDataSet) this.activeItems.getItem(0L);
                            } else {
                                nextManager = null;
                            }
                        }
                        // Each wait runs outside mLock, so requestSync and the count methods can
                        // take the lock while a sync runs. The lock is retaken only to update the
                        // lists.
                        while (nextManager != null) {
                            nextManager.BlockWhileSyncInProgress(0);
                            synchronized (mLock) {
                                if (this.snapshot != null) {
                                    // During a snapshot, the finished manager is also recorded
                                    // there, so endSnapshot puts it back into pending.
                                    this.snapshot.add(nextManager);
                                }
                                this.activeItems.removeAllOf(nextManager);
                                // Observers get this notification with the finished manager as its
                                // object, and it is posted while mLock is held.
                                otNotificationCenter.Instance().PostNotification(this, "SyncQueueFinishedSyncForManagedDataSet", nextManager);
                                if (this.activeItems.items.size() > 0) {
                                    nextManager = (ManagedDataSet) this.activeItems.getItem(0L);
                                } else {
                                    nextManager = null;
                                }
                            }
                        }
                        synchronized (mLock) {
                        }
                    }
                } else {
                    isAnythingBeingSynced = false;
                }
            }
            // endServicing and the notifyAll on the done condition run on every pass, cancelled or
            // not, so a thread waiting for a pass to end is always woken.
            endServicing();
            synchronized (mServiceLoopDoneCondition) {
                mServiceLoopDoneCondition.notifyAll();
            }
        }
    }

    /**
     * True only when the base check passes and there is either pending work or a cancellation.
     * Cancellation lets a blocked loop wake up and then leave at its while check.
     */
    @Override
    public final boolean canContinue() {
        boolean z;
        boolean canContinue = super.canContinue();
        synchronized (mLock) {
            if (!canContinue || (this.pendingItems.items.size() <= 0 && !mCancelationToken.cancelled.get())) {
                z = false;
            } else {
                z = true;
            }
        }
        return z;
    }

    /**
     * Queues a manager unless it is already active or pending, compared by identity. While a
     * snapshot is open, a new manager goes into the snapshot and no wakeup is sent. Otherwise it
     * goes into pending and the loop is woken. A manager that is already queued only triggers a
     * wakeup if it reports ShouldSyncNow.
     */
    public final void requestSync(ManagedDataSet manager) {
        boolean shouldRequest = false;
        synchronized (mLock) {
            boolean isAlreadyScheduled = false;
            if (this.activeItems.items != null) {
                for (int i = 0; i < this.activeItems.items.size(); i++) {
                    if (this.activeItems.getItem(i) == manager) {
                        isAlreadyScheduled = true;
                        break;
                    }
                }
            }
            boolean isAlreadyPending = false;
            if (!isAlreadyScheduled && this.pendingItems.items != null) {
                for (int i = 0; i < this.pendingItems.items.size(); i++) {
                    if (this.pendingItems.getItem(i) == manager) {
                        isAlreadyPending = true;
                        break;
                    }
                }
            }
            if (!isAlreadyScheduled && !isAlreadyPending) {
                if (this.snapshot != null) {
                    this.snapshot.addUnique(manager);
                } else {
                    this.pendingItems.addUnique(manager);
                    shouldRequest = true;
                }
            } else if (manager.ShouldSyncNow()) {
                shouldRequest = true;
            }
        }
        // The wakeup is sent after mLock is released, so this method never holds both locks at
        // once.
        if (shouldRequest) {
            synchronized (mServiceLoopBeginCondition) {
                mServiceLoopBeginCondition.notifyAll();
            }
        }
    }

    /**
     * Counts the pending managers that are ready now by starting from the list size and
     * subtracting each null or not-ready entry. Example: with three pending and one ready, 3 - 2 =
     * 1.
     */
    public final int getPendingCount() {
        int count;
        synchronized (mLock) {
            count = this.pendingItems.items.size();
            int pendingCount = this.pendingItems.items.size();
            for (int i = 0; i < pendingCount; i++) {
                ManagedDataSet manager = (ManagedDataSet) this.pendingItems.getItem(i);
                if (manager == null || !manager.ShouldSyncNow()) {
                    count--;
                }
            }
        }
        return count;
    }

    /**
     * Adds the pending managers that are ready now to the size of the active list. Example: with
     * two active and one of three pending ready, the result is 3.
     */
    public final int getActiveCount() {
        int count;
        synchronized (mLock) {
            count = this.activeItems.items.size();
            int pendingCount = this.pendingItems.items.size();
            for (int i = 0; i < pendingCount; i++) {
                ManagedDataSet manager = (ManagedDataSet) this.pendingItems.getItem(i);
                if (manager != null && manager.ShouldSyncNow()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Does nothing if a snapshot is already open. Otherwise it moves every pending manager into a
     * new snapshot, asks each active manager to stop, and only then waits for each one. Issuing
     * all the stops first means no stop request is delayed behind another manager's wait.
     */
    public final void beginSnapshot() {
        synchronized (mLock) {
            if (this.snapshot == null) {
                this.snapshot = new ElementList();
                this.snapshot.addAllList(this.pendingItems);
                this.pendingItems.Clear();
                int lastIndex = this.activeItems.items.size() - 1;
                for (int i = lastIndex; i >= 0; i--) {
                    ManagedDataSet manager = (ManagedDataSet) this.activeItems.getItem(i);
                    if (manager != null) {
                        manager.StopCurrentSyncInProgress(false);
                    }
                }
                // These waits hold mLock, so requestSync, the count methods and the loop's list
                // updates all block until the active syncs end.
                for (int i = lastIndex; i >= 0; i--) {
                    ManagedDataSet manager2 = (ManagedDataSet) this.activeItems.getItem(i);
                    if (manager2 != null) {
                        manager2.BlockWhileSyncInProgress(0);
                    }
                }
            }
        }
    }

    /**
     * Closes the snapshot and moves its entries back to pending, so requests made during the
     * snapshot are kept, then wakes the loop.
     */
    public final void endSnapshot() {
        synchronized (mLock) {
            if (this.snapshot != null) {
                // Pending is cleared before the copy; requestSync adds nothing to pending while a
                // snapshot is open.
                this.pendingItems.Clear();
                this.pendingItems.addAllList(this.snapshot);
            }
            // A call with no open snapshot leaves pending untouched but still wakes the loop.
            this.snapshot = null;
        }
        synchronized (mServiceLoopBeginCondition) {
            mServiceLoopBeginCondition.notifyAll();
        }
    }
}
