/*
 * Immutable long range compared by value on both bounds; the default range has start 0 and end -1.
 */
package unnamed;

public class LongRange extends ComparableObject {
    public final long start;
    public final long end;

    public LongRange() {
        this.start = 0L;
        this.end = -1L;
    }

    /**
     * The end comes first and the start second: LongRange(10, 2) has start 2 and end 10.
     */
    public LongRange(long end, long start) {
        this.start = start;
        this.end = end;
    }

    @Override // unnamed.ComparableObject
    public final boolean IsEqual(ComparableObject comparableObject) {
        LongRange longRange = ComparableObject.asType(comparableObject, LongRange.class);
        return longRange != null && longRange.end == this.end && longRange.start == this.start;
    }
}
