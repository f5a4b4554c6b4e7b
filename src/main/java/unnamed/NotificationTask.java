package unnamed;

import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.notifications.NotificationHandler;

/**
 * Runs a sync notification step on the notifier's handler: 1 shows the sync notification, 2 clears
 * it, any other kind tells the observers of a change.
 */
public final class NotificationTask implements Runnable {
    public final int kind;

    public NotificationTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                NotificationHandler.notifySync();
                return;
            case 2:
                NotificationHandler.cancelNotifySync();
                return;
            default:
                SyncEventNotifier.dispatchChangeDirect();
                return;
        }
    }
}
