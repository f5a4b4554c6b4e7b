/*
 * Runs a one-shot task whose completion handler fires at most once. Start stores the token and
 * calls doTask while holding the lock. The default doTask completes at once through OnComplete.
 * Completion counts only after Start. The handler is read and called outside the lock.
 */
package core.otFoundation.tasks;

import unnamed.BaseRecord;
import unnamed.CancelToken;
import unnamed.VoidAction;

public class otAsyncTask extends BaseRecord {
    private Object _lock = new Object();
    private CancelToken _token;
    private boolean _hasCompleted = false;
    private boolean _hasStarted = false;
    private VoidAction _completion;

    public void OnComplete() {
        synchronized (_lock) {
            // A completion that arrives before Start, or a second completion, returns without
            // calling the handler.
            if (!_hasCompleted && _hasStarted) {
                _hasCompleted = true;
            }
            else {
                return;
            }
        }
        VoidAction handler = _completion;
        if (handler != null) {
            handler.invoke();
        }
    }

    public void SetCompletion(VoidAction handler) { synchronized (_lock) { _completion = handler; } }
    public void Start(CancelToken token) {
        synchronized (_lock) {
            if (!_hasStarted) {
                _token = token;
                _hasStarted = true;
                // doTask runs inside the lock; because Java locks are reentrant, the default
                // doTask can reach OnComplete on the same thread without deadlock.
                doTask(token);
            }
        }
    }

    public void doTask(final CancelToken token) {
        OnComplete();
    }
}
