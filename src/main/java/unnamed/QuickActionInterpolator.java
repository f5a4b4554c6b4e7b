package unnamed;

import android.view.animation.Interpolator;

import quabevio.melvovio.epub.quickaction.QuickAction;

/**
 * Forwards animation interpolation to QuickAction.interpolate.
 */
public final class QuickActionInterpolator implements Interpolator {
    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float f) {
        return QuickAction.overshootInterpolation(f);
    }
}
