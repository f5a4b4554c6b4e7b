package unnamed;

import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import androidx.compose.ui.platform.AndroidComposeView;

import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.activities.OTFragmentPopup;

/**
 * Layout listener that dispatches to one of three views by selector. The target must be of the
 * type that its selector's branch casts to.
 */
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
        // Any selector other than 0 or 1 is treated as an OTFragmentPopup.
        switch (selector) {
            case 0:
                AndroidComposeView.d((AndroidComposeView) target);
                return;
            case 1:
                OTFragmentDialog.runDelayedPost((OTFragmentDialog) target);
                return;
            default:
                OTFragmentPopup.postDelayedSetup((OTFragmentPopup) target);
                return;
        }
    }
}
