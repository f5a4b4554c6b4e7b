/*
 * Runs queued otAsyncTask objects one at a time. enqueue pushes a task and calls startNext, which
 * pops and starts the next task only while no task is running. Both methods share the lock, the
 * pending queue and the running flag. Once a task starts, this class never sets running back to
 * false.
 */
package unnamed;

import core.otFoundation.application.android.IoC;
import core.otFoundation.tasks.otAsyncTask;

import java.util.Iterator;
import java.util.concurrent.Executor;

public class AsyncTaskQueue extends BaseRecord
{
	public final Object lock = new Object();
	public final LinkedQueue pendingTasks = new LinkedQueue(otAsyncTask.class);
	public boolean running = false;
	public final Executor executor = IoC.Graph().ThreadExecutor();
	
	public final void startNext()
	{
		synchronized (lock)
		{
			if (running)
			{
				return;
			}
			// A null pop result ends the call and leaves running false.
			otAsyncTask pendingTask = (otAsyncTask)pendingTasks.pop();
			if (pendingTask == null)
			{
				return;
			}
			running = true;
			// The completion is attached before Start, so it is in place even if the task finishes
			// at once.
			pendingTask.SetCompletion(new TaskRunnable(this, 0));
			pendingTask.Start(CancelToken.INSTANCE);
		}
	}
	
	public final void enqueue(final otAsyncTask task)
	{
		otAsyncTask[] taskArray = {task};
		ObjectArray tasks = new ObjectArray(otAsyncTask.class, taskArray, 1, false);
		// The push and the start check happen under one lock, so no other thread can start a task
		// between them. The nested synchronized in startNext is allowed because Java monitors are
		// reentrant.
		synchronized (lock)
		{
			for (Iterator localIterator = tasks.iterator(); localIterator.hasNext();)
			{
				pendingTasks.push((otAsyncTask)localIterator.next());
			}
			startNext();
		}
	}
}
