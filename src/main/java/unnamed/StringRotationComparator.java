/*
 * Orders entries of a DailyReadingNode by their strings, after rotating each string so that it
 * starts at its first pivot character. combine reads both strings by index, rotates them, and
 * compares them char by char; compareValues unboxes Integer indexes and delegates to combine. A
 * string with no pivot character is compared unchanged. Both source and pivotChars must be set
 * before any comparison, or the calls throw NullPointerException.
 */
package unnamed;

public final class StringRotationComparator extends ComparableObject implements ObjectComparator, IntBinaryOperation {
    public DailyReadingNode source;
    public String pivotChars;

    /**
     * Example: with pivotChars "-", "ab-cd" finds '-' at index 2. It then copies indexes 2 to 4
     * ("-cd") followed by indexes 0 to 1 ("ab"), giving "-cdab". An empty string is returned
     * unchanged.
     */
    public final String rotateStringAtChars(String string) {
        boolean shouldSwap = false;
        int swapIndex = 0;
        int strCount = string.length();
        int count2 = this.pivotChars.length();
        // The outer loop stops at the first position whose char appears anywhere in pivotChars, so
        // the earliest match in the string wins, not the first pivot listed.
        for (int i = 0; !shouldSwap && i < strCount; i++) {
            for (int j = 0; j < count2; j++) {
                if (string.charAt(i) == this.pivotChars.charAt(j)) {
                    shouldSwap = true;
                    swapIndex = i;
                    break;
                }
            }
        }
        if (!shouldSwap) {
            return string;
        }
        char[] pString = new char[strCount];
        int v = 0;
        for (int i = swapIndex; i < strCount; i++) {
            pString[v] = string.charAt(i);
            v++;
        }
        for (int i = 0; i < swapIndex; i++) {
            pString[v] = string.charAt(i);
            v++;
        }
        return new OtString(pString, strCount).value;
    }

    /**
     * Both arguments are cast to Integer and unboxed, so a null or non-Integer argument throws.
     */
    @Override
    public final int compareValues(Object arg0, Object arg1) {
        return combine(((Integer) arg0), ((Integer) arg1));
    }

    @Override
    public final int combine(int arg0, int arg1) {
        Boolean isDone = false;
        int result = 0;
        String lhs = this.source.readString(arg0);
        lhs = rotateStringAtChars(lhs);
        int lhsSize = lhs.length();
        String rhs = this.source.readString(arg1);
        rhs = rotateStringAtChars(rhs);
        int rhsSize = rhs.length();
        int itemIndex = 0;
        while (!isDone) {
            isDone = true;
            // A string that is a prefix of the other sorts first. For "ab" against "abc", index 2
            // uses up lhs and the result is -1.
            if (lhsSize == itemIndex && rhsSize == itemIndex) {
                result = 0;
            } else if (lhsSize == itemIndex) {
                result = -1;
            } else if (rhsSize == itemIndex) {
                result = 1;
            } else {
                char xChar = lhs.charAt(itemIndex);
                char yChar = rhs.charAt(itemIndex);
                // Chars are compared by raw UTF-16 value with no locale or case folding, so 'Z'
                // (90) sorts before 'a' (97).
                if (xChar < yChar) {
                    result = -1;
                } else if (xChar != yChar) {
                    result = 1;
                } else {
                    isDone = false;
                    itemIndex++;
                }
            }
        }
        return result;
    }
}
