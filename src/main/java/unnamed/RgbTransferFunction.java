package unnamed;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.graphics.colorspace.TransferParameters;

/**
 * Transfer function over the stored TransferParameters. Mode 0 calls g, 1 calls e, 2 calls d, and
 * any other mode calls i.
 */
public final class RgbTransferFunction implements DoubleFunction {
    public final int mode;
    public final TransferParameters parameters;

    public RgbTransferFunction(TransferParameters transferParameters, int mode) {
        this.mode = mode;
        this.parameters = transferParameters;
    }

    @Override // androidx.compose.ui.graphics.colorspace.DoubleFunction
    public final double invoke(double d) {
        int mode = this.mode;
        TransferParameters transferParameters = this.parameters;
        switch (mode) {
            case 0:
                return Rgb.g(transferParameters, d);
            case 1:
                return Rgb.e(transferParameters, d);
            case 2:
                return Rgb.d(transferParameters, d);
            default:
                return Rgb.i(transferParameters, d);
        }
    }
}
