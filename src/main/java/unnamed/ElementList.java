/*
 * Growable list of ComparableObject items kept in the inherited items ArrayList, with
 * null-skipping adds, duplicate checks by value or by identity, index-based insert and remove, and
 * sorting through ValueComparator.
 */
package unnamed;

import core.otFoundation.exception.otArgumentException;

import java.util.ArrayList;
import java.util.Collections;

public class ElementList extends ObjectList
{
  /**
   * Only the initial ArrayList capacity; the list still grows past it.
   */
  public final int capacity;

  public ElementList()
  {
    capacity = 5;
    items = new ArrayList(capacity);
  }

  public ElementList(int capacity)
  {
    this.capacity = capacity;
    items = new ArrayList(this.capacity);
  }

  public final void add(ComparableObject item)
  {
    if (item != null)
    {
      items.add(item);
    }
  }

  public final void addAllList(ObjectList other)
  {
    int startingIndex = items.size();

    if (startingIndex > items.size())
    {
      throw new otArgumentException("startingIndex", "was greater than the length of the array");
    }
    else
    {
      if (other != null)
      {
        items.addAll(startingIndex, other.items);
      }

    }
  }

  /**
   * Compares with IsEqual, so a value-equal item blocks the add; addUnique below compares
   * references only, so an equal but distinct object is still added.
   */
  public final void addIfAbsent(ComparableObject item)
  {
    if (item != null)
    {
      for(int i = 0; i < items.size(); ++i)
      {
        if (getItem(i).IsEqual(item))
        {
          return;
        }
      }

      add(item);
    }
  }

  public final void addUnique(ComparableObject item)
  {
    for(int i = 0; i < items.size(); ++i)
    {
      if (getItem(i) == item)
      {
        return;
      }
    }

    add(item);
  }

  public final void Clear()
  {
    items.clear();
  }

  public final void insertAt(ComparableObject item, long index)
  {
    // The long index is narrowed to int; a position outside 0..size throws
    // IndexOutOfBoundsException from ArrayList, unlike removeAt, which ignores bad positions.
    int position = (int)index;

    if (item != null)
    {
      items.add(position, item);
    }

  }

  public final void removeAllOf(ComparableObject item)
  {
    // ArrayList.remove(Object) drops one equals match per call, so the empty loop repeats until no
    // match is left.
    while(items.remove(item))
    {
    }

  }

  public final void removeAt(long index)
  {
    int position = (int)index;

    if (position > -1 && position < items.size())
    {
      items.remove(position);
    }

  }

  public final void sortBy(ObjectComparator comparator)
  {
    ValueComparator valueComparator = new ValueComparator(0);
    // The comparator is stored through a cast to ComparableObject, so it must also be a
    // ComparableObject or a ClassCastException follows.
    valueComparator.comparator = (ComparableObject) comparator;

    Collections.sort(items, valueComparator);
  }

  public final void sortByDefault()
  {
    Collections.sort(items, ValueComparator.DEFAULT);
  }
}
