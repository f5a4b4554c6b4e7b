/*
 * Concrete ComparableObject with no state or behavior of its own.
 */
package unnamed;

public final class EmptyBase extends ComparableObject {

    public EmptyBase() {

    }
}
