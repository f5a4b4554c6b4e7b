package unnamed;

import core.otFoundation.exception.otException;

/**
 * A background task that runs a service loop.
 * <p>
 * The loop can be paused, resumed and cancelled.  Subclasses implement
 * <code>_doServiceLoop()</code>, which does the work.
 */
public abstract class ServiceTask extends ThreadedTaskRunner implements PendingTask
{
    /**
     * A sequence used to generate unique task numbers.
     */
    static long TOTAL_TASKS = 0;
    static Object TOTAL_TASKS_MUTEX;

    static
    {
        TOTAL_TASKS_MUTEX = new Object();
    }

    /**
     * The task number for this task.
     * Returned by GetHash().
     */
    protected long mTaskNumber;

    /**
     * If TRUE, canContinue() asks a synchronizer whether the
     * service loop may go on.
     */
    private boolean mUseServiceSynchronizer;

    /**
     * The synchronizer to use; the global one is used when this is NULL.
     */
    protected PriorityDispatcher mSyncronizer;

    /**
     * Will be TRUE so long as we're servicing.
     */
    protected boolean mServicing;

    /**
     * Will be TRUE if someone has requested this runner to
     * be paused.
     */
    protected boolean mPaused;

    /**
     * The condition notified when the runner is resumed or cancelled.
     */
    protected Object mServiceLoopBeginCondition;
    
    /**
     * The condition waited on until servicing is done.
     */
    protected Object mServiceLoopDoneCondition;

    public ServiceTask()
    {

        // Assign the task number.
        synchronized(TOTAL_TASKS_MUTEX){
            // The counter is increased under a shared lock, so no two tasks receive the same
            // number, starting at 0.
            mTaskNumber = TOTAL_TASKS++;
        }
        // Set the default flags.
        this.mUseServiceSynchronizer = false;
        this.mSyncronizer = null;

        // Clear the servicing flag.
        this.mServicing = false;

        // Clear the paused flag.
        this.mPaused = false;

        // Create the loop begin condition.
        this.mServiceLoopBeginCondition  = new Object();

        // Create the loop done condition.
        this.mServiceLoopDoneCondition  = new Object();

        // Set up our task.
        this.mTask = ComparableObject.asType(this, PendingTask.class);
    }
    
    @Override
    public long GetHash() {
        return this.mTaskNumber;
    }

    /**
     * Gets the condition that is signaled at the beginning of
     * a service loop.
     * @return The condition.
     */
    public Object GetServiceLoopBeginCondition(){return this.mServiceLoopBeginCondition;}

    /**
     * Gets the condition that is signaled at the end of
     * a service loop.
     * @return The condition.
     */
    public Object GetServiceLoopDoneCondition(){return this.mServiceLoopDoneCondition;}

    /**
     * ServiceTasks have two major operating phases.
     * The first is the 'waiting-for-work' phase.  In this phase,
     * the thread is waiting around until some other object tells it to do some work.
     * The second phase is the 'servicing' phase.  In this phase, the service loop
     * does its thing.
     * @return TRUE if we're currently in the servicing phase.
     */
    public boolean IsServicing()
    {
        boolean returnValue;
        // Protect from multi-thread access.
        synchronized(this.mLock){

            // If we're servicing, we're servicing.
            returnValue = this.mServicing;
        }
        return returnValue;
    }

    /**
     * Cancels this runner.  This function signals the running flag to stop and takes the runner out of its paused
     * state.  To wait until it has actually stopped, use <code>RequestCancelAndWait()</code>.
     */
    @Override
    public void RequestCancel()
    {
        // Do our parent's.
        super.RequestCancel();

        // Take us out of the paused state.
        synchronized(this.mServiceLoopBeginCondition){
            // Clearing the pause under the begin condition and notifying it wakes any loop waiting
            // to resume, so it can leave.
            this.mPaused = false;

            // Fire the condition on everything waiting for this.
            this.mServiceLoopBeginCondition.notifyAll();
        }
    }
    /**
     * The same as <code>RequestCancel()</code> but keeps looping until the runner
     * is no longer active.
     * @param wait The number of milliseconds during which we sleep between checks.  0 == sleep forever.
     */
    public void RequestCancelAndWait(int wait)
    {

        // Take us out of the paused state.
        synchronized(this.mServiceLoopBeginCondition){
            // The paused flag is cleared first so a paused loop can wake up and see the cancel.
            this.mPaused = false;

            // Fire the condition on everything waiting for this.
            this.mServiceLoopBeginCondition.notifyAll();
        }

        // Get the tries amount.
        int tries = wait / 100 + 1;

        // Call cancel.
        this.RequestCancel();

        // Keep checking until we're done.
        boolean done = false;
        while(!done){

            // Are we active?
            synchronized(this.mLock){
                // States 1 and 2 count as still active; any other state ends the wait.
                if(this.mState == 1 || this.mState == 2)
                    done = false;
                else
                    done = true;
            }

            // Bail if we're done.
            if(done)
                break;

            // Sleep while tries remain, or always if wait is 0.
            if(tries > 0 || wait == 0)
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}

            // Decrement the try count.
            tries--;
        }
    }

    public void RequestPause(){

        // protect against multiple access.
        synchronized(this.mLock){
            // This only sets the flag; the service loop stops at its next canContinue() check.
            this.mPaused = true;
        }
    }

    /**
     * Basically, the same as <code>RequestPause()</code> but it
     * waits until servicing is complete.
     */
    public void RequestPauseAndWait(){

        boolean paused;
        synchronized(this.mLock){
            paused = this.mPaused;
        }

        // If we're not paused set the condition.
        if(!paused){
            try {

                // Wait until we're not servicing.
                synchronized(mServiceLoopDoneCondition){
                    // IsServicing takes mLock inside this monitor; endServicing must notify this
                    // condition or the wait never ends.
                    while(this.IsServicing()){
                        mServiceLoopDoneCondition.wait();
                    }

                    // set the pause flag, finally.
                    synchronized(mLock){
                        mPaused = true;
                    }
                }

            }
            catch (InterruptedException e) {}
        }
    }

    public void Resume()
    {

        // protect against multiple access.
        synchronized(this.mLock){
            // The flag is cleared before the notify, so woken waiters see that the runner has been
            // resumed.
            this.mPaused = false;
        }

        // Fire the condition on everything waiting for this.
        synchronized(mServiceLoopBeginCondition){
            mServiceLoopBeginCondition.notifyAll();
        }
    }

    /**
     * Starts the task that runs the _doServiceLoop() method.
     */
    public void StartServiceLoop()
    {
        // Start the thread up.
        super.startTask(true);
    }

    /**
     * This is the service loop.  Subclasses implement this method.
     */
    public abstract void _doServiceLoop();

    /**
     * Set us to servicing.
     */
    public void beginServicing(){

        // lock up for good measure.
        synchronized(this.mLock){

            // Set the flag.
            this.mServicing = true;
        }
    }

    /**
     * Use this to see if you can service.
     * @return TRUE if the service loop can continue, FALSE otherwise.
     */
    public boolean canContinue()
    {

        // lock up for good measure.
        PriorityDispatcher tempSynchronizer = null;
        // The flags are read under the lock, but the synchronizer is called after the lock is
        // released so its work does not block the runner.
        synchronized(this.mLock){

            // If we're paused, that means no.
            if(this.mPaused)
                return false;

            // If we're not using the synchronizer, that means yes.
            if(!this.mUseServiceSynchronizer)
                return true;

            // Get the synchronizer.
            tempSynchronizer = this.mSyncronizer;
        }

        // If there is no synchronizer, get the global one.
        if(tempSynchronizer == null)
            tempSynchronizer = PriorityDispatcher.instance;

        // Return the asked-for synchronizer's state.
        return tempSynchronizer.tryDispatch(this);
    }

    @Override
    public void doTask(CancelToken token){

        // Make sure.
        if(token != this.mCancelationToken)
            throw new otException("Expected the incoming token to the the same as the service task's cancelation token");

        // Do a service loop.
        this._doServiceLoop();
    }

    /**
     * Set us to not-servicing.
     */
    public void endServicing(){

        // lock up for good measure.
        synchronized(this.mLock){

            // Set the flag.
            this.mServicing = false;
        }
    }

    /**
     * Sets the priority for the service synchronizer.  If this is called,
     * then this task will attempt to synchronize all service loops.
     * @param priority The priority of this task.
     */
    public void setServiceSyncronizerPriority(int priority)
    {
        // Protect ourselves.
        PriorityDispatcher tempSync = null;
        synchronized(this.mLock){
            tempSync = this.mSyncronizer;
            // The lock is released before the synchronizer is called, so the call is never made
            // while holding mLock.
            this.mUseServiceSynchronizer = true;
        }

        // Go with the global one if there is none of our own.
        if(tempSync != null)
            tempSync.cancel(this, priority);
        else
            PriorityDispatcher.instance.cancel(this, priority);
    }
}
