/*
 * A Function that maps a DynamicScheme to one Material dynamic color picked by a fixed selector,
 * so one class can stand in for many color getters.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class SchemeColorMapper implements Function {
    /**
     * Selectors 0 to 28 each call a different MaterialDynamicColors method. Any other value,
     * including a negative one, calls m1.
     */
    public final int selector;

    public SchemeColorMapper(final int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(final Object o) {
        final int selector = this.selector;
        // The input must be a DynamicScheme, or the cast throws ClassCastException before any
        // selector is checked.
        final DynamicScheme dynamicScheme = (DynamicScheme)o;
        switch (selector) {
            // default is written first, but the numbered cases are still matched before it.
            default: {
                return MaterialDynamicColors.m1(dynamicScheme);
            }
            case 28: {
                return MaterialDynamicColors.j(dynamicScheme);
            }
            case 27: {
                return MaterialDynamicColors.o1(dynamicScheme);
            }
            case 26: {
                return MaterialDynamicColors.E0(dynamicScheme);
            }
            case 25: {
                return MaterialDynamicColors.N(dynamicScheme);
            }
            case 24: {
                return MaterialDynamicColors.P0(dynamicScheme);
            }
            case 23: {
                return MaterialDynamicColors.H(dynamicScheme);
            }
            case 22: {
                return MaterialDynamicColors.D(dynamicScheme);
            }
            case 21: {
                return MaterialDynamicColors.t0(dynamicScheme);
            }
            case 20: {
                return MaterialDynamicColors.D0(dynamicScheme);
            }
            case 19: {
                return MaterialDynamicColors.y0(dynamicScheme);
            }
            case 18: {
                return MaterialDynamicColors.W(dynamicScheme);
            }
            case 17: {
                return MaterialDynamicColors.y1(dynamicScheme);
            }
            case 16: {
                return MaterialDynamicColors.c0(dynamicScheme);
            }
            case 15: {
                return MaterialDynamicColors.X(dynamicScheme);
            }
            case 14: {
                return MaterialDynamicColors.U(dynamicScheme);
            }
            case 13: {
                return MaterialDynamicColors.Z(dynamicScheme);
            }
            case 12: {
                return MaterialDynamicColors.t(dynamicScheme);
            }
            case 11: {
                return MaterialDynamicColors.s0(dynamicScheme);
            }
            case 10: {
                return MaterialDynamicColors.S(dynamicScheme);
            }
            case 9: {
                return MaterialDynamicColors.W1(dynamicScheme);
            }
            case 8: {
                return MaterialDynamicColors.K0(dynamicScheme);
            }
            case 7: {
                return MaterialDynamicColors.e0(dynamicScheme);
            }
            case 6: {
                return MaterialDynamicColors.h0(dynamicScheme);
            }
            case 5: {
                return MaterialDynamicColors.a0(dynamicScheme);
            }
            case 4: {
                return MaterialDynamicColors.Q0(dynamicScheme);
            }
            case 3: {
                return MaterialDynamicColors.C0(dynamicScheme);
            }
            case 2: {
                return MaterialDynamicColors.s1(dynamicScheme);
            }
            case 1: {
                return MaterialDynamicColors.u(dynamicScheme);
            }
            case 0: {
                return MaterialDynamicColors.O1(dynamicScheme);
            }
        }
    }
}
