/*
 * Sends a click on a reading-plan list view to one of two static handlers of
 * ReadingPlanListFragment, passing along the stored fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlanListFragment;

/**
 * Click listener whose mode picks the action. Mode 0 navigates back and any other mode opens
 * search.
 */
public final class ReadingPlanListClickListener implements View.OnClickListener {

    public final ReadingPlanListFragment fragment;
    /**
     * Final and set in the constructor, so each instance keeps one action for its lifetime.
     */
    public final int mode;

    public ReadingPlanListClickListener(ReadingPlanListFragment readingPlanListFragment, int mode) {
        this.mode = mode;
        this.fragment = readingPlanListFragment;
    }

    @Override
    public final void onClick(View view) {

        // Any value but 0, negatives included, falls to the default branch.
        switch (mode) {
            case 0:
                ReadingPlanListFragment.navigateBack(fragment, view);
                return;
            default:
                ReadingPlanListFragment.openSearch(fragment, view);
                return;
        }
    }
}
