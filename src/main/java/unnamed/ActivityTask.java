/*
 * Serves as both the work step and the result step of a task on the main activity. run() picks a
 * call by caseIndex, and run(Object) casts the result to Boolean and hands it to
 * showUrlTestingIfNeeded.
 */
package unnamed;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.tasks.AsyncRunnable;
import quabevio.melvovio.tasks.ResultRunnable;

public final class ActivityTask implements AsyncRunnable, ResultRunnable {

    public final int caseIndex;

    public final QuabeVioMainActivity activity;

    @Override
    public final Object run() {
        int i = this.caseIndex;
        QuabeVioMainActivity quabeVioMainActivity = this.activity;
        // Index 0 starts billing; every other index, negatives included, asks whether URL testing
        // should be shown.
        switch (i) {
            case 0:
                return quabeVioMainActivity.initBilling();
            default:
                return quabeVioMainActivity.shouldShowUrlTesting();
        }
    }

    public ActivityTask(QuabeVioMainActivity quabeVioMainActivity, int i) {
        this.caseIndex = i;
        this.activity = quabeVioMainActivity;
    }

    @Override
    public final void run(Object obj) {
        this.activity.showUrlTestingIfNeeded((Boolean) obj);
    }
}
