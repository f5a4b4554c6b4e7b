/*
 * Sorts a range of an int array or an Object array in place with a caller-supplied comparator,
 * using the same three-way quicksort in both methods. Ranges shorter than seven elements use
 * insertion sort. Longer ranges pick a pivot through the median-of-three helpers, partition around
 * it, move the pivot-equal elements into the middle, and recurse only on the strictly smaller and
 * strictly larger parts.
 */
package unnamed;

import core.otFoundation.math.otMath;

public class Sorter
{
    /**
     * Sorts array[offset1 .. offset1+length-1] ascending by the sign of comparator.combine and
     * leaves elements outside that range untouched. A length of 0 or 1 changes nothing, because
     * the insertion loops make no swaps.
     */
    public static void introSortInts(int[] array, int offset1, int length, IntBinaryOperation comparator)
    {
        if (length >= 7)
        {
            // pivot: median of three, or pseudo-median of nine for large ranges
            int m = offset1 + (length >> 1);
            // A range of exactly seven uses the middle element as pivot; from eight upward, the
            // first, middle and last elements are compared.
            if (length > 7)
            {
                int l = offset1;
                int n = offset1 + length - 1;
                if (length > 40)
                {
                    // For a range of 48, s is 6, so samples are offset1, +6, +12; m-6, m, m+6; and
                    // n-12, n-6, n. The median of those three medians becomes the pivot index.
                    int s = length/8;
                    l = medianOfThreeInts(array, l, l + s, l + 2*s, comparator);
                    m = medianOfThreeInts(array, m - s,  m, m + s, comparator);
                    n = medianOfThreeInts(array, n - 2*s, n - s, n, comparator);
                }
                m = medianOfThreeInts(array, l, m, n, comparator);
            }
            // The pivot value is copied out because partition swaps move array[m].
            int v = array[m];
            // three-way partition: elements equal to the pivot are parked at both ends
            int a = offset1;
            int b = a;
            int c = offset1 + length - 1;
            int d = c;
            int comp;
            while (true)
            {   while (b <= c && ((comp = comparator.combine(array[b], v)) <= 0))
                {
                    if (comp == 0)
                    {
                        int swap = array[a];
                        array[a] = array[b];
                        array[b] = swap;
                        a++;
                    }
                    b++;
                }

                while (c >= b && ((comp = comparator.combine(array[c], v)) >= 0))
                {
                    if (comp == 0)
                    {
                        int swap = array[c];
                        array[c] = array[d];
                        array[d] = swap;
                        d--;
                    }
                    c--;
                }
                if (b > c) break;
                // Here array[b] is greater and array[c] is less than the pivot, so one swap puts
                // both on the correct side.
                int swap = array[b];
                array[b]= array[c];
                array[c]= swap;
                b++;
                c--;
            }
            // move the parked equal elements into the middle
            int s;
            // Example: offset1 0, a 2, b 5 means two equal elements sit before three smaller ones.
            // s = min(2, 3) = 2, so slots 0-1 are exchanged with slots 3-4. The smaller values end
            // up in 0-2 and the equal values in 3-4, beside the boundary. Swapping only the
            // shorter block suffices because order within each block does not matter.
            int s1 = a - offset1;
            s = otMath.min(s1, b - a );
            int l = b-s;
            for (int i = 0, p = offset1, q = l; i < s; i++, p++, q++)
            {
                int swap = array[p];
                array[p] = array[q];
                array[q] = swap;
            }
            // The same exchange on the right, between d - c larger elements and offset1+length-1-d
            // equal ones.
            s1 = d - c;
            s = otMath.min( s1, offset1 + length - d - 1);
            l = offset1+length  -s;
            for (int i = 0, p = b, q = l; i < s; i++, p++, q++)
            {
                int swap = array[p];
                array[p] = array[q];
                array[q] = swap;
            }
            // The smaller values now fill the first b - a slots and the larger values the last d -
            // c slots. Blocks of 0 or 1 need no more sorting, and pivot-equal elements are already
            // final.
            if ((s1 = b - a) > 1)
            introSortInts(array, offset1, s1, comparator);
            if ((s = d-c) > 1)
            introSortInts(array, offset1 + length - s, s, comparator);
            return;
        }
        // insertion sort for small ranges
        for (int i = offset1; i < offset1 + length; i++)
        for (int j = i; j > offset1 && (comparator.combine(array[j - 1], array[j])) > 0; j--)
        {
            // An element moves left only while its neighbour compares strictly greater, so equal
            // elements keep their relative order.
            int swap = array[j];
            array[j] = array[j - 1];
            array[j - 1] = swap;
        }
    }

    /**
     * Object counterpart of introSortInts, with the same thresholds, pivot choice, partition and
     * recursion, sorting array[offset .. offset+length-1] by compareValues.
     */
    public static void introSortObjects(Object[] array, int offset, int length, ObjectComparator comparator)
    {
        if (length >= 7)
        {
            // pivot: median of three, or pseudo-median of nine for large ranges
            int m = offset + (length >> 1);
            if (length > 7)
            {
                int l = offset;
                int n = offset + length - 1;
                if (length > 40)
                {
                    int s = length/8;
                    l = medianOfThreeObjects(array, l, l + s, l + 2*s, comparator);
                    m = medianOfThreeObjects(array, m - s,  m, m + s, comparator);
                    n = medianOfThreeObjects(array, n - 2*s, n - s, n, comparator);
                }
                m = medianOfThreeObjects(array, l, m, n, comparator);
            }
            // v keeps the pivot reference, so later swaps of that slot do not change what is
            // compared against.
            Object v = array[m];
            // three-way partition: elements equal to the pivot are parked at both ends
            int a = offset;
            int b = a;
            int c = offset + length - 1;
            int d = c;
            int comp;
            while (true)
            {   while (b <= c && ((comp = comparator.compareValues(array[b], v)) <= 0))
                {
                    if (comp == 0)
                    {
                        Object swap = array[a];
                        array[a] = array[b];
                        array[b] = swap;
                        a++;
                    }
                    b++;
                }

                while (c >= b && ((comp = comparator.compareValues(array[c], v)) >= 0))
                {
                    if (comp == 0)
                    {
                        Object swap = array[c];
                        array[c] = array[d];
                        array[d] = swap;
                        d--;
                    }
                    c--;
                }
                if (b > c)
                {
                    break;
                }
                Object swap = array[b];
                array[b]= array[c];
                array[c]= swap;
                b++;
                c--;
            }
            // move the parked equal elements into the middle
            int s = otMath.min(a - offset, b - a );
            int l_ = b-s;
            for (int i = 0, p = offset, q = l_; i < s; i++, p++, q++)
            {
                Object swap = array[p];
                array[p] = array[q];
                array[q] = swap;
            }
            s = otMath.min( d - c, offset + length - d - 1);
            l_ = offset+length  -s;
            for (int i = 0, p = b, q = l_; i < s; i++, p++, q++)
            {
                Object swap = array[p];
                array[p] = array[q];
                array[q] = swap;
            }
            // If every element compares equal to v, both blocks are empty and the call ends after
            // one pass.
            if ((s = b - a) > 1)
            {
                introSortObjects(array, offset, s, comparator);
            }
            if ((s = d-c) > 1)
            {
                introSortObjects(array, offset + length - s, s, comparator);
            }
            return;
        }
        // insertion sort for small ranges
        for (int i = offset; i < offset + length; i++)
        for (int j = i; j > offset && (comparator.compareValues(array[j - 1], array[j])) > 0; j--)
        {
            Object swap = array[j];
            array[j] = array[j - 1];
            array[j - 1] = swap;
        }
    }

    /**
     * Returns whichever index, x, y or z, holds the value lying between the other two. Example
     * with values 5, 9, 7: y is the largest, and x < z with y > z selects z, the 7. Ties resolve
     * to y first.
     */
    public static int medianOfThreeInts(int[] a, int x, int y, int z, IntBinaryOperation c)
    {
        int cyx = c.combine(a[x], a[y]);
        int czy = c.combine(a[y], a[z]);
        if ((cyx <= 0 && czy <= 0) || (cyx >= 0 && czy >= 0)) return y;
        int czx = c.combine(a[x], a[z]);
        if ((czx <= 0 && czy >= 0) || (czx >= 0 && czy <= 0)) return z;
        return x;
    }

    /**
     * Same selection as medianOfThreeInts, using compareValues on the referenced objects.
     */
    public static int medianOfThreeObjects(Object[] a, int x, int y, int z, ObjectComparator c)
    {
        int cyx = c.compareValues(a[x], a[y]);
        int czy = c.compareValues(a[y], a[z]);
        if ((cyx <= 0 && czy <= 0) || (cyx >= 0 && czy >= 0)) return y;
        int czx = c.compareValues(a[x], a[z]);
        if ((czx <= 0 && czy >= 0) || (czx >= 0 && czy <= 0)) return z;
        return x;
    }
}
