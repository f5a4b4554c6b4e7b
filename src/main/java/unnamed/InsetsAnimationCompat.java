/*
 * Static helpers for the WindowInsetsController API. One starts app-controlled insets animation,
 * and the other casts an object to the platform control listener type.
 */
package unnamed;

import android.os.CancellationSignal;
import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsController;

public abstract class InsetsAnimationCompat {
    public static void controlInsets(WindowInsetsController controller, int types, CancellationSignal cancellationSignal, WindowInsetsAnimationControlListener listener) {
        // Passes -1 as the duration, so the animation has no fixed length, and null for the
        // interpolator, leaving timing to the listener.
        controller.controlWindowInsetsAnimation(types, -1, null, cancellationSignal, listener);
    }

    public static WindowInsetsAnimationControlListener asInsetsListener(Object controlling) {
        // Unchecked cast; an object that does not implement the listener throws
        // ClassCastException.
        return (WindowInsetsAnimationControlListener) controlling;
    }
}
