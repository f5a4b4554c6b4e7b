/*
 * Runs PendingTasks on ThreadedTaskRunner threads under an optional cap on how many run at once.
 * enqueue adds a task to the pending list and starts as many tasks as the cap allows, oldest
 * first. When a runner reports through onResult, the result is passed to listener, the task leaves
 * the active set and the next pending tasks start. cancel either asks a running task to stop and
 * drops it, or removes a pending task and reports result 3 to the listener. Changes to the lists
 * and the map happen under lock.
 */
package unnamed;

public class DocumentTaskQueue extends BaseRecord implements ResultCallback {
   public final Object lock = new Object();
   public final TypedMap runningTasks;
   /**
    * -1 means no cap until setMaxConcurrent sets one.
    */
   public int maxConcurrent;
   public final ObjectList2 activeRequests;
   public final ObjectList2 pendingRequests;
   public DocumentDownloadManager listener;

   public DocumentTaskQueue() {
      runningTasks = new TypedMap(ThreadedTaskRunner.class);
      maxConcurrent = -1;
      activeRequests = new ObjectList2(PendingTask.class);
      pendingRequests = new ObjectList2(PendingTask.class);
      listener = null;
   }

   public final void enqueue(PendingTask task) {
      synchronized (lock) {
         pendingRequests.addItem(task);
         startPending();
      }

   }

   public final void cancel(DocumentDefinitionTask task) {
      synchronized (lock) {
         ThreadedTaskRunner runningTask =
               (ThreadedTaskRunner) runningTasks.getValue(task);
         // A running task is only asked to cancel and is dropped from the bookkeeping; nothing is
         // reported and no pending task is started from here.
         if (runningTask != null) {
            runningTask.RequestCancel();
            activeRequests.removeItem(task);
            runningTasks.remove(task);
         } else {
            pendingRequests.removeItem(task);
            ResultCallback callback = listener;
            if (callback != null) {
               callback.onResult(task, 3);
            }
         }

      }
   }

   public final void setMaxConcurrent(int count) {
      synchronized (lock) {
         maxConcurrent = count;
         startPending();
      }

   }

   public final void startPending() {
      synchronized (lock) {
         // a negative limit means no limit
         while ((maxConcurrent < 0 || activeRequests.items.size() < maxConcurrent)
               && pendingRequests.items.size() > 0) {
            // Example: with a cap of 2, one active task and three pending, one task starts and two
            // wait.
            PendingTask newTask = (PendingTask) pendingRequests.get(0L);
            ThreadedTaskRunner runner = ThreadedTaskRunner.StartNew(newTask, true, false, this);
            runningTasks.put(newTask, runner);
            activeRequests.addItem(newTask);
            pendingRequests.removeAt(0L);
         }

      }
   }

   @Override
   public final void onResult(PendingTask task, int result) {
      // The listener is called outside the lock and before the task leaves the active lists.
      ResultCallback callback = listener;
      if (callback != null) {
         callback.onResult(task, result);
      }

      synchronized (lock) {
         runningTasks.remove(task);
         activeRequests.removeItem(task);
         startPending();
      }

   }
}
