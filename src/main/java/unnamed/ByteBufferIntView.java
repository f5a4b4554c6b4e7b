/*
 * Exposes a MappedBuffer as an array of 32-bit ints, reading and writing the buffer at four bytes
 * per element.
 */
package unnamed;

import org.apache.commons.lang3.NotImplementedException;

public final class ByteBufferIntView extends MappedBuffer implements RangedIntArray {
    public ByteBufferIntView(int size, int alignment) {
        super(size, alignment);
    }

    @Override
    public final void setRange(int index, int value) {
        // Element index 3 lands at byte offset 12.
        this.buffer.putInt(index * 4, value);
    }

    @Override
    public final int getIntAt(int index) {
        return this.buffer.getInt(index * 4);
    }

    @Override
    public final int[] toIntArray() {
        throw new NotImplementedException(String.valueOf(MappedBuffer.class) + "::RawData");
    }
}
