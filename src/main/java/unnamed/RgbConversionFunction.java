/*
 * Adapts an Rgb color space's transfer functions to a DoubleFunction. Kind 0 applies the
 * opto-electronic transfer function (OETF) and any other kind the electro-optical one (EOTF), each
 * fetched from the color space on every call.
 */
package unnamed;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;

public final class RgbConversionFunction implements DoubleFunction {
    public final int kind;
    public final Rgb colorSpace;

    public RgbConversionFunction(Rgb colorSpace, int kind) {
        this.kind = kind;
        this.colorSpace = colorSpace;
    }

    @Override
    public final double invoke(double d) {
        return switch (kind) {
            case 0 -> colorSpace.getOetf().invoke(d);
            default -> colorSpace.getEotf().invoke(d);
        };
    }
}
