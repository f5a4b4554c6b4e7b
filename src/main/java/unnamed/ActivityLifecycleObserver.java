/*
 * Forwards each lifecycle event to one of two static ComponentActivity handlers, passing the
 * stored activity, the owner and the event unchanged.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityLifecycleObserver implements LifecycleEventObserver {
	public final int kind;

	public final ComponentActivity activity;

	public ActivityLifecycleObserver(ComponentActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onStateChanged(LifecycleOwner param1, Lifecycle.Event param2) {
		// Kind 0 goes to E0, and every other value, not only 1, falls through to F0.
		switch (kind) {
			case 0:
				ComponentActivity.E0(activity, param1, param2);
				return;
			default:
				ComponentActivity.F0(activity, param1, param2);
		}
	}
}
