/*
 * Listener extension for an int sequence with indexed reads, array export and a settable start/end
 * range.
 */
package unnamed;

public interface RangedIntArray extends Listener {
    int getIntAt(int ptr);
    int Length();
    int[] toIntArray();
    void setRange(int start, int end);
}
