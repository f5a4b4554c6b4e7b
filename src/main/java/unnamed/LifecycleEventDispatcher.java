/*
 * Serves as a single lifecycle observer for three different owners. It forwards each state change,
 * with the two stored objects, to a static helper chosen by the integer given at construction.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleController;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.Job;

public final class LifecycleEventDispatcher implements LifecycleEventObserver {
    public final int classId;
    public final Object receiver;
    public final Object snapshotStateObserver;

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        // Each case casts the stored objects to its own pair: 0 an OnBackPressedDispatcher and
        // ComponentActivity, 1 a LifecycleController and Job, any other value a MenuHostHelper and
        // MenuProvider. A mismatched pair throws ClassCastException at the first event.
        switch (this.classId) {
            case 0:
                ComponentActivity componentActivity = (ComponentActivity) this.snapshotStateObserver;
                ComponentActivity.v((OnBackPressedDispatcher) this.receiver, componentActivity, lifecycleOwner, event);
                return;
            case 1:
                LifecycleController.a((LifecycleController) this.receiver, (Job) this.snapshotStateObserver, lifecycleOwner, event);
                return;
            default:
                MenuHostHelper.b((MenuHostHelper) this.receiver, (MenuProvider) this.snapshotStateObserver, lifecycleOwner, event);
                return;
        }
    }

    /**
     * Arguments come in the order receiver, second object, then kind.
     */
    public LifecycleEventDispatcher(Object receiver, Object snapshotStateObserver, int classId) {
        this.classId = classId;
        this.receiver = receiver;
        this.snapshotStateObserver = snapshotStateObserver;
    }
}
