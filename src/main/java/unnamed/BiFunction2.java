/*
 * Untyped two-argument function; implementers cast inputs and result themselves.
 */
package unnamed;

public interface BiFunction2 {
    Object invoke(Object obj1, Object obj2);
}
