/*
 * Wraps a sync observer and a kind in a Runnable, so the caller picks registration or removal up
 * front and the direct notifier call happens only when the task is run.
 */
package unnamed;

import android.database.ContentObserver;

import quabevio.melvovio.bridge.SyncEventNotifier;

/**
 * Registers (kind 1) or unregisters (kind 0) a sync observer on the notifier's handler.
 */
public final class ObserverTask implements Runnable {
    public final int kind;
    public final ContentObserver observer;

    public ObserverTask(ContentObserver observer, int kind) {
        this.kind = kind;
        this.observer = observer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                SyncEventNotifier.registerObserverDirect(this.observer);
                return;
            // Every kind other than 1 lands here, so a kind such as 2 or -1 unregisters just as 0
            // does.
            default:
                SyncEventNotifier.unregisterObserverDirect(this.observer);
                return;
        }
    }
}
