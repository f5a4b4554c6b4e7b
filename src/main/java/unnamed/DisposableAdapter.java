/*
 * Makes one of two static calls when the handle is disposed, chosen by the index given at
 * construction. Index 0 passes the target as a HandlerContext and the argument as a Runnable to
 * HandlerContext.a. Any other index passes a String target and a Function1 argument to
 * MulticastFileObserver.Companion.a. The casts are unchecked.
 */
package unnamed;

import androidx.datastore.core.MulticastFileObserver;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.android.HandlerContext;

public final class DisposableAdapter implements DisposableHandle {
    public final int index;
    public final Object target;
    public final Object argument;

    public DisposableAdapter(Object target, Object argument, int i) {
        this.index = i;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void dispose() {
        int i = this.index;
        Object argument = this.argument;
        Object target = this.target;
        switch (i) {
            case 0:
                HandlerContext.a((HandlerContext) target, (Runnable) argument);
                return;
            default:
                MulticastFileObserver.Companion.a((String) target, (Function1) argument);
                return;
        }
    }
}
