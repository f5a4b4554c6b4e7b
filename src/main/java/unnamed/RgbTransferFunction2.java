package unnamed;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;

/**
 * Adapts one of two Rgb transfer curves to DoubleFunction; kind 0 selects Rgb.l and every other
 * kind selects Rgb.j, both taking the stored value first.
 */
public final class RgbTransferFunction2 implements DoubleFunction {
    public final int kind;
    public final double value;

    public RgbTransferFunction2(double d, int i) {
        this.kind = i;
        this.value = d;
    }

    @Override // androidx.compose.ui.graphics.colorspace.DoubleFunction
    public final double invoke(double d) {
        switch (this.kind) {
            case 0:
                return Rgb.l(this.value, d);
            default:
                return Rgb.j(this.value, d);
        }
    }
}
