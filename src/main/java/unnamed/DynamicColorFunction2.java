/*
 * Maps a DynamicScheme to one of thirty MaterialDynamicColors results, chosen by the integer kind
 * fixed at construction, so one class can serve for many scheme-to-color functions. The argument
 * is cast without a check, so an input that is not a DynamicScheme throws ClassCastException. The
 * chosen result comes back as a plain Object.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction2 implements Function {
    public final int kind;

    /**
     * Kind is not validated. Values 0 to 28 each pick their own method, and every other value,
     * negatives included, uses the default branch.
     */
    public DynamicColorFunction2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object scheme) {
        // Besides kind, this object holds no state, so one instance can be applied to any number
        // of different schemes. Each call evaluates the selected method against the scheme it is
        // given.
        return switch (kind) {
            case 0 -> MaterialDynamicColors.s((DynamicScheme) scheme);
            case 1 -> MaterialDynamicColors.b1((DynamicScheme) scheme);
            case 2 -> MaterialDynamicColors.G((DynamicScheme) scheme);
            case 3 -> MaterialDynamicColors.l0((DynamicScheme) scheme);
            case 4 -> MaterialDynamicColors.z1((DynamicScheme) scheme);
            case 5 -> MaterialDynamicColors.h1((DynamicScheme) scheme);
            case 6 -> MaterialDynamicColors.J0((DynamicScheme) scheme);
            case 7 -> MaterialDynamicColors.a((DynamicScheme) scheme);
            case 8 -> MaterialDynamicColors.O((DynamicScheme) scheme);
            case 9 -> MaterialDynamicColors.G1((DynamicScheme) scheme);
            case 10 -> MaterialDynamicColors.J1((DynamicScheme) scheme);
            case 11 -> MaterialDynamicColors.H1((DynamicScheme) scheme);
            case 12 -> MaterialDynamicColors.q1((DynamicScheme) scheme);
            case 13 -> MaterialDynamicColors.N0((DynamicScheme) scheme);
            case 14 -> MaterialDynamicColors.W0((DynamicScheme) scheme);
            case 15 -> MaterialDynamicColors.y((DynamicScheme) scheme);
            case 16 -> MaterialDynamicColors.F0((DynamicScheme) scheme);
            case 17 -> MaterialDynamicColors.M0((DynamicScheme) scheme);
            case 18 -> MaterialDynamicColors.c1((DynamicScheme) scheme);
            case 19 -> MaterialDynamicColors.F((DynamicScheme) scheme);
            case 20 -> MaterialDynamicColors.P1((DynamicScheme) scheme);
            case 21 -> MaterialDynamicColors.V((DynamicScheme) scheme);
            case 22 -> MaterialDynamicColors.B0((DynamicScheme) scheme);
            case 23 -> MaterialDynamicColors.r0((DynamicScheme) scheme);
            case 24 -> MaterialDynamicColors.g((DynamicScheme) scheme);
            case 25 -> MaterialDynamicColors.v((DynamicScheme) scheme);
            case 26 -> MaterialDynamicColors.U0((DynamicScheme) scheme);
            case 27 -> MaterialDynamicColors.v0((DynamicScheme) scheme);
            case 28 -> MaterialDynamicColors.q((DynamicScheme) scheme);
            default -> MaterialDynamicColors.E((DynamicScheme) scheme);
        };
    }
}
