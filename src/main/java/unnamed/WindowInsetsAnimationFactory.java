/*
 * Static wrappers around the platform WindowInsetsAnimation constructors: one builds animation
 * bounds from lower and upper insets, the other an animation from types, interpolator and duration
 * in milliseconds.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsAnimationFactory {
    public static WindowInsetsAnimation.Bounds createInsetsBounds(Insets low, Insets upper) {
        return new WindowInsetsAnimation.Bounds(low, upper);
    }

    public static WindowInsetsAnimation createAnimation(int types, Interpolator interpolator, long durationMs) {
        return new WindowInsetsAnimation(types, interpolator, durationMs);
    }

    public static void doNothing(){}

}
