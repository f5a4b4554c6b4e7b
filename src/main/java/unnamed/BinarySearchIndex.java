/*
 * Binary-searches an array of int-array keys, sorted by their leading value, and returns the first
 * match or an insertion point. It also turns plain ints into one-element keys for such arrays.
 */
package unnamed;

public class BinarySearchIndex extends ComparableObject {
    public final VerseOffsetIndex source;
    public final IntComparator pool;
    public final IntArrayComparator comparator;

    public BinarySearchIndex(VerseOffsetIndex source){
        this.pool = new IntComparator();
        this.comparator = new IntArrayComparator();
        this.source = source;
    }

    public BinarySearchIndex(){
        this(null);
    }

    /**
     * Wraps each int in its own one-element IntArray and keeps the input order, so the values 5
     * and 9 become the keys [5] and [9].
     */
    public static ObjectArray toSearchKeys(IntArray values) {
        int len= values.length;
        ObjectArray keys = new ObjectArray(RangedIntArray.class, len);
        for (int i=0;i<len;i++) {
            IntArray key = new IntArray(1);
            key.values[0] = values.values[i];
            keys.setElement(i, key);
        }
        return keys;
    }

    public final int findFirstMatch(int searchVal, ObjectArray ar) {
        IntArray searchKey = new IntArray(1);
        searchKey.values[0] = searchVal;
        IntArrayComparator comparator = this.comparator;
        int searchEnd = ar.length-1;
        int searchStart = 0;
        Object[] elements;
        int index;
        while(true) {
            elements = ar.elements;
            if(searchStart > searchEnd) {
                index = -(searchStart+1);
                break;
            }
            index = searchStart+searchEnd >> 1;
            int result = comparator.compareValues(elements[index], searchKey);
            if(result<0) {
                searchStart = index+1;
                continue;
            }
            if(result<=0) {
                break;
            }
            index--;
            searchEnd = index;
        }

        if(index<0) {
            // A miss is stored as -(insertionPoint+1), and ~index turns it back. For example,
            // searching 7 in [3],[5],[9] moves start to 2 and then end to 1, which leaves index at
            // -3 and returns 2.
            return ~index;
        }

        // step back to the first element whose leading value matches
        for (; index>0 && ((RangedIntArray)elements[(int)((long)(index-1))]).getIntAt(0)==searchVal; index--) {}

        // The binary search can stop on any one of several equal keys, so the backward scan moves
        // to the lowest of them. For example, searching 4 in [4],[4],[4] first hits index 1 and
        // then steps back to 0.
        return index;
    }

}
