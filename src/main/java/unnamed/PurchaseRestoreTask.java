/*
 * Runs one step for a stored FragmentActivity, chosen by kind: kind 0 calls
 * RestorePurchases.completeRestore, and any other value calls notifyRestorationInProgress.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import quabevio.melvovio.store.network.RestorePurchases;

public final class PurchaseRestoreTask implements Runnable {

    public final int kind;
    /**
     * Passed unchanged to whichever RestorePurchases method run selects.
     */
    public final FragmentActivity activity;

    public PurchaseRestoreTask(FragmentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                RestorePurchases.completeRestore(activity);
                return;
            default:
                RestorePurchases.notifyRestorationInProgress(activity);
                return;
        }
    }
}
