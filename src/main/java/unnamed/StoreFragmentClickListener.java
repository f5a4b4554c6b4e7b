/*
 * Routes clicks to one StoreFragment handler chosen by action. Action 0 goes to handleCloseClick,
 * 1 to handleHolderBackClick and 2 to handleSearchButtonClick; any other value goes to
 * handleSearchBackClick.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.fragments.StoreFragment;

public final class StoreFragmentClickListener implements View.OnClickListener {
    public final int action;
    public final StoreFragment fragment;

    /**
     * One class serves four buttons; the action fixed at construction decides which handler runs.
     */
    public StoreFragmentClickListener(StoreFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        StoreFragment fragment = this.fragment;
        switch (action) {
            case 0:
                fragment.handleCloseClick(view);
                return;
            case 1:
                fragment.handleHolderBackClick(view);
                return;
            case 2:
                fragment.handleSearchButtonClick(view);
                return;
            default:
                fragment.handleSearchBackClick(view);
                return;
        }
    }
}
