/*
 * Global layout listener that holds a key-event callback target and, on each layout pass, runs the
 * dialog's delayed-post step when the selector is 1. In that case the target must be an
 * OTFragmentDialog, or the cast throws ClassCastException.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import quabevio.melvovio.activities.OTFragmentDialog;

public final class LayoutDispatchListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int selector;
    public final KeyEvent.Callback target;

    public LayoutDispatchListener(KeyEvent.Callback target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        int selector = this.selector;
        KeyEvent.Callback target = this.target;
        // Only selector 1 has a handler; any other selector does nothing.
        switch (selector) {
            case 1:
                OTFragmentDialog.runDelayedPost((OTFragmentDialog) target);
                return;
        }
    }
}
