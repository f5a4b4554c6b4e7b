/*
 * Acts as an Android CancellationSignal cancel listener that holds one target object. When the
 * signal is cancelled, the integer kind picks which of three static handlers receives that target.
 * The target's runtime type must match the kind, or the cast throws.
 */
package unnamed;

import android.os.CancellationSignal;

import androidx.compose.foundation.text.input.internal.HandwritingGestureApi34;
import androidx.compose.foundation.text.input.internal.TransformedTextFieldState;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.ui.scrollcapture.ComposeScrollCaptureCallback_androidKt;

import kotlinx.coroutines.Job;

public final class CancelDispatcher implements CancellationSignal.OnCancelListener {
    /**
     * Kind 0 expects a kotlinx Job, kind 1 a TextFieldSelectionManager, and any other value a
     * TransformedTextFieldState.
     */
    public final int kind;
    public final Object target;

    public CancelDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.os.CancellationSignal.OnCancelListener
    public final void onCancel() {
        int i = this.kind;
        Object target = this.target;
        switch (i) {
            case 0:
                ComposeScrollCaptureCallback_androidKt.a((Job) target);
                return;
            case 1:
                HandwritingGestureApi34.a((TextFieldSelectionManager) target);
                return;
            // Every kind other than 0 and 1 lands here, so a kind of 2, 7 or -1 still casts the
            // target to TransformedTextFieldState.
            default:
                HandwritingGestureApi34.b((TransformedTextFieldState) target);
                return;
        }
    }
}
