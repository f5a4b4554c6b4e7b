package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

/**
 * Maps a dynamic color scheme to one of thirty Material color roles chosen by kind.
 */
public final class DynamicColorFunction2 implements Function {
    public final int kind;

    public DynamicColorFunction2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        // Kinds 0 to 28 each pick one role; every other value falls to the final branch, so an
        // out-of-range kind still returns a color instead of failing. Changing the numbering
        // changes which role every existing instance resolves.
        return switch (kind) {
            case 0 -> MaterialDynamicColors.s((DynamicScheme) obj);
            case 1 -> MaterialDynamicColors.b1((DynamicScheme) obj);
            case 2 -> MaterialDynamicColors.G((DynamicScheme) obj);
            case 3 -> MaterialDynamicColors.l0((DynamicScheme) obj);
            case 4 -> MaterialDynamicColors.z1((DynamicScheme) obj);
            case 5 -> MaterialDynamicColors.h1((DynamicScheme) obj);
            case 6 -> MaterialDynamicColors.J0((DynamicScheme) obj);
            case 7 -> MaterialDynamicColors.a((DynamicScheme) obj);
            case 8 -> MaterialDynamicColors.O((DynamicScheme) obj);
            case 9 -> MaterialDynamicColors.G1((DynamicScheme) obj);
            case 10 -> MaterialDynamicColors.J1((DynamicScheme) obj);
            case 11 -> MaterialDynamicColors.H1((DynamicScheme) obj);
            case 12 -> MaterialDynamicColors.q1((DynamicScheme) obj);
            case 13 -> MaterialDynamicColors.N0((DynamicScheme) obj);
            case 14 -> MaterialDynamicColors.W0((DynamicScheme) obj);
            case 15 -> MaterialDynamicColors.y((DynamicScheme) obj);
            case 16 -> MaterialDynamicColors.F0((DynamicScheme) obj);
            case 17 -> MaterialDynamicColors.M0((DynamicScheme) obj);
            case 18 -> MaterialDynamicColors.c1((DynamicScheme) obj);
            case 19 -> MaterialDynamicColors.F((DynamicScheme) obj);
            case 20 -> MaterialDynamicColors.P1((DynamicScheme) obj);
            case 21 -> MaterialDynamicColors.V((DynamicScheme) obj);
            case 22 -> MaterialDynamicColors.B0((DynamicScheme) obj);
            case 23 -> MaterialDynamicColors.r0((DynamicScheme) obj);
            case 24 -> MaterialDynamicColors.g((DynamicScheme) obj);
            case 25 -> MaterialDynamicColors.v((DynamicScheme) obj);
            case 26 -> MaterialDynamicColors.U0((DynamicScheme) obj);
            case 27 -> MaterialDynamicColors.v0((DynamicScheme) obj);
            case 28 -> MaterialDynamicColors.q((DynamicScheme) obj);
            default -> MaterialDynamicColors.E((DynamicScheme) obj);
        };
    }
}
