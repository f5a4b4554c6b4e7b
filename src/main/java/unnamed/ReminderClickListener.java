/*
 * Sends a click on the reading plan reminders screen to the fragment's continue or back handler,
 * chosen by a kind code fixed at construction.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlanRemindersFragment;

public final class ReminderClickListener implements View.OnClickListener {
    public final int kind;
    public final ReadingPlanRemindersFragment fragment;

    public ReminderClickListener(ReadingPlanRemindersFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ReadingPlanRemindersFragment readingPlanRemindersFragment = this.fragment;
        // Code 0 means continue; every other value, including a negative one, means back.
        switch (i) {
            case 0:
                ReadingPlanRemindersFragment.onContinueClick(readingPlanRemindersFragment, view);
                return;
            default:
                ReadingPlanRemindersFragment.onBackClick(readingPlanRemindersFragment, view);
                return;
        }
    }
}
