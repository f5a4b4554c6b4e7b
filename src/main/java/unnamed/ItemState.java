/*
 * Plain mutable holder pairing a count with a PropertyBag target.
 */
package unnamed;

public final class ItemState extends ComparableObject {
    public int count;
    public PropertyBag target;
}
