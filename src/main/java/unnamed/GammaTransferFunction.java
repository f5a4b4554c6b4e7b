package unnamed;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;

/**
 * Adapts one of two Rgb gamma curves to DoubleFunction, the stored value being the gamma: kind 0
 * raises to 1/gamma, every other kind to gamma; negative inputs count as 0.
 */
public final class GammaTransferFunction implements DoubleFunction {
    public final int kind;
    public final double value;

    public GammaTransferFunction(double d, int i) {
        this.kind = i;
        this.value = d;
    }

    @Override // androidx.compose.ui.graphics.colorspace.DoubleFunction
    public final double invoke(double d) {
        switch (this.kind) {
            case 0:
                return Math.pow(d < 0.0 ? 0.0 : d, 1.0 / this.value);
            default:
                return Math.pow(d < 0.0 ? 0.0 : d, this.value);
        }
    }
}
