/*
 * Declares an empty subclass of ComparableObject with no fields or methods.
 */
package unnamed;

public class PlaceholderModel extends ComparableObject {
}
