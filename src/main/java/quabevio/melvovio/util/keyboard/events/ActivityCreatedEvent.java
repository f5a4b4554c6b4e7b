/*
 * Carries the Activity passed at construction; getActivity returns that same reference.
 */
package quabevio.melvovio.util.keyboard.events;

import android.app.Activity;

public class ActivityCreatedEvent {
    private final Activity activity;

    public ActivityCreatedEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

}
