/*
 * Declares indexed byte reads and writes, a length and conversion to a byte array.
 */
package unnamed;

public interface ByteStore extends Listener {
    byte getByte(int i);
    void setByte(int i, byte b);
    int Length();
    byte[] toByteArray();
}
