/*
 * Routes clicks to one of the reading plan info fragment's handlers, chosen by an index fixed at
 * construction.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlanInfoFragment;

public final class ReadingPlanInfoClickListener implements View.OnClickListener {
    public final int index;
    public final ReadingPlanInfoFragment fragment;

    public ReadingPlanInfoClickListener(ReadingPlanInfoFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 to 3 select back, title, remove-plan and preferred-translation handlers; every
        // other value, negatives included, falls through to onGoalClicked.
        switch(this.index) {
        case 0:
            ReadingPlanInfoFragment.onBackClicked(this.fragment, view);
            return;
        case 1:
            ReadingPlanInfoFragment.onTitleClicked(this.fragment, view);
            return;
        case 2:
            ReadingPlanInfoFragment.onRemovePlanClicked(this.fragment, view);
            return;
        case 3:
            ReadingPlanInfoFragment.onPreferredTranslationClicked(this.fragment, view);
            return;
        default:
            ReadingPlanInfoFragment.onGoalClicked(this.fragment, view);
        }
    }
}
