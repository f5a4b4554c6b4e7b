/*
 * Static helpers for running actions. invokeFirst and invokeSecond call the action right away on
 * the caller's thread. The Run overloads hand work to an executor instead. The VoidAction
 * overloads wrap the action in a TaskResultHandler, tagged 1 or 2, and pass CancelToken.INSTANCE.
 * The Callback overloads submit a Runnable that calls action.invoke(token). Without an explicit
 * executor, the one from IoC.Graph().ThreadExecutor() is used.
 */
package core.otFoundation.tasks;

import core.otFoundation.application.android.IoC;

import java.util.concurrent.Executor;

import unnamed.BaseRecord;
import unnamed.Callback;
import unnamed.CancelToken;
import unnamed.TaskResultHandler;
import unnamed.VoidAction;

public class otTask extends BaseRecord {

    /**
     * The token is accepted but not used; the action runs synchronously.
     */
    private static void runFirstAction(final VoidAction action, CancelToken token) {
        action.invoke();
    }

    private static void runSecondAction(final VoidAction action, CancelToken token) {
        action.invoke();
    }

    public static void invokeFirst(final VoidAction action, CancelToken token) {
        runFirstAction(action, token);
    }

    public static void invokeSecond(final VoidAction action, CancelToken token) {
        runSecondAction(action, token);
    }


    public static void Run(final VoidAction action) {
        TaskResultHandler handler = new TaskResultHandler(action, 1);
        otTask.Run(handler, CancelToken.INSTANCE);
    }

    public static void Run(final Callback action, CancelToken token) {
        // The executor is looked up again on every call rather than cached.
        final Executor executor = IoC.Graph().ThreadExecutor();
        // Run does not wait for the action, which the executor may run later on another thread.
        executor.execute(new Runnable() {
            @Override
            public void run() { action.invoke(token); }
        });
    }

    public static void Run(final VoidAction action, Executor executor)
    {
        TaskResultHandler handler = new TaskResultHandler(action, 2);
        otTask.Run(handler, CancelToken.INSTANCE, executor);
    }

    public static void Run(final Callback action, CancelToken token, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() { action.invoke(token); }
        });
    }
}
