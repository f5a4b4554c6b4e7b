/*
 * Walks an array one element at a time for the Iterator interface. kind chooses the array type: 0
 * and 1 both read an Object[], and any other value reads a long[] whose elements are boxed to
 * Long. position holds the last index returned and starts at -1.
 */
package unnamed;

import java.util.Iterator;

public final class ArrayIterator implements Iterator
{
    public final int kind;

    public int position;

    public final Object elements;

    public ArrayIterator(Object elements, int kind)
    {
        this.kind = kind;
        position = -1;
        this.elements = elements;
    }

    @Override
    public final boolean hasNext()
    {
        switch (kind)
        {
            case 0:
                return position + 1 < ((Object[])elements).length;
            case 1:
                return position + 1 < ((Object[])elements).length;
        }
        return position + 1 < ((long[])elements).length;
    }

    @Override
    public final Object next()
    {
        switch (kind)
        {
            case 0:
                // next does not check hasNext first, so a call past the end throws
                // ArrayIndexOutOfBoundsException.
                return ((Object[])elements)[++position];
            case 1:
                return ((Object[])elements)[++position];
        }
        return ((long[])elements)[++position];
    }
}
