/*
 * Adapts a FragmentActivity to a Consumer callback. The mode fixed at construction picks the
 * target: mode 0 passes the activity and the accepted object, cast to Configuration, to
 * FragmentActivity.I0. Any other mode casts the object to Intent and passes both to K0.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

public final class ActivityConsumer implements Consumer {

    public final FragmentActivity activity;
    public final int mode;

    public ActivityConsumer(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object object) {
        int i = mode;
        FragmentActivity fragmentActivity = activity;
        switch (i) {
            case 0:
                FragmentActivity.I0(fragmentActivity, (Configuration) object);
                return;
            default:
                FragmentActivity.K0(fragmentActivity, (Intent) object);
                return;
        }
    }
}
