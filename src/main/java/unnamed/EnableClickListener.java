/*
 * Click listener that runs one of three static ReadingPlansEnableFragment handlers, passing the
 * captured fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlansEnableFragment;

public final class EnableClickListener implements View.OnClickListener {
    public final int mode;
    public final ReadingPlansEnableFragment fragment;

    public EnableClickListener(ReadingPlansEnableFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 opens settings and mode 1 goes back; every other value, including negatives, runs
        // the custom back handler.
        switch (mode) {
            case 0:
                ReadingPlansEnableFragment.onSettingsClick(fragment, view);
                return;
            case 1:
                ReadingPlansEnableFragment.onBackClick(fragment, view);
                return;
            default:
                ReadingPlansEnableFragment.onCustomBackClick(fragment, view);
        }
    }
}
