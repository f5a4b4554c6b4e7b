/*
 * Declares a ComparableObject subclass that adds no fields or behaviour.
 */
package unnamed;

public final class EmptyState extends ComparableObject {
}
