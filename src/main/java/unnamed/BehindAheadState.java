/*
 * Immutable pair of an int value and an index.
 */
package unnamed;

public final class BehindAheadState extends ComparableObject {
    public final int value;
    public final int index;

    public BehindAheadState(long value, int index) {
        // The long is narrowed to int, so values outside the int range wrap.
        this.value = (int) value;
        this.index = index;
    }
}
