package unnamed;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.ColorSpaceKt;
import androidx.compose.ui.graphics.colorspace.TransferParameters;

/**
 * Transfer function over the stored TransferParameters: mode 0 and 1 are the inverse (OETF)
 * curves without and with e and f, 2 and any other mode the EOTF curves without and with them.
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
                return ColorSpaceKt.rcpResponse(d, transferParameters.getA(), transferParameters.getB(), transferParameters.getC(), transferParameters.getD(), transferParameters.getGamma());
            case 1:
                return ColorSpaceKt.rcpResponse(d, transferParameters.getA(), transferParameters.getB(), transferParameters.getC(), transferParameters.getD(), transferParameters.getE(), transferParameters.getF(), transferParameters.getGamma());
            case 2:
                return ColorSpaceKt.response(d, transferParameters.getA(), transferParameters.getB(), transferParameters.getC(), transferParameters.getD(), transferParameters.getGamma());
            default:
                return ColorSpaceKt.response(d, transferParameters.getA(), transferParameters.getB(), transferParameters.getC(), transferParameters.getD(), transferParameters.getE(), transferParameters.getF(), transferParameters.getGamma());
        }
    }
}
