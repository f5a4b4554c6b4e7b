package unnamed;

public final class IntPair2 extends ComparableObject {
    public final int value;
    public final int index;

    /**
     * The long value is narrowed to int, so values outside the int range wrap.
     */
    public IntPair2(long value, int index) {
        this.value = (int) value;
        this.index = index;
    }
}
