package androidx.core.util;

import android.annotation.SuppressLint;

import java.util.Objects;

/**
 * Represents a predicate (boolean-valued function) of one argument.
 *
 * @param <T> the type of the input to the predicate
 */
@SuppressLint("UnknownNullness")
public interface Predicate<T> {

    /**
     * Evaluates this predicate on the given argument.
     *
     * @param t the input argument to evaluate
     * @return {@code true} if the input argument matches the predicate, otherwise {@code false}
     */
    boolean test(T t);

    /**
     * Returns a predicate that represents the logical negation of this predicate.
     *
     * @return a predicate that represents the logical negation of this predicate
     */
    @SuppressLint("MissingNullability")
    default Predicate<T> negate() {
        // The negated predicate calls this predicate's test on every evaluation, so later
        // behaviour of this predicate carries through.
        return t -> !test(t);
    }

    /**
     * Returns a predicate that represents the logical AND of this predicate and the {@code other}.
     * When evaluating the composed predicate, if this predicate is {@code false} then
     * {@code other} is not evaluated.
     *
     * @param other a predicate that will be AND-ed with this predicate
     * @return a composed predicate that represents the short-circuiting logical
     * AND of this predicate and the {@code other} predicate
     * @throws NullPointerException if {@code other} is null
     */
    @SuppressLint("MissingNullability")
    default Predicate<T> and(@SuppressLint("MissingNullability") Predicate<? super T> other) {
        // Checked when composing, so a null other fails here and not on the first test call.
        Objects.requireNonNull(other);
        // && means other is only evaluated when this predicate returns true.
        return (t) -> test(t) && other.test(t);
    }

    /**
     * Returns a predicate that represents the logical OR of this predicate and the {@code other}.
     * When evaluating the composed predicate, if this predicate is {@code true} then
     * {@code other} is not evaluated.
     *
     * @param other a predicate that will be OR-ed with this predicate
     * @return a composed predicate that represents the short-circuiting logical
     * OR of this predicate and the {@code other} predicate
     * @throws NullPointerException if {@code other} is null
     */
    @SuppressLint("MissingNullability")
    default Predicate<T> or(@SuppressLint("MissingNullability") Predicate<? super T> other) {
        Objects.requireNonNull(other);
        // || means other is only evaluated when this predicate returns false.
        return (t) -> test(t) || other.test(t);
    }

    /**
     * Returns a predicate that tests if two arguments are equal according to
     * {@link Objects#equals(Object, Object)}.
     *
     * @param targetRef the object reference with which to compare for equality,
     *                  which may be {@code null}
     * @param <T>       the type of arguments to the predicate
     * @return a predicate that tests if two arguments are equal according to
     * {@link Objects#equals(Object, Object)}
     */
    @SuppressLint("MissingNullability")
    static <T> Predicate<T> isEqual(@SuppressLint("MissingNullability") Object targetRef) {
        // A null target can't be dereferenced, so it gets an isNull check. Any other target uses
        // its own equals, so that target's equals decides the match, not the argument's.
        return null == targetRef
                ? Objects::isNull
                : object -> targetRef.equals(object);
    }

    /**
     * Returns a predicate that is the negation of the supplied predicate.
     * This is accomplished by returning result of the {@link Predicate#negate()}.
     *
     * @param predicate predicate to negate
     * @param <T>       the type of arguments to the specified predicate
     * @return a predicate that negates the results of the supplied
     * predicate
     * @throws NullPointerException if predicate is null
     * @see Predicate#negate()
     */
    @SuppressLint("MissingNullability")
    static <T> Predicate<T> not(@SuppressLint("MissingNullability")
            Predicate<? super T> predicate) {
        // Checked here so that a null argument throws at once, rather than later when the result
        // is tested.
        Objects.requireNonNull(predicate);
        // The cast is needed because negate() on a Predicate<? super T> returns that wildcard
        // type. It works because a predicate that accepts any supertype of T also accepts every T.
        return (Predicate<T>) predicate.negate();
    }
}
