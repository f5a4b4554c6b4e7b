/*
 * Pools Runnable wrappers for PendingTask objects in a synchronized, singly linked free list, so
 * posting a task can reuse an instance instead of allocating one. obtain takes the head of the
 * list or creates an instance. run executes the task with a null argument and then recycles
 * itself, so an instance must not be run twice or used after it has been posted.
 */
package quabevio.melvovio.activities.main;

import unnamed.PendingTask;

public class MainThreadRunnable implements Runnable {

    /*package*/ PendingTask runnableTask;

    /*package*/ MainThreadRunnable next;

    private static final Object sPoolSync = new Object();
    private static MainThreadRunnable sPool;
    private static int sPoolSize = 0;

    private static final int MAX_POOL_SIZE = 50;

    public static MainThreadRunnable obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                MainThreadRunnable m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                return m;
            }
        }
        return new MainThreadRunnable();
    }

    public static MainThreadRunnable obtain(PendingTask runnableTask) {
        MainThreadRunnable m = obtain();
        m.runnableTask = runnableTask;
        return m;
    }

    public void clearForRecycle() {
        runnableTask = null;
    }

    public void recycle() {
        clearForRecycle();

        synchronized (sPoolSync) {
            // Once 50 instances are pooled, any further recycled instance is not linked in and is
            // left to the garbage collector.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public void run() {
        if (runnableTask != null)
            runnableTask.doTask(null);

        recycle();
    }
}
