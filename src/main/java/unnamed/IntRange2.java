/*
 * Mutable integer span given by a start and a length, with the end derived as their sum.
 */
package unnamed;

public class IntRange2 extends ComparableObject {
    public int length;
    public int start;
    /**
     * The default is an empty span at -1, so getEndOffset also returns -1.
     */
    public IntRange2() {
        this.start = -1;
        this.length = 0;
    }
    public IntRange2(int start, int length) {
        this.start = start;
        this.length = length;
    }
    public final int getEndOffset() {
        return this.start + this.length;
    }
    public final int getStart() {
        return this.start;
    }
}
