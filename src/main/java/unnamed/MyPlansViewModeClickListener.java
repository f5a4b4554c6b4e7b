/*
 * Routes a click to one of two static MyPlansFragment handlers chosen by the constructor's mode.
 * Mode 0 calls onListModeSelected and any other value calls onGridModeSelected. Each handler
 * receives the stored context, the fragment and the clicked view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import quabevio.melvovio.fragments.nrp.MyPlansFragment;

public final class MyPlansViewModeClickListener implements View.OnClickListener {

    public final int mode;
    public final Context context;
    public final MyPlansFragment fragment;

    public MyPlansViewModeClickListener(Context context, MyPlansFragment fragment, int mode) {
        this.mode = mode;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                MyPlansFragment.onListModeSelected(context, fragment, view);
                return;
            default:
                MyPlansFragment.onGridModeSelected(context, fragment, view);
                return;
        }
    }
}
