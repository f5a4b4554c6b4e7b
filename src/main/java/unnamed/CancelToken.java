/*
 * Cancellation flag shared between a requester and the work it started: RequestCancel sets an
 * AtomicBoolean that workers poll. INSTANCE is a shared token passed where the caller keeps no
 * cancel handle of its own.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelToken extends ComparableObject {
    public static final CancelToken INSTANCE = new CancelToken();

    public final AtomicBoolean cancelled;

    public CancelToken() {
        this.cancelled = new AtomicBoolean(false);
    }

    public final void RequestCancel() {
        AtomicBoolean flag = this.cancelled;
        flag.set(true);
    }
}
