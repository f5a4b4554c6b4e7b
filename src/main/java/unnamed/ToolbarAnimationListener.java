/*
 * An animator update listener that forwards every frame's animator to the toolbar. Mode 0 moves
 * the library icon, and any other mode returns it.
 */
package unnamed;

import android.animation.ValueAnimator;

import quabevio.melvovio.views.ExtendedToolbar;

public final class ToolbarAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final ExtendedToolbar toolbar;

    public ToolbarAnimationListener(ExtendedToolbar extendedToolbar, int i) {
        this.mode = i;
        this.toolbar = extendedToolbar;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.mode;
        ExtendedToolbar this_ = this.toolbar;
        // The mode is fixed at construction, so one listener always drives the same direction of
        // the icon animation.
        switch (i) {
            case 0:
                this_.moveLibraryIcon(valueAnimator);
                return;
            default:
                this_.returnLibraryIcon(valueAnimator);
                return;
        }
    }
}
