/*
 * A Choreographer frame callback that passes the frame time to one of two static helpers, chosen
 * by mode. Mode 0 passes it with the target cast to a CancellableContinuation, and any other mode
 * passes it with the target cast to a Runnable.
 */
package unnamed;

import android.view.Choreographer;

import androidx.compose.ui.text.input.TextInputServiceAndroid_androidKt;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.android.HandlerDispatcherKt;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final int mode;
    public final Object target;

    public FrameCallbackAdapter(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long j) {
        // The cast matches the mode, so a target of the wrong type fails with ClassCastException
        // on the first frame.
        switch (this.mode) {
            case 0:
                HandlerDispatcherKt.a((CancellableContinuation) this.target, j);
                return;
            default:
                TextInputServiceAndroid_androidKt.a((Runnable) this.target, j);
                return;
        }
    }
}
