/*
 * Lets a caller-supplied two-argument function decide whether a text segment counts as inside a
 * line for Android text layout.
 */
package unnamed;

import android.graphics.RectF;
import android.text.Layout;

import androidx.compose.ui.text.android.AndroidLayoutApi34;

import kotlin.jvm.functions.Function2;

// Adapts a Function2 strategy to Layout.TextInclusionStrategy
public final class InclusionStrategyAdapter implements Layout.TextInclusionStrategy {

    public final Function2 strategy;

    public InclusionStrategyAdapter(Function2 strategy) {
        this.strategy = strategy;
    }

    @Override
    public final boolean isSegmentInside(RectF lineBounds, RectF segmentBounds) {

        // Passes the stored function and both rectangles to AndroidLayoutApi34.a and returns its
        // boolean unchanged.
        return AndroidLayoutApi34.a(this.strategy, lineBounds, segmentBounds);
    }
}
