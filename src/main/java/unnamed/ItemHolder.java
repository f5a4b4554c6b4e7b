/*
 * Plain holder for one mutable Callback reference, which stays null until assigned.
 */
package unnamed;

public final class ItemHolder
    extends ComparableObject {
  public Callback callback;
}
