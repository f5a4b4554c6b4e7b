/*
 * Androidx Predicate that either joins two predicates with and or with or, or applies one
 * predicate only to instances of a given class. The behaviour is chosen by a mode fixed at
 * construction.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class PredicateMatcher implements Predicate {
    public final int mode;

    public final Predicate predicate;
    public final Object target;

    /**
     * This class-filter constructor always sets mode 2, and target holds the Class.
     */
    public PredicateMatcher(Class type, Predicate predicate) {
        this.mode = 2;
        this.target = type;
        this.predicate = predicate;
    }

    public PredicateMatcher(Predicate predicate, Predicate other, int mode) {
        this.mode = mode;
        this.predicate = predicate;
        this.target = other;
    }

    @Override
    public final boolean test(Object candidate) {
        return switch (this.mode) {
            case 0 -> this.predicate.and((Predicate) this.target).test(candidate);
            case 1 -> this.predicate.or((Predicate) this.target).test(candidate);
            // Any mode other than 0 or 1 treats target as a Class. With String.class, a non-String
            // candidate yields false without the predicate ever being called.
            default -> ((Class) this.target).isInstance(candidate) && this.predicate.test(((Class) this.target).cast(candidate));
        };
    }
}
