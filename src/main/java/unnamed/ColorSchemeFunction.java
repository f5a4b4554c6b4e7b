/*
 * Adapts thirty static MaterialDynamicColors entry points to java.util.function.Function. The kind
 * fixed at construction selects which single method receives the DynamicScheme passed to apply,
 * and that method's return value is handed back unchanged. One instance always calls the same
 * method, so a caller needing several colour roles holds one instance per kind.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

/**
 * The Function is raw, so both its argument and its result are typed as Object.
 */
public final class ColorSchemeFunction implements Function {
    /**
     * Never changes after construction. Values 0 to 28 each map to their own method, and every
     * other value, negatives included, falls to the default branch.
     */
    public final int kind;

    /**
     * The int is stored without a range check, so any value is accepted here and only takes effect
     * when apply runs.
     */
    public ColorSchemeFunction(int i) {
        this.kind = i;
    }

    /**
     * The argument must be a DynamicScheme. Anything else, including a non-null object of another
     * class, throws ClassCastException at the cast in whichever branch runs.
     */
    @Override
    public final Object apply(Object scheme) {
        switch (this.kind) {
            case 0:
                return MaterialDynamicColors.i0((DynamicScheme) scheme);
            case 1:
                return MaterialDynamicColors.p1((DynamicScheme) scheme);
            case 2:
                return MaterialDynamicColors.m0((DynamicScheme) scheme);
            case 3:
                return MaterialDynamicColors.H0((DynamicScheme) scheme);
            case 4:
                return MaterialDynamicColors.Q1((DynamicScheme) scheme);
            case 5:
                return MaterialDynamicColors.i1((DynamicScheme) scheme);
            case 6:
                return MaterialDynamicColors.V0((DynamicScheme) scheme);
            case 7:
                return MaterialDynamicColors.w((DynamicScheme) scheme);
            case 8:
                return MaterialDynamicColors.Z0((DynamicScheme) scheme);
            case 9:
                return MaterialDynamicColors.f((DynamicScheme) scheme);
            case 10:
                return MaterialDynamicColors.r((DynamicScheme) scheme);
            case 11:
                return MaterialDynamicColors.f1((DynamicScheme) scheme);
            case 12:
                return MaterialDynamicColors.I0((DynamicScheme) scheme);
            case 13:
                return MaterialDynamicColors.r1((DynamicScheme) scheme);
            case 14:
                return MaterialDynamicColors.n0((DynamicScheme) scheme);
            case 15:
                return MaterialDynamicColors.p0((DynamicScheme) scheme);
            case 16:
                return MaterialDynamicColors.z0((DynamicScheme) scheme);
            case 17:
                return MaterialDynamicColors.B((DynamicScheme) scheme);
            case 18:
                return MaterialDynamicColors.m((DynamicScheme) scheme);
            case 19:
                return MaterialDynamicColors.o((DynamicScheme) scheme);
            case 20:
                return MaterialDynamicColors.b0((DynamicScheme) scheme);
            case 21:
                return MaterialDynamicColors.T0((DynamicScheme) scheme);
            case 22:
                return MaterialDynamicColors.O0((DynamicScheme) scheme);
            case 23:
                return MaterialDynamicColors.u0((DynamicScheme) scheme);
            case 24:
                return MaterialDynamicColors.f0((DynamicScheme) scheme);
            case 25:
                return MaterialDynamicColors.K((DynamicScheme) scheme);
            case 26:
                return MaterialDynamicColors.b((DynamicScheme) scheme);
            case 27:
                return MaterialDynamicColors.u1((DynamicScheme) scheme);
            case 28:
                return MaterialDynamicColors.k1((DynamicScheme) scheme);
            // Example: kinds 29, 100 and -1 all land here and call g0. Only 0 through 28 reach a
            // method of their own.
            default:
                return MaterialDynamicColors.g0((DynamicScheme) scheme);
        }
    }
}
