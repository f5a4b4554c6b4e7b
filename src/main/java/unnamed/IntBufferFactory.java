/*
 * Copies a RangedIntArray into a new ByteBufferIntView of Length() four-byte slots, writing each
 * int in order with putInt.
 */
package unnamed;

public class IntBufferFactory {

    public static ByteBufferIntView toIntBuffer(RangedIntArray rangedIntArray) {
        int[] baseBuffer = rangedIntArray.toIntArray();
        int size = rangedIntArray.Length();
        ByteBufferIntView intBuffer = new ByteBufferIntView(size, /* int32 */ 4);

        for (int i = 0; i < size; ++i) {
            intBuffer.buffer.putInt(baseBuffer[i]);
        }

        return intBuffer;
    }
}
