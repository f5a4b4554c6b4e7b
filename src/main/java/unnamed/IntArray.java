/*
 * Fixed-length int array wrapper, created either empty or filled from an ObjectList2 of Integers.
 */
package unnamed;

import java.util.ArrayList;

public final class IntArray
    extends ComparableObject
    implements RangedIntArray
{
    public final int length;
    public final int[] values;

    public IntArray(int length)
    {
        this.length = length;
        this.values = new int[length];
    }

    public IntArray(ObjectList2 list)
    {
        this(list.items.size());

        ArrayList items = list.items;
        for(int i = 0, size = items.size(); i < size; ++i)
        {
            // Each element is unboxed from Integer, so a null entry throws NullPointerException
            // and any other type ClassCastException.
            this.values[i] = (Integer) list.get(i);
        }
    }

    @Override
    public final void setRange(int i, int value)
    {
        this.values[i] = value;
    }

    @Override
    public final int Length()
    {
        return this.length;
    }

    @Override
    public final int getIntAt(int i)
    {
        return this.values[i];
    }

    @Override
    public final int[] toIntArray()
    {
        // Returns the backing array itself, so writes to it show up in getIntAt.
        return this.values;
    }
}
