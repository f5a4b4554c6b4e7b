/*
 * Routes clicks on a driving-screen view to one of two static activity handlers, using the mode
 * fixed at construction.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.activities.DrivingActivity;

public final class DrivingClickListener implements View.OnClickListener {

    public final int mode;
    public final DrivingActivity activity;

    public DrivingClickListener(DrivingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    //Implementation
    @Override
    public final void onClick(View v) {
        // Only mode 0 goes to the close handler. Every other mode goes to the bookmark handler, so
        // any new mode must get its own case before the default.
        switch (mode){
            case 0 -> DrivingActivity.onCloseClicked(activity, v);
            default -> DrivingActivity.onBookmarkClicked(activity, v);
        };
    }
}
