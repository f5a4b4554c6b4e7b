/*
 * Sends a click on a featured-plans view to one of two static handlers of
 * ReadingPlanFeaturedFragment, passing along the stored fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlanFeaturedFragment;

/**
 * Featured plans toolbar listener: kind 0 goes back, any other value opens search.
 */
public final class ReadingPlanFeaturedClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor and final, so an instance always dispatches the same way.
     */
    public final int kind;
    public final ReadingPlanFeaturedFragment fragment;

    public ReadingPlanFeaturedClickListener(ReadingPlanFeaturedFragment readingPlanFeaturedFragment, int i) {
        this.kind = i;
        this.fragment = readingPlanFeaturedFragment;
    }

    @Override
    public final void onClick(View view) {
        // Negative values and values above 1 reach the default branch, so they open search too.
        switch (this.kind) {
            case 0:
                ReadingPlanFeaturedFragment.navigateBack(this.fragment, view);
                return;
            default:
                ReadingPlanFeaturedFragment.openSearch(this.fragment, view);
                return;
        }
    }
}
