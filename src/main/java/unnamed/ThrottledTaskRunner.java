/*
 * Limits how many submitted tasks run at once. submit starts a task through otTask while
 * activeCount is below maxConcurrent and otherwise queues it, doing all bookkeeping under lock.
 * Each running wrapper receives this runner, the shared cancel token and the done flag.
 */
package unnamed;

import core.otFoundation.tasks.otTask;

public class ThrottledTaskRunner extends ComparableObject {
    public final Object lock = new Object();
    public final WaitableFlag doneFlag = new WaitableFlag(false);
    public final LinkedQueue pendingQueue = new LinkedQueue(PendingTask.class);
    public final CancelToken cancelToken = new CancelToken();
    public int activeCount = 0;
    /**
     * A negative limit means unlimited and is stored as Integer.MAX_VALUE. A limit of zero lets
     * nothing start, so every task is queued.
     */
    public final int maxConcurrent;

    public ThrottledTaskRunner() {
        this(-1);
    }

    public ThrottledTaskRunner(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent < 0 ? Integer.MAX_VALUE : maxConcurrent;
    }

    public final void submit(PendingTask pendingTask) {
        synchronized (this.lock) {
            // After cancellation, new tasks are dropped silently rather than queued.
            if (this.cancelToken.cancelled.get()) {
                return;
            }
            if (this.activeCount < this.maxConcurrent) {
                this.activeCount++;
                otTask.Run(new MultiTaskCallback(this, pendingTask, this.cancelToken, this.doneFlag));
            } else {
                // all slots busy: queue until a running task finishes
                this.pendingQueue.push(pendingTask);
            }
        }
    }
}
