/*
 * Runnable that runs one of two static DrivingActivity actions on the captured activity, chosen by
 * the selector.
 */
package unnamed;

import quabevio.melvovio.activities.DrivingActivity;

public final class DrivingRunnable implements Runnable {
    public final int selector;
    public final DrivingActivity activity;

    public DrivingRunnable(DrivingActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        DrivingActivity activity = this.activity;
        // Selector 0 shows the playback-problem toast; every other value, negatives included,
        // hides the bookmark notification.
        switch (selector) {
            case 0:
                DrivingActivity.showPlaybackProblemToast(activity);
                return;
            default:
                DrivingActivity.hideBookmarkNotification(activity);
        }
    }
}
