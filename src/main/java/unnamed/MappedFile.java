/*
 * Exposes a region of a file as a ByteStore through a read-write memory map. The constructor maps
 * length bytes starting at offset, and reads and writes go straight to the mapped buffer, so any
 * change is a change to the file.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.commons.lang3.NotImplementedException;

public final class MappedFile extends ComparableObject implements ByteStore {
    public final MappedByteBuffer buffer;
    public final int length;

    /**
     * If opening or mapping fails an UncheckedIOException wrapping the cause is thrown.
     */
    public MappedFile(File file, int offset, int length) {
        this.length = length;
        MappedByteBuffer buf = null;
        try {
            // Mode "rw" creates the file when it is missing. A region that reaches past the end of
            // the file makes the READ_WRITE map grow the file to fit.
            RandomAccessFile f = new RandomAccessFile(file, "rw");
            buf = f.getChannel().map(
                    FileChannel.MapMode.READ_WRITE,
                    offset,
                    length
            );
            // The mapping stays valid after the channel and file are closed, so the buffer can
            // still be used after this line.
            f.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.buffer = buf;
    }

    @Override
    public final int Length() {
        return this.length;
    }

    @Override
    public final void setByte(int index, byte value) {
        // The index is relative to the mapped region, not the file: with offset 100, setByte(0, b)
        // writes file byte 100. Indexes outside 0 to length-1 throw IndexOutOfBoundsException.
        this.buffer.put(index, value);
    }

    @Override
    public final byte getByte(int index) {
        return this.buffer.get(index);
    }

    @Override
    public final byte[] toByteArray() {
        // A full-array copy is not supported; callers must read byte by byte through getByte.
        throw new NotImplementedException(MappedFile.class.getSimpleName() + "::RawData");
    }
}
