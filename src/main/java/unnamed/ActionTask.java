/*
 * Wraps a VoidAction as a pending task that reports the name "AsyncTask" and runs the action when
 * done, ignoring the cancel token.
 */
package unnamed;

public final class ActionTask extends ComparableObject implements PendingTask {
    public final VoidAction action;

    public ActionTask(VoidAction action) {
        this.action = action;
    }

    @Override
    public final String TaskName() {
        return "AsyncTask";
    }

    @Override
    public final void doTask(CancelToken cancelToken) {
        this.action.invoke();
    }
}
