/*
 * Runs a background sync loop for one named managed-data store. Each pass waits until a sync is
 * requested, opens the sync client and its per-customer SQLite database if needed, then repeats
 * performSync until it returns false, no updates remain, or the task is cancelled or paused. mLock
 * guards syncClient, context, cancelToken and paused. mServiceLoopBeginCondition wakes the loop,
 * and mServiceLoopDoneCondition together with inProgress lets callers wait for a pass to end.
 * mCancelationToken stops the whole loop, while the per-pass cancelToken cancels only the sync in
 * progress.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundSyncTask extends ServiceTask {
    /**
     * Copied into syncClient.stopRequested before each performSync call and checked between
     * iterations, so pausing ends the current pass after the running sync returns.
     */
    public boolean paused;
    public final OtString syncName;
    public ManagedDataSyncClient syncClient;
    public ManagedDataSync syncDb;
    /**
     * Non-null only while a pass is syncing; created at the start of a pass and cleared at its
     * end, both under mLock.
     */
    public CancelToken cancelToken;
    public ManagedDataContext context;
    /**
     * True from the moment a pass is requested until that pass finishes; stopAndWait sets it and
     * the loop clears it after endServicing.
     */
    public boolean inProgress;
    public AnnotationManager listener;

    public BackgroundSyncTask(OtString syncName) {
        super();
        OtString copy = new OtString(syncName);
        this.syncName = copy;
        this.syncClient = null;
        this.syncDb = null;
        this.cancelToken = null;
        this.context = null;
        this.inProgress = false;
        this.listener = null;
        int priority = 0;
        // Registers the task with priority 0 through the base class.
        setServiceSyncronizerPriority(priority);
    }

    /**
     * A value of zero or less waits until inProgress is false; a positive value waits once for at
     * most that many milliseconds, e.g. 500 returns after one notify or 500 ms even if the pass is
     * still running. An interrupt returns early in both cases.
     */
    public final void BlockWhileSyncInProgress(int millisecondsToWait) {
        try {
            int n = millisecondsToWait;
            if (n <= 0) {
                synchronized (mServiceLoopDoneCondition) {
                    for (;;) {
                        boolean inProgress = this.inProgress;
                        if (!inProgress) {
                            break;
                        }
                        this.mServiceLoopDoneCondition.wait();
                    }
                }
            } else {
                synchronized (mServiceLoopDoneCondition) {
                    boolean inProgress = this.inProgress;
                    if (inProgress) {
                        Object mon = this.mServiceLoopDoneCondition;
                        mon.wait(n);
                    }
                }
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * The old context is removed from the client's listeners under the client's lock; the new one
     * is attached only at the start of the next pass, through addListener.
     */
    public final void setContext(ManagedDataContext newContext) {
        synchronized (this.mLock) {
            ManagedDataContext oldContext = this.context;
            if (oldContext != null) {
                ManagedDataSyncClient client = this.syncClient;
                if (client != null) {
                    Object clientLock = client.lock;
                    synchronized (clientLock) {
                        client.listeners.removeReference(oldContext);
                    }
                }
            }
            this.context = newContext;
        }
    }

    /**
     * Also writes stopRequested on an existing client, so a running performSync sees the change
     * without waiting for the next iteration.
     */
    public final void setSyncSuspended(boolean pause) {
        synchronized (this.mLock) {
            this.paused = pause;
            ManagedDataSyncClient client = this.syncClient;
            if (client != null) {
                client.stopRequested = pause;
            }
        }
    }

    /**
     * Cancels the current pass, waits for it to finish, then requests a fresh pass by setting
     * inProgress and waking the loop. Setting inProgress only after the wait keeps the wait from
     * covering the newly requested pass.
     */
    public final void stopAndWait() {
        synchronized (this.mLock) {
            CancelToken token = this.cancelToken;
            if (token != null) {
                token.RequestCancel();
            }
        }
        BlockWhileSyncInProgress(0);
        synchronized (this.mServiceLoopBeginCondition) {
            this.inProgress = true;
            this.mServiceLoopBeginCondition.notifyAll();
        }
    }

    public final void cancelCurrentRequest() {
        synchronized (this.mLock) {
            CancelToken token = this.cancelToken;
            if (token != null) {
                token.RequestCancel();
            }
        }
    }

    /**
     * Reads setting 1232; when it is null or ends in "0", switchCustomerIfNeeded runs and the
     * value is read again. A client is created only if the final value is non-null and does not
     * end in "0"; otherwise syncClient stays null.
     */
    public final void initSyncClient() {
        OtString syncId = null;
        SettingsManager manager = SettingsManager.getInstance();
        syncId = manager.readString(1232, null);

        boolean something = false;

        if (syncId == null) {
            something = true;
        }
        if (!something) {
            something = syncId.endsWithText("0", true);
        }

        if (something) {
            ManagedDataSync temp = new ManagedDataSync(syncName);
            AccountDataStoreManager.getInstance().switchCustomerIfNeeded(temp);

            syncId = SettingsManager.getInstance().readString(1232, null);
        }

        synchronized (mLock) {
            if (syncName != null && syncId != null) {
                something = syncId.endsWithText("0", true);
                if (!something) {
                    ManagedDataSyncClient client = new ManagedDataSyncClient();
                    syncClient = client;

                    Object[] fileNameArgs = new Object[2];
                    fileNameArgs[0] = syncName.value;
                    fileNameArgs[1] = syncName.value;
                    // The database path repeats the sync name, e.g. syncName "notes" gives
                    // "notes/notes.sqlite" inside the current customer's database directory.
                    OtString fileName = OtString.format("%1$s/%2$s.sqlite", fileNameArgs);
                    AccountDataStoreManager storeManager = AccountDataStoreManager.getInstance();
                    long customerId = storeManager.customerId;
                    FileDirectory customerDb = AccountDataStoreManager.getCustomerDatabase(customerId);
                    int fileType = 3;
                    FileEntry2 entry = customerDb.openFile(fileType, fileName.value);
                    syncClient.openDatabase(entry);

                    ManagedDataSync sync = new ManagedDataSync(syncName);
                    syncDb = sync;
                }
            }
        }
    }

    /**
     * The null check runs without the lock and may call initSyncClient; the result is read under
     * mLock and can still be null when no client could be created.
     */
    public final ManagedDataSyncClient GetSyncClient() {
        ManagedDataSyncClient client = syncClient;
        if (client == null) {
            initSyncClient();
        }

        synchronized (mLock) {
            return syncClient;
        }
    }

    /**
     * Cancels both the whole loop and the sync currently running.
     */
    @Override
    public final void RequestCancel() {
        super.RequestCancel();
        cancelCurrentRequest();
    }

    /**
     * Cancels the loop and the current pass, then waits with BlockWhileSyncInProgress semantics,
     * so a timeout of zero or less waits until the pass ends.
     */
    @Override
    public final void RequestCancelAndWait(int timeoutMillis) {
        super.RequestCancel();
        synchronized (mLock) {
            CancelToken token = cancelToken;
            if (token != null) {
                token.RequestCancel();
            }
        }
        BlockWhileSyncInProgress(timeoutMillis);
    }

    @Override
    public final String TaskName() {
        // The task name gets a ".name" suffix only when syncName is non-null and non-empty.
        MutableText result = new MutableText("com.example.reader.backgroundSync");
        synchronized (mLock) {
            OtString sync = syncName;
            if (sync != null) {
                sync = syncName;
                int length = sync.value.length();
                if (length > 0) {
                    Object[] nameArgs = new Object[1];
                    nameArgs[0] = syncName.value;
                    result.appendFormat(".%1$s", nameArgs);
                }
            }
            StringBuilder out = result.buffer;
            return out.toString();
        }
    }

    /**
     * Each iteration returns first if the loop is cancelled, then waits for canContinue, runs one
     * pass between beginServicing and endServicing, and finally clears inProgress.
     */
    @Override
    public final void _doServiceLoop() {
        ManagedDataSyncClient client = syncClient;
        if (client == null) {
            initSyncClient();
        }

        while (true) {
            CancelToken token = mCancelationToken;
            AtomicBoolean flag = token.cancelled;
            boolean set = flag.get();
            if (set) {
                return;
            }
            try {
                Object mon = mServiceLoopBeginCondition;
                synchronized (mon) {
                    boolean canContinue = canContinue();
                    // canContinue turns true when a pass is requested or the loop is cancelled; a
                    // cancelled loop then leaves at the check at the top of the next iteration.
                    while (!canContinue) {
                        mon.wait();
                        canContinue = canContinue();
                    }
                }
            } catch (InterruptedException e) {
                // Continue processing
            }

            // beginServicing and endServicing bracket every pass, including passes where no client
            // is available or the loop was cancelled.
            beginServicing();

            client = GetSyncClient();
            if (client != null) {
                token = mCancelationToken;
                flag = token.cancelled;
                set = flag.get();
                if (!set) {
                    synchronized (mLock) {
                        // A new token per pass means cancelCurrentRequest affects only this pass,
                        // and a later pass starts uncancelled.
                        CancelToken newToken = new CancelToken();
                        cancelToken = newToken;
                    }
                    syncClient.addListener(context);
                    syncClient.itemProcessor = listener;

                    // Keep syncing while updates remain and nothing cancelled or paused the task
                    do {
                        // stopRequested is refreshed from paused on every iteration, so a pause or
                        // resume set by setSyncSuspended is applied to the next performSync call.
                        synchronized (mLock) {
                            syncClient.stopRequested = paused;
                        }
                    } while (syncClient.performSync(syncDb, cancelToken)
                            && !mCancelationToken.cancelled.get()
                            && syncClient.updatesRemaining > 0L
                            && !paused);

                    // After the pass the context is removed from the client's listeners and the
                    // item processor is cleared, so neither is used between passes.
                    client = this.syncClient;
                    ManagedDataContext ctx = context;
                    if (ctx != null) {
                        Object clientLock = client.lock;
                        synchronized (clientLock) {
                            client.listeners.removeReference(ctx);
                        }
                    }
                    this.syncClient.itemProcessor = null;

                    synchronized (mLock) {
                        cancelToken = null;
                    }
                }
            }

            endServicing();

            // Clearing inProgress and notifying releases threads blocked in
            // BlockWhileSyncInProgress.
            Object mon = mServiceLoopDoneCondition;
            synchronized (mon) {
                inProgress = false;
                mServiceLoopDoneCondition.notifyAll();
            }
        }
    }

    /**
     * True when the base allows continuing and a pass is requested, or whenever the loop is
     * cancelled; e.g. base true, inProgress false and not cancelled gives false, so the loop keeps
     * waiting.
     */
    @Override
    public final boolean canContinue() {
        boolean result = super.canContinue();
        synchronized (this.mLock) {
            if (result) {
                boolean inProgress = this.inProgress;
                result = inProgress;
            }

            if (!result) {
                CancelToken token = this.mCancelationToken;
                AtomicBoolean flag = token.cancelled;
                boolean cancelled = flag.get();
                result = cancelled;
            }
        }
        return result;
    }
}
