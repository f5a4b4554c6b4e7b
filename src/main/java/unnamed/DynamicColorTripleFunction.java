/*
 * Adapts two static DynamicColor helpers to java.util.function.Function: apply casts its argument
 * to DynamicScheme and passes it, after the three stored functions, to q when kind is 0 or to p
 * otherwise, returning that call's result.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;

import java.util.function.Function;

public final class DynamicColorTripleFunction implements Function {

    public final int kind;
    public final Function firstFunction;
    public final Function secondFunction;
    public final Function thirdFunction;

    public DynamicColorTripleFunction(int kind, Function firstFunction, Function secondFunction, Function thirdFunction) {
        this.kind = kind;
        this.firstFunction = firstFunction;
        this.secondFunction = secondFunction;
        this.thirdFunction = thirdFunction;
    }

    @Override
    public final Object apply(Object scheme) {
        switch (kind) {
            case 0:
                return DynamicColor.q(firstFunction, secondFunction, thirdFunction, (DynamicScheme) scheme);
            // Every kind except 0 reaches p, including negative values.
            default:
                return DynamicColor.p(firstFunction, secondFunction, thirdFunction, (DynamicScheme) scheme);
        }
    }
}
