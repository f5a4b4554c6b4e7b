/*
 * Holds tasks in lists keyed by priority and, for a given task, looks for an item at a lower key
 * that is currently servicing. tryDispatch hands such a pair to a DispatchRunnable run through
 * otTask, and records the task in inFlight so it is handed over once while that entry stays;
 * cancel moves a task to another list. queueLock guards the lists and activeLock guards inFlight.
 */
package unnamed;

import core.otFoundation.tasks.otTask;

public final class PriorityDispatcher extends ComparableObject {
  public ValueHashTable inFlight;

  /**
   * Searches keys upward from 1 for the list holding task, then downward from the key below it, so
   * list 0 is never searched for task itself. For example, task in list 2 with a servicing item in
   * list 1 starts a runnable and returns false; true means no list from 1 up holds task, or no
   * lower list has a servicing item.
   */
  public final boolean tryDispatch(ServiceTask task) {
    ObjectList row;
    boolean dispatchedFully = true;
    long lastPriority = 1;
    synchronized(this.queueLock) {
      ValueHashTable pm = this.queueByPriority;
      pm.getClass();
      ComparableObject res = pm.get(new LongValue(lastPriority, 0));
      row = ComparableObject.asType(res, ElementList.class);
    }

    while(row != null) {
      boolean added;
      synchronized(this.queueLock) {
        added = row.containsItem(task);
      }

      if (!added) {
        ++lastPriority;
        synchronized(this.queueLock) {
          ValueHashTable pm = this.queueByPriority;
          pm.getClass();
          ComparableObject res = pm.get(new LongValue(lastPriority, 0));
          row = ComparableObject.asType(res, ElementList.class);
        }

        continue;
      }

      --lastPriority;
      synchronized(this.queueLock) {
        ValueHashTable pm = this.queueByPriority;
        pm.getClass();
        ComparableObject res = pm.get(new LongValue(lastPriority, 0));
        row = ComparableObject.asType(res, ElementList.class);
      }

      while(row != null) {
        ServiceTask servicingTask;
        synchronized(this.queueLock) {
          int len = row.items.size();
          servicingTask = null;

          for (int i = 0; servicingTask == null && i < len; ++i) {
            ServiceTask t2 = (ServiceTask) row.getItem(i);
            if (t2 != null && t2.IsServicing()) {
              servicingTask = t2;
            }
          }
        }

        if (servicingTask == null) {
          --lastPriority;
          synchronized(this.queueLock) {
            ValueHashTable pm = this.queueByPriority;
            pm.getClass();
            ComparableObject res = pm.get(new LongValue(lastPriority, 0));
            row = ComparableObject.asType(res, ElementList.class);
          }

          continue;
        }

        boolean servicing;
        synchronized(this.activeLock) {
          ComparableObject item = this.inFlight.get(task);
          servicing = item != null;
          if (!servicing) {
            this.inFlight.put(task, task);
          }
        }

        if (!servicing) {
          otTask.Run(new DispatchRunnable(this, 13, servicingTask, task));
        }

        // Set even if inFlight already held the task, so a repeat call returns false without
        // starting a second runnable.
        dispatchedFully = false;
        break;
      }

      row = null;
    }

    return dispatchedFully;
  }

  /**
   * Removes task from every list, then adds it to the list at priority; a key without a list
   * leaves the task in none.
   */
  public final void cancel(ServiceTask task, int priority) {
    synchronized(this.queueLock) {
      ValueHashTable pm = this.queueByPriority;
      ObjectList keys = pm.values();
      int len = keys.items.size();

      for (int i = 0; i < len; ++i) {
        ComparableObject item = keys.getItem(i);
        ElementList o = ComparableObject.asType(item, ElementList.class);
        if (o != null) {
          o.removeAllOf(task);
        }
      }
    }

    synchronized(this.queueLock) {
      ValueHashTable pm2 = this.queueByPriority;
      pm2.getClass();
      ComparableObject res3 = pm2.get(new LongValue(priority, 0));
      ElementList o = ComparableObject.asType(res3, ElementList.class);
      if (o != null) {
        o.add(task);
      }
    }
  }

  public Object queueLock;
  public ValueHashTable queueByPriority;
  public Object activeLock;

  public static final PriorityDispatcher instance;

  static {
    PriorityDispatcher dispatcher = new PriorityDispatcher();
    dispatcher.queueLock = new Object();
    dispatcher.activeLock = new Object();
    dispatcher.queueByPriority = new ValueHashTable();
    dispatcher.inFlight = new ValueHashTable();

    // Keys 0, 1 and 2 are the only ones this class ever puts into queueByPriority.
    for (int i = 0; i < 3; ++i) {
      ElementList item = new ElementList();
      ValueHashTable pm = dispatcher.queueByPriority;
      pm.getClass();
      pm.put(new LongValue(i, 0), item);
    }

    instance = dispatcher;
  }
}
