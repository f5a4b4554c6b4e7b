/*
 * Two-step task callback: mode 0 schedules a follow-up on the owner's executor, and mode 1 marks
 * the owner idle and starts its next queued task.
 */
package unnamed;

import core.otFoundation.tasks.otTask;

public final class TaskRunnable implements VoidAction {
    public final int mode;
    public final AsyncTaskQueue owner;

    public TaskRunnable(AsyncTaskQueue owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void invoke() {
        int mode = this.mode;
        AsyncTaskQueue owner = this.owner;
        switch (mode) {
            case 0:
                // getClass is called only for its side effect, throwing NullPointerException at
                // once when owner is null.
                owner.getClass();
                // The follow-up is a new mode-1 instance for the same owner, so the
                // idle-and-advance step runs through otTask.Run with the owner's executor.
                otTask.Run(new TaskRunnable(owner, 1), owner.executor);
                return;
            default:
                // Clearing running and starting the next task share one lock so that no other
                // thread sees the owner idle between the two steps.
                synchronized (owner.lock) {
                    owner.running = false;
                    owner.startNext();
                }
        }
    }
}
