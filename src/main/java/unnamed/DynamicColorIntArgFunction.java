/*
 * Function from a DynamicScheme to the result of one of three static DynamicColor helpers, each
 * called with the stored int argument and the scheme.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;

import java.util.function.Function;

public final class DynamicColorIntArgFunction implements Function {
    public final int mode;
    public final int argument;

    public DynamicColorIntArgFunction(int argument, int mode) {
        this.mode = mode;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        int i2 = this.argument;
        DynamicScheme dynamicScheme = (DynamicScheme) obj;
        // Modes 0 and 1 pick their own helpers, and every other mode, including negatives, reaches
        // the default one. The argument is passed through unchanged, and a non-DynamicScheme input
        // fails on the cast before any helper runs.
        switch (i) {
            case 0:
                return DynamicColor.b(i2, dynamicScheme);
            case 1:
                return DynamicColor.a(i2, dynamicScheme);
            default:
                return DynamicColor.l(i2, dynamicScheme);
        }
    }
}
