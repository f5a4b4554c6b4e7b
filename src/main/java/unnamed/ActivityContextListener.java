/*
 * Bridges a context-available callback to one of two static activity hooks chosen by kind. Kind 0
 * calls ComponentActivity.C0, and any other value calls FragmentActivity.H0; each call gets the
 * stored activity and the new context.
 */
package unnamed;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;

public final class ActivityContextListener implements OnContextAvailableListener{
    public final int kind;
    public final ComponentActivity activity;

    public ActivityContextListener(ComponentActivity componentActivity, int i) {
        this.kind = i;
        this.activity = componentActivity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        switch (this.kind) {
            case 0:
                ComponentActivity.C0(this.activity, context);
                return;
            default:
                // If the activity is not a FragmentActivity and kind is nonzero, this cast throws
                // ClassCastException.
                FragmentActivity.H0((FragmentActivity) this.activity, context);
        }
    }
}
