/*
 * Function that maps a DynamicColor to a value under a fixed DynamicScheme, so the scheme need not
 * be passed on each call. The index chosen at construction picks DynamicColor.h for 0,
 * DynamicColor.m for 1 and DynamicColor.d otherwise. The input must be a DynamicColor or the cast
 * fails.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;

import java.util.function.Function;

public final class SchemeBoundDynamicColorFunction implements Function {
    public final int index;
    public final DynamicScheme scheme;

    public SchemeBoundDynamicColorFunction(int i, DynamicScheme dynamicScheme) {
        this.index = i;
        this.scheme = dynamicScheme;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.index;
        DynamicScheme dynamicScheme = this.scheme;
        DynamicColor dynamicColor = (DynamicColor) obj;
        switch (i) {
            case 0:
                return DynamicColor.h(dynamicColor, dynamicScheme);
            case 1:
                return DynamicColor.m(dynamicColor, dynamicScheme);
            default:
                return DynamicColor.d(dynamicColor, dynamicScheme);
        }
    }
}
