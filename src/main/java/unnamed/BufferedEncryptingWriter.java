/*
 * Buffers plain bytes, pads each batch with zeros to a multiple of 1024, encrypts it with
 * AesCrypto and passes the encrypted bytes to a wrapped AbstractFile. OpenWriteOnly opens the sink
 * and writes an unencrypted header first. Write fills the buffer and calls flushBlock whenever
 * more input arrives than fits. Close flushes what remains and, if that flush added padding,
 * writes the header again so it carries the padding count. The writingHeader flag switches Write
 * into a pass-through mode so header bytes reach the sink unencrypted.
 */
package unnamed;

import core.otFoundation.crypto.AesCrypto;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

public final class BufferedEncryptingWriter extends DisposableBase implements WritableStream
{
    public AesCrypto crypto;
    public AbstractFile sink;
    public ByteStore2 buffer;
    public boolean dirty;
    public boolean writingHeader;
    /**
     * Counts the zero bytes appended by the last flushBlock that padded. It is only reset when
     * padding is needed, so a flush of an exact multiple of 1024 keeps the earlier count.
     */
    public int paddingBytes;
    public final int blockSize;
    
    @Override
    public final int Write(final byte[] array, final int n) {
        return this.Write(array, n, 0);
    }
    
    @Override
    public final int Write(final byte[] array, int i, final int n) {
        // In header mode the bytes skip the buffer and the cipher and go straight to the sink.
        if (this.writingHeader) {
            return this.sink.Write(array, i, 0);
        }
        if (this.buffer == null) {
            this.buffer = new ByteStore2(1024, 1024);
        }
        int written = 0;
        while (i > 0) {
            if (this.buffer.length < this.buffer.capacity) {
                int count = this.buffer.capacity - this.buffer.length;
                if (i <= count) {
                    count = i;
                }
                this.buffer.appendBytes(array, written, count);
                written += count;
                i -= count;
                this.dirty = true;
            }
            // A flush happens only while input remains, so the last partial chunk stays buffered
            // until a later Write or Close.
            if (i > 0 && this.buffer.length > 0) {
                this.flushBlock();
            }
        }
        return written;
    }
    
    public BufferedEncryptingWriter(final AbstractFile sink, final ByteStore2 byteStore2, final int blockSize) {
        this.sink = sink;
        this.paddingBytes = 0;
        this.buffer = null;
        this.dirty = false;
        this.writingHeader = false;
        this.blockSize = blockSize;
        // The buffer is not created here; the first Write allocates it.
        this.crypto = new AesCrypto(byteStore2, false);
    }
    
    public final void flushBlock() {
        // pad the buffer with zeros up to a whole 1024-byte block
        if (this.buffer.length % 1024 != 0) {
            for (this.paddingBytes = 0; this.buffer.length % 1024 != 0 && this.buffer.length < this.buffer.capacity; ++this.paddingBytes) {
                this.buffer.append((byte)0);
            }
        }
        // The whole buffer, padding included, is encrypted in one call. A null result aborts with
        // otException and leaves the buffer contents in place.
        final ByteStore2 encryptData = this.crypto.encryptData(this.buffer);
        if (encryptData == null) {
            throw new otException("Error encrypting file!");
        }
        this.sink.Write(encryptData.bytes, encryptData.length);
        // Setting length to zero reuses the same buffer for the next block.
        this.buffer.length = 0;
        this.dirty = false;
    }
    
    @Override
    public final boolean Close() {
        if (this.dirty) {
            this.flushBlock();
            // Only a final flush that padded triggers the second header, and paddingBytes then
            // holds the count from that flush.
            if (this.paddingBytes > 0) {
                this.writeHeader();
            }
        }
        return this.sink.Close();
    }
    
    public final void writeHeader() {
        // This flag must be set before the Write call below and cleared after it. If it were left
        // set, every later Write would go to the sink unencrypted.
        this.writingHeader = true;
        final int paddingBytes = this.paddingBytes;
        final int melvoVioBinaryHeaderSize = AbstractFile.MelvoVioBinaryHeaderSize();
        final byte[] bs = new byte[melvoVioBinaryHeaderSize];
        final ByteBufferReader byteBufferReader = new ByteBufferReader(bs);
        // file signature
        byteBufferReader.writeByte((byte)(-82));
        byteBufferReader.writeByte((byte)30);
        byteBufferReader.writeByte((byte)71);
        byteBufferReader.writeByte((byte)(-37));
        byteBufferReader.writeByte((byte)(-2));
        byteBufferReader.writeByte((byte)(-109));
        byteBufferReader.writeByte((byte)(-81));
        byteBufferReader.writeByte((byte)19);
        byteBufferReader.writeByte((byte)1);
        // After the signature come the header size, the block size, a single byte set directly in
        // the data array, the value 1024 and the padding count, then zeros up to the header size.
        byteBufferReader.writeShort(melvoVioBinaryHeaderSize);
        byteBufferReader.writeShort(this.blockSize);
        byteBufferReader.data[byteBufferReader.position] = 1;
        ++byteBufferReader.position;
        byteBufferReader.writeShort(1024);
        byteBufferReader.writeShort(paddingBytes);
        while (byteBufferReader.position < melvoVioBinaryHeaderSize) {
            byteBufferReader.writeByte((byte)0);
        }
        // Because writingHeader is true, this Write sends the bytes straight to the sink. A short
        // write is only logged as a warning, not raised.
        final int write = this.Write(bs, melvoVioBinaryHeaderSize, 0);
        if (write != melvoVioBinaryHeaderSize) {
            otLogger.Instance().LogWarning(String.format("Tried to write file header length %d and actually wrote %d", new Object[] { melvoVioBinaryHeaderSize, write }));
        }
        this.writingHeader = false;
    }
    
    @Override
    public final void Dispose(final boolean b) {
        // Close runs before the sink and crypto are disposed, so buffered bytes are still
        // encrypted and written.
        if (b) {
            this.Close();
            if (this.sink != null) {
                this.sink.Dispose();
            }
            if (this.crypto != null) {
                this.crypto.Dispose();
            }
        }
        this.sink = null;
        this.crypto = null;
    }
    
    @Override
    public final boolean OpenWriteOnly() {
        final boolean openWriteOnly = this.sink.OpenWriteOnly();
        if (openWriteOnly) {
            // Writing the header right after opening places it before any encrypted block.
            this.writeHeader();
        }
        return openWriteOnly;
    }
    
    @Override
    public final int Tell() {
        if (this.buffer != null) {
            // Buffered bytes are counted as if written, so the result is the sink position plus
            // the unencrypted, not yet padded bytes.
            return this.sink.Tell() + this.buffer.length;
        }
        return this.sink.Tell();
    }
}
