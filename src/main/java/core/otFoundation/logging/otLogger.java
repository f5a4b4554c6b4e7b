/*
 * Collects log messages from any thread into a queue and hands them to registered listeners on its
 * own service loop. Every Log* overload ends in LogMessage, which builds and enqueues an
 * otLogMessage under mLock and wakes the loop through mServiceLoopBeginCondition. The loop sleeps
 * until canContinue sees a queued message; FlushLog then drains the queue and _logMessage passes
 * each message to every non-null listener in list order. Instance creates the shared logger and
 * starts its loop before storing it.
 */
package core.otFoundation.logging;

import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;

import unnamed.ServiceTask;
import unnamed.ElementList;
import unnamed.ObjectList;
import unnamed.ObjectList2;
import unnamed.OtString;

public class otLogger extends ServiceTask
{
    /**
     * Category names for the category argument; listeners receive them unchanged inside
     * otLogMessage.
     */
    public static final String LOG_CATEGORY_AUDIO = "Audio";
    public static final String LOG_CATEGORY_AUTH = "Auth";
    public static final String LOG_CATEGORY_BLOCK_CACHE = "Block Cache";
    public static final String LOG_CATEGORY_BOOK_SETS = "Book Sets";
    public static final String LOG_CATEGORY_FDL = "File Downloads";
    public static final String LOG_CATEGORY_HTTP = "HTTP";
    public static final String LOG_CATEGORY_LIFECYCLE = "Lifecycle";
    public static final String LOG_CATEGORY_MESSAGES = "Messages";
    public static final String LOG_CATEGORY_NOTIFICATIONS = "Notifications";
    public static final String LOG_CATEGORY_STORE_INFO = "Store Info";
    public static final String LOG_CATEGORY_SQL = "SQL";

    static otLogger mInstance;
    static Object mInstanceLock = new Object();
    /**
     * Registered listeners, read by _logMessage on the service thread and changed by AddListener
     * and RemoveListener on the callers' threads.
     */
    private ObjectList2 mListeners = new ObjectList2(ILogListener.class);
    /**
     * Pending messages; every access in this class holds mLock, and FlushLog empties it on each
     * pass.
     */
    private ElementList mMessageQueue = new ElementList();

    public otLogger() { }

    public void LogDebug(String message) { LogMessage(message, null, otLogLevel.Debug); }
    public void LogError(String message) { LogMessage(message, null, otLogLevel.Error); }
    public void LogException(OtString message, otException exception)
    {
        // A null OtString message is still logged here, as an empty line plus the error text,
        // unlike the other OtString overloads, which drop a null message.
        String msg = (message == null) ? null : message.value;
        LogException(msg, exception);
    }

    public void LogFatal(String message) {
        LogMessage(message, null, otLogLevel.Fatal);
    }
    public void LogInfo(String message) {
        LogMessage(message, null, otLogLevel.Info);
    }
    public void LogWarning(String message) {
        LogMessage(message, null, otLogLevel.Warning);
    }
    public void LogDebug(String message, String category) {
        LogMessage(message, category, otLogLevel.Debug);
    }
    public void LogError(String message, String category) {
        LogMessage(message, category, otLogLevel.Error);
    }
    public void LogFatal(String message, String category) {
        LogMessage(message, category, otLogLevel.Fatal);
    }
    public void LogInfo(String message, String category) {
        LogMessage(message, category, otLogLevel.Info);
    }
    public void LogWarning(String message, String category) {
        LogMessage(message, category, otLogLevel.Warning);
    }
    /**
     * OtString overloads return without logging when the message is null; a null OtString category
     * is passed on as a null String.
     */
    public void LogDebug(OtString message)
    {
        if (message == null) {
            return;
        }

        LogDebug(message.value);
    }

    public void LogError(OtString message)
    {
        if (message == null) {
            return;
        }

        LogError(message.value);
    }

    public void LogException(String message, otException exception) {
        LogException(message, exception, null, otLogLevel.Error);
    }
    public void LogFatal(OtString message)
    {
        if (message == null) {
            return;
        }

        LogFatal(message.value);
    }

    public void LogInfo(OtString message)
    {
        if (message == null) {
            return;
        }

        LogInfo(message.value);
    }

    public void LogWarning(OtString message)
    {
        if (message == null) {
            return;
        }

        LogWarning(message.value);
    }

    public void LogDebug(OtString message, OtString category)
    {
        if (message == null) {
            return;
        }

        LogDebug(message.value, category);
    }

    public void LogError(OtString message, OtString category)
    {
        if (message == null) {
            return;
        }

        LogError(message.value, category);
    }

    /**
     * Joins message and error with a newline: "Save failed" with an error "disk full" gives "Save
     * failed\ndisk full". A null message or null error becomes an empty part, so the newline is
     * always present.
     */
    public void LogException(String message, otException exception, String category, int verbosity)
    {
        message = (message == null) ? "" : message;
        final String error = (exception == null) ? null : exception.GetErrorMessage();
        LogMessage(String.format("%1$s\n%2$s", message, (error == null) ? "" : error), category, verbosity);
    }

    public void LogFatal(OtString message, OtString category)
    {
        if (message == null) {
            return;
        }

        LogFatal(message.value, category);
    }

    public void LogInfo(OtString message, OtString category)
    {

        if (message == null) {
            return;
        }

        LogInfo(message.value, category);
    }

    public void LogWarning(OtString message, OtString category)
    {
        if (message == null) {
            return;
        }

        LogWarning(message.value, category);
    }

    public void LogDebug(String message, OtString category)
    {
        String cat = (category == null) ? null : category.value;
        LogDebug(message, cat);
    }

    public void LogError(String message, OtString category)
    {
        String cat = (category == null) ? null : category.value;
        LogError(message, cat);
    }

    public void LogFatal(String message, OtString category)
    {
        String cat = (category == null) ? null : category.value;
        LogFatal(message, cat);
    }

    public void LogInfo(String message, OtString category)
    {
        String cat = (category == null) ? null : category.value;
        LogInfo(message, cat);
    }

    public void LogWarning(String message, OtString category)
    {
        String cat = (category == null) ? null : category.value;
        LogWarning(message, cat);
    }

    public void LogDebug(OtString message, String category)
    {
        if (message == null) {
            return;
        }

        LogDebug(message.value, category);
    }

    public void LogError(OtString message, String category)
    {
        if (message == null) {
            return;
        }

        LogError(message.value, category);
    }

    /**
     * Takes the category first, unlike the otException overload, and always logs at Error using
     * the exception's getMessage().
     */
    public void LogException(String category, String message, Exception exception) {
        message = (message == null) ? "" : message;
        final String error = (exception == null) ? null : exception.getMessage();
        LogMessage(String.format("%1$s\n%2$s", message, (error == null) ? "" : error), category, otLogLevel.Error);
    }

    public void LogFatal(OtString message, String category)
    {
        if (message == null) {
            return;
        }

        LogFatal(message.value, category);
    }

    public void LogInfo(OtString message, String category)
    {
        if (message == null) {
            return;
        }

        LogInfo(message.value, category);

    }

    public void LogWarning(OtString message, String category)
    {
        if (message == null) {
            return;
        }

        LogWarning(message.value, category);
    }

    /**
     * The fast path skips the lock once mInstance is set; inside the lock the check is repeated so
     * two racing callers create only one logger, and its service loop is started before it is
     * stored in mInstance.
     */
    public static otLogger Instance()
    {
        if (mInstance != null)
            return mInstance;
        
    	synchronized (mInstanceLock)
        {
            if (null == mInstance)
            {
            	otLogger servicer = new otLogger();
            	servicer.StartServiceLoop();
                mInstance = servicer;
            }
            
            return mInstance;
        }
    }

    public void AddListener(ILogListener listener)
    {
        mListeners.addItem(listener);
    }

    /**
     * Swaps the queue out under mLock and dispatches the copy after releasing it, so listeners run
     * without the lock and any messages they log land in the emptied queue for the next pass.
     */
    public void FlushLog()
    {
        ObjectList queueCopy;
        
        synchronized (mLock)
        {
            queueCopy = mMessageQueue.copy();
            mMessageQueue.Clear();
        }

        final int count = queueCopy.items.size();
        for (int i = 0; i < count; ++i)
        {
            _logMessage((otLogMessage) queueCopy.getItem(i));
        }
    }

    /**
     * Delivery happens later on the service thread, not during this call; the notify wakes the
     * loop waiting in _doServiceLoop.
     */
    public void LogMessage(String message, String category, int verbosity)
    {
        long timestamp = otDevice.getInstance().getTotalStorage();

        otLogMessage logMessage = new otLogMessage(message, timestamp, category, verbosity);

        synchronized (mLock)
        {
            mMessageQueue.add(logMessage);
        }

        synchronized (mServiceLoopBeginCondition)
        {
        	mServiceLoopBeginCondition.notifyAll();
        }
    }

    public void RemoveListener(ILogListener listener)
    {
        // Walks backwards so removing an entry does not shift entries still to be visited; every
        // occurrence of the listener is removed, matched by reference.
        for (int i = mListeners.items.size() - 1; i >= 0; i--)
        {
            long index = i;
            if (mListeners.get(index) == listener)
            {
            	mListeners.removeAt(index);
            }
        }
    }

    @Override
    public String TaskName() 
    {
		return "com.example.readerapp.otLogger"; 
    }
    
    @Override
	public void _doServiceLoop() 
	{
		// Each pass waits for queued messages, flushes them unless cancellation arrived meanwhile,
		// and signals mServiceLoopDoneCondition so threads waiting on a pass can resume.
		while(!mCancelationToken.cancelled.get())
		{
	   	   // An interrupt ends the wait early and the pass runs anyway, which may flush an empty
	   	   // queue.
	   	   try
	   	   {
	   	   	   synchronized(mServiceLoopBeginCondition)
	   	   	   {
	   	   		   // Re-checks canContinue after every wake, so spurious wakeups and notifies that
	   	   		   // find an empty queue go back to waiting.
	   	   		   while(!canContinue())
	   	   		   {
	   	   			   mServiceLoopBeginCondition.wait();
	   	   		   }
	   	   	   }
	   	   }
	   	   
	   	   catch( InterruptedException e ) { }
           
		   beginServicing();

		   if(!mCancelationToken.cancelled.get())
		   {
			   FlushLog();
		   }
           
           endServicing();
           
           synchronized(mServiceLoopDoneCondition)
           {
        	   mServiceLoopDoneCondition.notifyAll();
           }
		}
	}
    
    public void _logMessage(otLogMessage message)
    {
        // The count is read once before the loop; null entries are skipped rather than called.
        final int count = mListeners.items.size();
        for (int i = 0; i < count; ++i)
        {
        	ILogListener listener = (ILogListener) mListeners.get(i);
            
        	if(listener != null)
        	{
        		listener.LogMessage(message);
        	}
        }
    }

    @Override
    public boolean canContinue()
    {
    	boolean hasMessages;
    	
        synchronized (mLock)
        {
            hasMessages = mMessageQueue.items.size() > 0;
        }

        // Requires both a non-empty queue and the base class's condition, so the loop stays asleep
        // while nothing is queued.
        return hasMessages && super.canContinue();
    }
}
