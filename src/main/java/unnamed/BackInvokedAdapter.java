package unnamed;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

/**
 * Index 0 passes the target as a Function0 to OnBackPressedDispatcher; any other index runs it as
 * a Runnable.
 */
public final class BackInvokedAdapter implements OnBackInvokedCallback {
    public final int index;
    public final Object target;

    public BackInvokedAdapter(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    public final void onBackInvoked() {
        int i = this.index;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((Function0) obj).invoke();
                return;
            default:
                ((Runnable) obj).run();
                return;
        }
    }
}
