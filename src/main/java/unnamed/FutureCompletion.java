/*
 * Adapts two Kotlin coroutine future helpers to java.util.function.BiFunction, so either can be
 * used where a handler receives a result value and a Throwable.
 */
package unnamed;

import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.future.FutureKt;

public final class FutureCompletion implements BiFunction {
    public final int selector;
    public final Object target;

    public FutureCompletion(Object target, int selector ) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(Object param1Object, Object param2Object) {
        // Selector 0 treats target as a two-argument Kotlin function, and every other selector
        // treats it as a Job. In both cases the second argument is cast to Throwable, so it must
        // be a Throwable or null.
        return switch(selector){
            case 0 -> FutureKt.a((Function2) target, param1Object, (Throwable) param2Object);
            default -> FutureKt.b((Job) target, param1Object, (Throwable) param2Object);
        };

    }
}
