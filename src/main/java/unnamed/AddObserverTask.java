/*
 * Runnable that defers registering an AppLifecycleObserver: run adds the stored observer to the
 * stored Lifecycle on whichever thread executes the task.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public final class AddObserverTask implements Runnable {
    public final AppLifecycleObserver observer;
    public final Lifecycle lifecycle;

    @Override
    public final void run() {
        lifecycle.addObserver(observer);
    }

    public AddObserverTask(Lifecycle lifecycle, AppLifecycleObserver observer) {
        this.lifecycle = lifecycle;
        this.observer = observer;
    }
}
