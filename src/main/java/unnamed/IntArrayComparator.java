package unnamed;

/**
 * Compares the last elements of two int array prefixes of the given lengths.
 */
public class IntArrayComparator extends LexicographicIntArrayComparator {
   @Override
   public final int compareArrays(int firstLength, int secondLength, int[] first, int[] second) {
      // Lengths must be at least 1 and within each array, otherwise indexing throws.
      int left = first[firstLength - 1];
      int right = second[secondLength - 1];
      byte result;
      // Returns -1, 1 or 0, for example 3 against 7 gives -1.
      if(left < right) {
         result = -1;
      } else if(left > right) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }
}
