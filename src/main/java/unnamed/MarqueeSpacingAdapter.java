package unnamed;

import androidx.compose.foundation.BasicMarqueeKt;
import androidx.compose.foundation.MarqueeSpacing;
import androidx.compose.ui.unit.Density;

/**
 * Marquee spacing that delegates to one of two library calculations picked by kind.
 */
public final class MarqueeSpacingAdapter implements MarqueeSpacing {
    public final float spacing;
    public final int kind;

    public MarqueeSpacingAdapter(float f, int i) {
        this.kind = i;
        this.spacing = f;
    }

    @Override
    public final int calculateSpacing(Density density, int i, int i2) {
        // Kind 0 uses the BasicMarqueeKt routine; every other value uses the companion routine.
        int i3 = this.kind;
        float f = this.spacing;
        switch (i3) {
            case 0:
                return BasicMarqueeKt.a(f, density, i, i2);
            default:
                return MarqueeSpacing.Companion.a(f, density, i, i2);
        }
    }
}
