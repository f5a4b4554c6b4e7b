package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import quabevio.melvovio.UXControl.util.SplitWindowControl;

/**
 * Sizes the split window from the animator's value: 0 when closing from fullscreen, any other kind
 * for the plain open/close animation.
 */
public final class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View view;

    public HeightAnimatorUpdateListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0:
                SplitWindowControl.applyAnimatedSizeFromFullscreen(animation, this.view);
                return;
            default:
                SplitWindowControl.applyAnimatedSize(animation, this.view);
                return;
        }
    }
}
