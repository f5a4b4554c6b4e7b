/*
 * Adapts a DynamicScheme into one of two DynamicColor static helpers, passing the wrapped mapper
 * along. Kind 0 selects o, and every other kind selects j.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;

import java.util.function.Function;

public final class DynamicColorFunction implements Function {
    public final Function mapper;
    public final int kind;

    public DynamicColorFunction(int i, Function mapper) {
        this.kind = i;
        this.mapper = mapper;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        Function r = this.mapper;
        // The input must be a DynamicScheme; anything else throws ClassCastException before either
        // helper runs.
        DynamicScheme scheme = (DynamicScheme)obj;
        switch (i) {
            default:
                return DynamicColor.j(r, scheme);
            case 0:
                return DynamicColor.o(r, scheme);
        }
    }
}
