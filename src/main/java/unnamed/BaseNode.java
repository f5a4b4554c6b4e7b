/*
 * Declares an empty subclass of ComparableObject that adds no members of its own.
 */
package unnamed;

public class BaseNode extends ComparableObject {
}
