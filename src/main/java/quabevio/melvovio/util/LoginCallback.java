/*
 * Adapts a login-result callback to one of two handlers on a login task, chosen by an integer
 * kind. It forwards the shared result holder, cancellation flag and semaphore given at
 * construction, together with the success flag, message and error code.
 */
package quabevio.melvovio.util;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.LoginResultCallback;

public final class LoginCallback implements LoginResultCallback {
    public final int kind;
    public final LoginManager.ActualLoginTask task;
    public final AtomicReference result;
    public final AtomicBoolean cancelled;
    public final Semaphore gate;

    public LoginCallback(LoginManager.ActualLoginTask task, AtomicReference result, AtomicBoolean cancelled, Semaphore gate, int kind) {
        this.kind = kind;
        this.task = task;
        this.result = result;
        this.cancelled = cancelled;
        this.gate = gate;
    }

    @Override
    public final void onResult(Boolean success, String message, Long errCode) {
        // Kind 0 goes to the login handler; every other value, not only 1, goes to the create
        // handler.
        switch (this.kind) {
            case 0:
                this.task.onLoginResult(this.result, this.cancelled, this.gate, success, message, errCode);
                return;
            default:
                this.task.onCreateResult(this.result, this.cancelled, this.gate, success, message, errCode);
                return;
        }
    }
}
