/*
 * Fetches updates at most once per interval unless forced, and tries this on every resume. It
 * records the fetch time in settings under key 1340, then hands the work to otTask.Run wrapped in
 * a dispatching task.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.device.otDevice;
import core.otFoundation.tasks.otTask;

public final class UpdateManager extends ComparableObject implements ResumeSuspendListener {
    public static final Cache factory = new Cache(new ObjectFactory2(28));
    public Object lock;
    public otLibrary library;
    public ObjectSet settings;
    public ApiClient dispatcher;

    public static UpdateManager getInstance() {
        return (UpdateManager) factory.get();
    }

    public final void fetchUpdates(boolean force, Callback callback) {
        long now = otDevice.getInstance().getCurrentTime();
        // Skip if the last fetch was less than a day ago, unless forced.
        if ((now - SettingsManager.getInstance().readInt64(1340, 0)) < 86400L && !force) {
            // A skipped fetch still invokes the callback, with null, so the caller always hears
            // back.
            if (callback != null) {
                callback.invoke(null);
                return;
            }
            return;
        }
        // The timestamp is saved before the task runs, so a fetch that fails still holds off
        // unforced fetches until the interval passes.
        SettingsManager.getInstance().saveInt64(1340, false, now);
        otTask.Run(new DispatchingTask(this, new DispatchRunnable(this, 11, this, callback), 13));
    }

    @Override // unnamed.ResumeSuspendListener
    public final void OnResume() {
        // Resuming never forces a fetch and passes no callback.
        fetchUpdates(false, null);
    }

    @Override // unnamed.ResumeSuspendListener
    public final void OnSuspend(CancelToken cancelToken) {
    }
}
