/*
 * Holds a VerseRangeResolver and a count limit, and reports whether the resolver's section count
 * lies strictly between zero and that limit.
 */
package unnamed;

public class BoundedCursorHolder extends ComparableObject {
    public int maxCount;
    public VerseRangeResolver cursor;

    public BoundedCursorHolder() {
        this.maxCount = 0;
        this.cursor = null;
    }

    /**
     * Example: with maxCount 5, section counts 1 to 4 give true, while 0, 5 or a null cursor give
     * false. A maxCount of 0 makes the result always false.
     */
    public final boolean isWithinLimit() {
        VerseRangeResolver wrapper = this.cursor;
        int i = 0;
        if (wrapper != null) {
            i = wrapper.getSectionCount();
        }
        if (i <= 0 || i >= this.maxCount) {
            return false;
        }
        return true;
    }

    /**
     * Assigns nothing, so maxCount stays 0 and cursor stays null.
     */
    public BoundedCursorHolder(int i) {
    }
}
