/*
 * Adapts a Kotlin Function1 returning Boolean to a java.util.function.Predicate, so Kotlin lambdas
 * can be passed where a Java predicate is expected.
 */
package unnamed;

import quabevio.melvovio.fragments.library.data.SubscriptionSlotPromptsGson;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class FunctionPredicate implements Predicate {
    public final int mode;
    public final Function1 function;

    public FunctionPredicate(Function1 function, int mode) {
        this.mode = mode;
        this.function = function;
    }

    @Override
    public final boolean test(Object value) {
        int mode = this.mode;
        Function1 function = this.function;
        // Every branch does the same thing, so mode never changes the result. A null result fails
        // when it is unboxed to boolean, and a non-Boolean result fails the cast.
        switch (mode) {
            case 0:
                return (Boolean) function.invoke(value);
            case 1:
                return (Boolean) function.invoke(value);
            default:
                return (Boolean) function.invoke(value);
        }
    }
}
