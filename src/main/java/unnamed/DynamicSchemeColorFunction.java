/*
 * Function that maps a DynamicScheme to the result of one of thirty static MaterialDynamicColors
 * accessors. A mode fixed at construction picks the accessor, so one class can stand in for many
 * different scheme lookups wherever a plain Function is expected. Each call casts its input to
 * DynamicScheme and hands it to the chosen accessor unchanged.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicSchemeColorFunction implements Function {

    /**
     * Modes 0 to 28 each have their own case; 29 and any value outside that range, negative or
     * larger, reach the default accessor.
     */
    public final int mode;

    public DynamicSchemeColorFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        // The cast runs before the switch, so an input of another type throws ClassCastException
        // whatever the mode.
        DynamicScheme scheme = (DynamicScheme) obj;
        // The mapping is purely positional. Inserting, removing or reordering a case changes which
        // accessor every later mode value reaches, so the mode constants used by callers must
        // change with it.
        switch (i) {
            case 0:
                return MaterialDynamicColors.X0(scheme);
            case 1:
                return MaterialDynamicColors.e1(scheme);
            case 2:
                return MaterialDynamicColors.g1(scheme);
            case 3:
                return MaterialDynamicColors.d(scheme);
            case 4:
                return MaterialDynamicColors.n1(scheme);
            case 5:
                return MaterialDynamicColors.A0(scheme);
            case 6:
                return MaterialDynamicColors.p(scheme);
            case 7:
                return MaterialDynamicColors.d1(scheme);
            case 8:
                return MaterialDynamicColors.t1(scheme);
            case 9:
                return MaterialDynamicColors.L1(scheme);
            case 10:
                return MaterialDynamicColors.R1(scheme);
            case 11:
                return MaterialDynamicColors.L0(scheme);
            case 12:
                return MaterialDynamicColors.E1(scheme);
            case 13:
                return MaterialDynamicColors.Y0(scheme);
            case 14:
                return MaterialDynamicColors.x(scheme);
            case 15:
                return MaterialDynamicColors.A(scheme);
            case 16:
                return MaterialDynamicColors.l1(scheme);
            case 17:
                return MaterialDynamicColors.i(scheme);
            case 18:
                return MaterialDynamicColors.U1(scheme);
            case 19:
                return MaterialDynamicColors.A1(scheme);
            case 20:
                return MaterialDynamicColors.x0(scheme);
            case 21:
                return MaterialDynamicColors.k(scheme);
            case 22:
                return MaterialDynamicColors.C(scheme);
            case 23:
                return MaterialDynamicColors.V1(scheme);
            case 24:
                return MaterialDynamicColors.w1(scheme);
            case 25:
                return MaterialDynamicColors.L(scheme);
            case 26:
                return MaterialDynamicColors.D1(scheme);
            case 27:
                return MaterialDynamicColors.N1(scheme);
            case 28:
                return MaterialDynamicColors.w0(scheme);
            // An out-of-range mode still returns a value here rather than failing, so a wrong mode
            // shows up only as an unexpected result.
            default:
                return MaterialDynamicColors.M(scheme);
        }
    }
}
