/*
 * Runs one PendingTask, on a new thread or the IoC thread executor, and tracks its lifecycle in
 * mState under mLock. StartNew stores the task and handler before startTask because
 * SetTaskFinishedHandler throws once the state leaves NOT_RUN. shouldStart switches NOT_RUN to
 * RUNNING atomically, so repeated starts launch at most one run. The background body names the
 * thread after the task, runs it with the shared cancel token, records the outcome, reports it to
 * the handler and restores the thread name.
 */
package unnamed;

import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

@SuppressWarnings("UnusedDeclaration")
public class ThreadedTaskRunner extends ComparableObject
{
    /**
     * Returns the previous name for later restoring; a null newName renames nothing and returns an
     * empty string.
     */
    public static String SetCurrentThreadName(String newName)
    {
        String currentName="";

        if (newName!=null)
        {
            currentName= Thread.currentThread().getName();
            Thread.currentThread().setName(newName+" id="+Thread.currentThread().getId());
        }
        return currentName;
    }
    protected Object mLock;
    protected PendingTask mTask;
    protected boolean mOwnTask;
    protected ResultCallback mHandler;
    protected CancelToken mCancelationToken;
    protected  int mState;
    protected String mOrigThreadName;
    /**
     * Codes 1 and 2 count as running; 3 to 5 are outcomes. Code 2 turns into 3 only if the token's
     * cancelled flag is set when doTask returns.
     */
    public static final int TASK_STATE_NOT_RUN=0;
    public static final int TASK_STATE_RUNNING=1;
    public static final int TASK_STATE_RUNNING_CANCELLED=2;
    public static final int TASK_STATE_NOT_RUNNING_CANCELLED=3;
    public static final int TASK_STATE_NOT_RUNNING_ERROR=4;
    public static final int TASK_STATE_NOT_RUNNING_SUCCESS=5;
    public ThreadedTaskRunner()
    {
        super();
        mLock=new Object();
        mOwnTask=false;
        mHandler=null;
        mCancelationToken=new CancelToken();
        mState= TASK_STATE_NOT_RUN;
    }

    public boolean IsRunning()
    {
        boolean result= false;
        synchronized (mLock)
        {
            result= (mState== TASK_STATE_RUNNING) || (mState== TASK_STATE_RUNNING_CANCELLED);
        }
        return result;
    }
    public void RequestCancel()
    {
        synchronized (mLock)
        {
            // A cancel before start or after finish is ignored, so it does not stop a later run.
            if(mState== TASK_STATE_RUNNING)
            {
                mState= TASK_STATE_RUNNING_CANCELLED;
                mCancelationToken.RequestCancel();
            }
        }
    }

    public void SetTaskFinishedHandler(ResultCallback finishedHandler)
    {
        synchronized (mLock) {
            if(mState!=TASK_STATE_NOT_RUN)
            {
                throw new otException("Task finishedHandler may only be set before the task is run");
            }
            if (mHandler != finishedHandler) {
                mHandler = finishedHandler;
            }
        }
    }
    /**
     * Returns after startTask, so the task may already be running or done; a null task throws
     * otException.
     */
    public static ThreadedTaskRunner StartNew(PendingTask task, boolean ownTask,boolean useNewThread, ResultCallback handler)
    {
        ThreadedTaskRunner runner=new ThreadedTaskRunner();
        if(task!=null)
        {
            runner.mTask=task;
            runner.mOwnTask=ownTask;

            if(handler!=null)
            {
                runner.SetTaskFinishedHandler(handler);
            }
            runner.startTask(useNewThread);

        }
        else
        {
            throw new otException("Task must not be null");
        }
        return runner;
    }
    public String TaskName()
    {
        return mTask.TaskName();
    }
    public void _runInBackgroundThread()
    {
        applyTaskNameAsThreadName();
        try {
            mTask.doTask(mCancelationToken);

            synchronized (mLock) {
                if (mCancelationToken.cancelled.get()) {
                    mState = TASK_STATE_NOT_RUNNING_CANCELLED;
                } else {
                    mState = TASK_STATE_NOT_RUNNING_SUCCESS;

                }
            }
        }
        catch(otException ex)
        {
            // Only otException is caught here; any other exception escapes before the handler call
            // and the name reset.
            synchronized (mLock) {
                mState = TASK_STATE_NOT_RUNNING_ERROR;
            }
            OtString msg=OtString.format("Exception caught by otTaskRunner %1$s",this.TaskName());
            otLogger.Instance().LogException(msg,ex);
        }

        // The handler runs while mLock is held, so IsRunning and RequestCancel on other threads
        // wait until it returns.
        synchronized (mLock)
        {
            if(mHandler!=null)
            {
                mHandler.onResult(mTask, mState);
            }
        }
        resetThreadName();
    }

    public void applyTaskNameAsThreadName() {
        mOrigThreadName=SetCurrentThreadName(mTask.TaskName());
    }

    public void resetThreadName() {
        // An empty saved name means no rename happened, as with a null task name.
        if(mOrigThreadName!=null && !mOrigThreadName.isEmpty()) Thread.currentThread().setName(mOrigThreadName);
        mOrigThreadName=null;
    }

    public boolean shouldStart() {
        boolean shouldStart=false;
        synchronized (mLock) {
            if (mState == TASK_STATE_NOT_RUN) {
                mState = TASK_STATE_RUNNING;
                shouldStart=true;
            }
        }
        return shouldStart;
    }

    public void startTask(boolean useNewTread) {
        if(shouldStart())
        {
            if(useNewTread)
            {
                // Kind 0 marks the dedicated-thread path and 1 the executor path.
                new Thread(new BackgroundRunnable(this, 0)).start();
            }
            else
            {
                IoC.Graph().ThreadExecutor().execute(new BackgroundRunnable(this, 1));
            }
        }
    }

}
