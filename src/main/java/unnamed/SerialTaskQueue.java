/*
 * Runs queued PendingTask items one at a time: startNext starts the head under lock only while
 * nothing runs, and onResult clears the running task and starts the next. A head item that is not
 * a PendingTask is removed without running.
 */
package unnamed;

public class SerialTaskQueue extends BaseRecord implements ResultCallback
{
  public SerialTaskQueue() {
    lock = new Object();
    queue = new ElementList();
    current = null;
  }

  public final void startNext() {
    synchronized (lock) {
      if (queue.items.size() > 0 && current == null) {
        Object item = queue.getItem(0L);
        PendingTask task = BaseRecord.asType(item, PendingTask.class);
        if (task != null) {
          current = ThreadedTaskRunner.StartNew(task, true, false, this);
        }

        queue.removeAt(0L);
      }

    }
  }

  @Override
  public final void onResult(PendingTask task, int taskResult) {
    synchronized (lock) {
      current = null;
    }

    startNext();
  }

  public final Object lock;
  public final ElementList queue;
  public ThreadedTaskRunner current;
}
