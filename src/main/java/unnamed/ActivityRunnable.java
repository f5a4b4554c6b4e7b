/*
 * Runnable that runs one of two steps of QuabeVioMainActivity, chosen by the selector it was
 * created with.
 */
package unnamed;

import quabevio.melvovio.activities.QuabeVioMainActivity;

public final class ActivityRunnable implements Runnable {
    public final int selector;
    public final QuabeVioMainActivity activity;

    public ActivityRunnable(QuabeVioMainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        QuabeVioMainActivity activity = this.activity;
        // Selector 0 applies edge-to-edge; any other value, including negatives, runs startup and
        // resume.
        switch (selector) {
            case 0:
                activity.edgeToEdge();
                return;
            default:
                activity.runStartupAndResume();
        }
    }
}
