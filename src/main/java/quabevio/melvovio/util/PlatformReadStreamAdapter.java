package quabevio.melvovio.util;

import java.io.IOException;
import java.io.InputStream;

import unnamed.SeekableFile;

// Adapts a SeekableFile to an InputStream, which can optionally read
//  multiple bytes at a time.
public class PlatformReadStreamAdapter extends InputStream {

    private SeekableFile _backingStream;

    public PlatformReadStreamAdapter(SeekableFile backingStream) {
        _backingStream = backingStream;
    }

    /**
     * Reads one byte into a one-byte buffer and returns it as 0 to 255, or -1 at end of stream.
     */
    @Override
    public int read() {
        byte[] buff = new byte[1];
        int count = fixup(_backingStream.Read(buff, 1));
        if (count != -1) {
            // Masking stops bytes 0x80 and above from turning negative, so they can't be mistaken
            // for end of stream.
            count = buff[0] & 0xFF;
        }

        return count;
    }

    @Override
    public int read(byte[] buff) {
        return fixup(_backingStream.Read(buff, buff.length));
    }

    @Override
    public int read(byte[] buff, int offset, int length) {
        return fixup(_backingStream.Read(buff, offset, length));
    }

    @Override
    public void close() {
        _backingStream.Close();
    }

    @Override
    public int available() {
        // Always reports one byte even at end of stream, so callers must not rely on this to
        // detect the end.
        return 1; // A byte can always be read
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void reset() throws IOException {
        // Mark is not supported, so reset always fails.
        throw new IOException(); // Not supported
    }

    @Override
    public void mark(int readlimit) {

    }

    @Override
    public long skip(long n) throws IOException {
        // Skipping is not supported; callers have to read past unwanted bytes.
        throw new IOException(); // Not supported
    }

    // A read of zero bytes is reported as end of stream
    private int fixup(int count) {
        // A zero count becomes -1, so a zero-length read request is also reported as end of
        // stream.
        if (count == 0) {
            count = -1;
        }

        return count;
    }
}
