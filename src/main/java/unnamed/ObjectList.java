/*
 * Wraps an ArrayList of ComparableObject items with lookups by IsEqual, copying, conversions to
 * arrays, ElementList and JSON, and joining into text. Several methods read through getItem, the
 * checked accessor, so an index outside the list raises otArrayIndexOutOfBoundsException; copy,
 * iteration, toArray and ToJsonValue read the ArrayList directly.
 */
package unnamed;

import core.otFoundation.util.otArrayIndexOutOfBoundsException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

public class ObjectList extends ComparableObject implements Iterable, JsonConvertible
{
  public ArrayList items;

  
  public final boolean containsItem(ComparableObject item)
  {
    // Equality is decided by each stored item's IsEqual, with the stored item as receiver, and the
    // scan stops at the first match.
    for (int i = 0; i < items.size(); ++i)
      {
        ComparableObject existingItem = getItem(i);
        if (existingItem.IsEqual(item) == true)
          {
            return true;
          }
      }
    return false;
  }
  
  
  public final ObjectList copy()
  {
    // Returns null only when items has been set to null; otherwise the copy is a new list holding
    // the same item references.
    if (this.items == null)
      {
        return null;
      }

    ObjectList returnObject = new ObjectList();

    for (int i = 0; i < this.items.size(); i++)
      {
        returnObject.items.add(this.items.get(i));
      }
    return returnObject;
  }
  
  public final ElementList toNodeList()
  {
    ElementList returnValue = new ElementList();
    for (int i = 0; i < items.size(); ++i)
      {
        ComparableObject node = getItem(i);
        returnValue.add(node);
      }
    return returnValue;
  }

  /**
   * Returns the index of the first item whose IsEqual accepts item, or -1 when none does or the
   * list is empty.
   */
  public final int indexOfItem(OtString item)
  {
        for (int i = 0; i < items.size(); ++i)
          {
            ComparableObject existingItem = getItem(i);
            if (existingItem.IsEqual(item) == true)
              {
                return i;
              }
          }
        return -1;
  }

  
  public final OtString joinWithSeparator(char separator)
  {
    MutableText text = new MutableText(256);
    int count = items.size();
    for (int i = 0; i<count; i++)
      {
        // A separator is written only once the buffer has text, so leading items with empty text
        // add nothing: items "", "a", "b" with ',' give "a,b", while "a", "", "b" give "a,,b".
        if (text.buffer.length()>0)
          {
            text.appendChar(separator);
          }
        text.appendOTString(getItem(i).ToOTString());
      }
    return new OtString(text);
  }
  public final OtString joinWithSeparator(String separator)
  {
    MutableText text = new MutableText(256);
    int count = items.size();
    for (int i = 0; i<count; i++)
      {
        if (text.buffer.length()>0)
          {
            text.appendString(separator);
          }
        text.appendOTString(getItem(i).ToOTString());
      }
    return new OtString(text);
  }
  
  
  public ObjectList()
  {
    this.items = new ArrayList();
  }
  
  public ObjectList(ObjectArray array)
      {
    this((ComparableObject[])array.elements);
      }

  public ObjectList(ComparableObject[] objects)
  {
    this();
    for (int i = 0; i < objects.length; i++)
      {
        items.add(objects[i]);
      }
  }
  
  /**
   * The array is typed after the nearest class that every item shares with the first item; an
   * empty list gives a plain ComparableObject array.
   */
  public final ComparableObject [] toArray()
  {
    Class componentType = items.isEmpty() ? ComparableObject.class : ((ComparableObject)items.get(0)).getClass();
    // Example: with items of classes B and C that both extend A, the type starts as B, widens to A
    // at the C item, and an A array is returned; null items leave the type unchanged.
    for (int i = 1; i < items.size(); i++)
      {
        Object item = items.get(i);
        while (item != null && !componentType.isInstance(item))
          {
            componentType = componentType.getSuperclass();
          }
      }
    return (ComparableObject [])
    items.toArray(
        (ComparableObject [])Array.newInstance(
            componentType,
            items.size()));
  }
  

  
  public final ComparableObject getItem(long index)
  {
    int i = (int) index;
    if (i < 0 || i >= this.items.size())
      {
        throw new otArrayIndexOutOfBoundsException();
      }
    return (ComparableObject)this.items.get(i);
  }

  @Override
  public final Iterator iterator()
  {
    return this.items.iterator();
  }

  @Override
  public final JsonValueNode ToJsonValue()
  {
    JsonArrayList jsonArray = new JsonArrayList();
    int count = this.items.size();
    for (int i = 0; i < count; i++)
      {
        ComparableObject item = (ComparableObject)this.items.get(i);
        // Items that are not JsonConvertible are skipped, so the JSON array can be shorter than
        // the list.
        JsonConvertible json = ComparableObject.asType(item,JsonConvertible.class);
        if (json != null)
          {
            jsonArray.addValue(json.ToJsonValue());
          }
      }

    return jsonArray;
  }

  @Override
  public final OtString ToOTString()
  {
    return this.joinWithSeparator(", ");
  }
}
