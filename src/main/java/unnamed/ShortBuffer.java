/*
 * Holds a 200-entry short array with every entry zero and an initialValue of 1.
 */
package unnamed;

public class ShortBuffer extends ComparableObject {
    public final short initialValue;
    public final short[] values;

    public ShortBuffer() {
        this.initialValue = (short) 1;
        this.values = new short[200];
        for (int idx = 0; idx < 200; idx++) {
            this.values[idx] = 0;
        }
    }
}
