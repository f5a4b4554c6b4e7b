/*
 * Orders two RangedIntArray values element by element. compareValues takes each array and its
 * Length, and compareArrays walks both up to those lengths.
 */
package unnamed;

/**
 * Compares int arrays lexicographically; on an equal prefix the shorter one sorts first.
 */
public class LexicographicIntArrayComparator extends ComparableObject implements ObjectComparator {
    @Override
    public final int compareValues(Object lhsObj, Object rhsObj) {
        RangedIntArray lhs = (RangedIntArray) lhsObj;
        RangedIntArray rhs = (RangedIntArray) rhsObj;
        int[] lhsItems = lhs.toIntArray();
        int lhsLength = lhs.Length();
        int[] rhsItems = rhs.toIntArray();
        return compareArrays( lhsLength,
                rhs.Length(),
                lhsItems,
                rhsItems);
    }

    //compare function
    public int compareArrays( int lhsLength, int rhsLength, int[] lhs, int[] rhs ) {
        // A null array sorts after a non-null one: a null left gives 1, and a null right gives -1.
        if( lhs == null && rhs == null ) {
            return 0;
        }

        if( lhs == null ) {
            return 1;
        }

        if( rhs == null ) {
            return -1;
        }

        int index = 0;
        // The loop ends only when index reaches both lengths, which must not exceed the array
        // sizes. For example, {4,5} and {4,5,1} match up to index 2, where the left is exhausted,
        // so the result is -1.
        while( lhsLength != index || rhsLength != index ) {
            if( lhsLength == index ) {
                return -1;
            }

            if( rhsLength == index ) {
                return 1;
            }

            int lItem = lhs[index];
            int rItem = rhs[index];

            if( lItem != rItem ) {
                if( lItem < rItem ) {
                    return -1;
                } else {
                    return 1;
                }
            }

            index = index + 1;
        }

        return 0;
    }
}
