/*
 * ByteStore over the inherited MappedBuffer: setByte and getByte index into buffer by absolute
 * position, and the constructor passes position and length through to MappedBuffer.
 */
package unnamed;

import org.apache.commons.lang3.NotImplementedException;

public final class RawByteBuffer extends MappedBuffer implements ByteStore {
    @Override
    public void setByte(int position, byte value) {
        buffer.put(position, value);
    }

    @Override
    public byte getByte(int position) {
        return buffer.get(position);
    }

    @Override
    public byte[] toByteArray() {
        throw new NotImplementedException(MappedBuffer.class + "::RawData");
    }

    public RawByteBuffer(int position, int length) {
        super(position, length);
    }
}
