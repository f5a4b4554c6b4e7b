/*
 * Executor whose mode picks where a task runs: mode 0 posts to the main thread, mode 1 goes to
 * ArchTaskExecutor's disk-IO executor, and any other value runs the task at once on the calling
 * thread.
 */
package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class ArchExecutor implements Executor {
    public final int mode;

    public ArchExecutor(int i) {
        this.mode = i;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                ArchTaskExecutor.getInstance().postToMainThread(runnable);
                break;
            case 1:
                ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
                break;
            default:
                runnable.run();
                break;
        }
    }
}
