/*
 * Runnable wrapper that holds a task and a mode. Whatever the mode, run calls
 * _runInBackgroundThread on the stored task, so the mode only records the value passed at
 * construction.
 */
package unnamed;

public final class BackgroundRunnable implements Runnable {
    public final int mode;
    public final ThreadedTaskRunner task;

    public BackgroundRunnable(ThreadedTaskRunner task, int action) {
        this.mode = action;
        this.task = task;
    }

    @Override
    public final void run() {
        ThreadedTaskRunner task = this.task;
        switch (this.mode) {
            case 0:
                task._runInBackgroundThread();
                break;
            default:
                task._runInBackgroundThread();
                break;
        }
    }
}
