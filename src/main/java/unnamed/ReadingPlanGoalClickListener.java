/*
 * Dispatches clicks on the reading-plan goal screen to one of five static
 * ReadingPlanSetGoalFragment handlers chosen by kind, passing the fragment and the view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlanSetGoalFragment;

public final class ReadingPlanGoalClickListener implements View.OnClickListener {
    public final ReadingPlanSetGoalFragment fragment;
    public final int kind;

    public ReadingPlanGoalClickListener(ReadingPlanSetGoalFragment readingPlanSetGoalFragment, int i) {
        this.kind = i;
        this.fragment = readingPlanSetGoalFragment;
    }

    @Override
    public final void onClick(View view) {
        // 0 back, 1 no, 2 yes, 3 save; any other value, negatives included, edits the date.
        switch (this.kind) {
            case 0:
                ReadingPlanSetGoalFragment.onBackClicked(this.fragment, view);
                return;
            case 1:
                ReadingPlanSetGoalFragment.onNoClicked(this.fragment, view);
                return;
            case 2:
                ReadingPlanSetGoalFragment.onYesClicked(this.fragment, view);
                return;
            case 3:
                ReadingPlanSetGoalFragment.onSaveClicked(this.fragment, view);
                return;
            default:
                ReadingPlanSetGoalFragment.onEditDateClicked(this.fragment, view);
        }
    }
}
