/*
 * Click listener for the reading plan details fragment that sends each click either to the start
 * handler or to the back handler, depending on a kind fixed at construction.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlanDetailsFragment;

public final class ReadingPlanDetailsClickListener implements View.OnClickListener {
    public final int kind;

    public final ReadingPlanDetailsFragment fragment;

    public ReadingPlanDetailsClickListener(ReadingPlanDetailsFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        ReadingPlanDetailsFragment fragment = this.fragment;
        // Only kind 0 starts the plan; every other value, not just 1, goes back.
        if (i != 0) {
            ReadingPlanDetailsFragment.onBackClick(fragment, view);
        } else {
            ReadingPlanDetailsFragment.onStartClick(fragment, view);
        }
    }
}
