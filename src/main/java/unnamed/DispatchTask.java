/*
 * Runnable that registers one of three manager types as an AppLifecycleObserver listener, chosen
 * by kind.
 */
package unnamed;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final ComparableObject target;

    public DispatchTask(final ComparableObject target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 casts to UpdateManager, 1 to StoreManager, and any other value to
        // SubscriptionSyncManager; a target of the wrong class fails with ClassCastException when
        // run.
        switch (this.kind) {
            case 0: {
                AppLifecycleObserver.getInstance().addListener((UpdateManager)target);
                break;
            }
            case 1: {
                AppLifecycleObserver.getInstance().addListener((StoreManager)target);
                break;
            }
            default: {
                AppLifecycleObserver.getInstance().addListener((SubscriptionSyncManager)target);
            }
        }
    }

}
