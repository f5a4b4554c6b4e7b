/*
 * Supplies Compose marquee spacing from a float fixed at construction. Kind 0 computes it with
 * BasicMarqueeKt.a, and any other kind uses MarqueeSpacing.Companion.a; each is given the spacing,
 * the density and both widths.
 */
package unnamed;

import androidx.compose.foundation.BasicMarqueeKt;
import androidx.compose.foundation.MarqueeSpacing;
import androidx.compose.ui.unit.Density;

public final class MarqueeSpacingAdapter implements MarqueeSpacing {
    public final float spacing;
    public final int kind;

    public MarqueeSpacingAdapter(float spacing, int kind) {
        this.kind = kind;
        this.spacing = spacing;
    }

    @Override
    public final int calculateSpacing(Density density, int contentWidth, int containerWidth) {
        float spacing = this.spacing;
        switch (this.kind) {
            case 0:
                return BasicMarqueeKt.a(spacing, density, contentWidth, containerWidth);
            default:
                return MarqueeSpacing.Companion.a(spacing, density, contentWidth, containerWidth);
        }
    }
}
