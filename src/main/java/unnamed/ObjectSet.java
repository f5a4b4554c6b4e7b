/*
 * Thin wrapper over a HashSet of arbitrary objects offering add, remove, contains, clear and
 * iteration; membership follows each object's equals and hashCode.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;

public final class ObjectSet extends ComparableObject implements Iterable
{
  public final HashSet set;

  public final void add(Object item)
  {
    this.set.add(item);
  }

  public final void Clear()
  {
    this.set.clear();
  }

  public final boolean contains(Object item)
  {
    return this.set.contains(item);
  }

  public final void remove(Object item)
  {
    this.set.remove(item);
  }

  @Override
  public final Iterator iterator()
  {
    return this.set.iterator();
  }

  public ObjectSet(Object... elements)
  {
    this.set = new HashSet();

    Object[] items = elements;
    int count = items.length;
    // Duplicate constructor arguments collapse into one entry.
    for (int j = 0; j < count; ++j)
      {
        Object e = items[j];
        this.set.add(e);
      }

  }

}
