/*
 * Runs a stored callback when the platform reports a back gesture. Index 0 invokes the target as a
 * Kotlin Function0, and any other index runs it as a Runnable, so the index must match the
 * target's type.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

public final class BackInvokedAdapter implements OnBackInvokedCallback {
    public final int index;
    public final Object target;

    public BackInvokedAdapter(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    public final void onBackInvoked() {
        int i = this.index;
        Object target = this.target;
        switch (i) {
            case 0:
                ((Function0) target).invoke();
                return;
            default:
                ((Runnable) target).run();
                return;
        }
    }
}
