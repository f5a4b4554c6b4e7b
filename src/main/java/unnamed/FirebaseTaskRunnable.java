/*
 * Runnable that hands a FirebaseMessaging instance and a TaskCompletionSource to one of three
 * static FirebaseMessaging helpers, picked by the selector: 0, 1, or any other value. Keeping both
 * objects in fields lets the call run later on whichever thread runs this Runnable.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public final class FirebaseTaskRunnable implements Runnable {
    public final int selector;
    public final TaskCompletionSource source;
    public final FirebaseMessaging messaging;

    public FirebaseTaskRunnable(FirebaseMessaging messaging, TaskCompletionSource source, int selector) {
        this.selector = selector;
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                FirebaseMessaging.a(this.messaging, this.source);
                return;
            case 1:
                FirebaseMessaging.c(this.messaging, this.source);
                return;
            default:
                FirebaseMessaging.d(this.messaging, this.source);
                return;
        }
    }
}
