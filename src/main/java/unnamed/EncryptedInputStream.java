/*
 * Wraps a SeekableFile and serves its contents decrypted. On first use, initHeader checks an
 * 8-byte signature and a 3-byte header holding a version and a data offset; version 1 adds seven
 * bytes giving a trailer flag, a block size and a trailer size. Without the trailer flag, the
 * header bytes stay in buffer, are returned by the first reads, and later bytes pass straight
 * through from the source. With the flag, the header is dropped and data is read in blockSize
 * chunks and AES-decrypted. Tell and Seek map between positions and source offsets by block index.
 */
package unnamed;

import core.otFoundation.crypto.AesCrypto;
import core.otFoundation.math.otMath;

public final class EncryptedInputStream extends DisposableBase implements SeekableFile {

    public SeekableFile source;
    /**
     * Raw ciphertext block reused across reads; its length records how many bytes the last
     * readBlock call got from the source.
     */
    public ByteStore2 pendingBlock;
    /**
     * Plain bytes currently being served, with bufferPos as the next index to copy; null once
     * drained.
     */
    public ByteStore2 buffer;
    public int bufferPos;
    public boolean headerRead;
    public int dataStart;
    public int blockSize;
    /**
     * Bytes at the end of the source that are excluded from the data in trailer mode.
     */
    public int trailerSize;
    public boolean hasTrailer;
    public AesCrypto cipher;

    @Override
    public final int Read(byte[] buffer, int count) {
        int target = 0;
        return Read(buffer, target, count);
    }

    @Override
    public final int Read(byte[] buf, int offset, int count) {
        initHeader();
        int start = offset;
        while (count > 0) {
            if (this.buffer != null) {
                int available = this.buffer.length - this.bufferPos;
                int n = otMath.min(available, count);
                ComparableObject.arrcpy(buf, start, this.buffer.bytes, this.bufferPos, n);
                count -= n;
                this.bufferPos += n;
                start += n;
            }
            if (count > 0) {
                this.buffer = null;
                this.bufferPos = 0;
                if (!this.hasTrailer) {
                    int bytesRead = this.source.Read(buf, start, count);
                    if (bytesRead <= 0) {
                        break;
                    }
                    count -= bytesRead;
                    start += bytesRead;
                } else {
                    int n = this.readBlock();
                    if (n <= 0) {
                        break;
                    }
                }
            }
        }
        int result = start - offset;
        return result;
    }

    public EncryptedInputStream(SeekableFile source, ByteStore2 key) {
        this.source = source;
        this.pendingBlock = null;
        this.buffer = null;
        this.bufferPos = 0;
        this.headerRead = false;
        this.dataStart = 0;
        this.blockSize = 0;
        this.trailerSize = 0;
        this.hasTrailer = false;
        AesCrypto aes = new AesCrypto(key, false);
        this.cipher = aes;
    }

    /**
     * Byte 0 is the version and bytes 1 and 2 are the little-endian data offset. Whatever was
     * read, even a short read, is appended to out, and fewer than 3 bytes returns false.
     */
    public static boolean readHeader(SeekableFile stream, ByteStore2 out, IntValue version, IntValue dataOffset) {
        byte[] header = new byte[3];
        int bytesRead = stream.Read(header, 3);
        if (out != null) {
            out.appendBytes(header, 0, bytesRead);
        }
        if (bytesRead == 3) {
            ByteBufferReader reader = new ByteBufferReader(header);
            int v = 0;
            byte[] data = reader.data;
            if (data != null) {
                v = data[0] & 0xff;
                reader.position = 1;
            }
            if (version != null) {
                version.setNumber(v);
            }
            v = reader.readLittleEndianShort();
            dataOffset.setNumber(v);
            return true;
        }
        return false;
    }

    /**
     * Compares 8 bytes against a fixed signature; a short read or any mismatched byte returns
     * false, but the bytes read are still appended to out.
     */
    public static boolean checkMagic(SeekableFile stream, ByteStore2 out) {
        byte[] magic = new byte[8];
        int bytesRead = stream.Read(magic, 8);
        if (out != null) {
            out.appendBytes(magic, 0, bytesRead);
        }
        if (bytesRead == 8) {
            byte b0 = magic[0];
            if (b0 == -82) {
                byte b1 = magic[1];
                if (b1 == 30) {
                    byte b2 = magic[2];
                    if (b2 == 71) {
                        byte b3 = magic[3];
                        if (b3 == -37) {
                            byte b4 = magic[4];
                            if (b4 == -2) {
                                byte b5 = magic[5];
                                if (b5 == -109) {
                                    byte b6 = magic[6];
                                    if (b6 == -81) {
                                        byte b7 = magic[7];
                                        if (b7 == 19) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads up to blockSize raw bytes and decrypts them into buffer. When the source position
     * reaches the trailer region, trailerSize is subtracted from both the count and buffer's
     * length, with a floor of -1. For example, a 16-byte final block with trailerSize 4 returns
     * 12.
     */
    public final int readBlock() {
        if (this.pendingBlock == null) {
            int size = this.blockSize;
            ByteStore2 block = new ByteStore2(size, size);
            this.pendingBlock = block;
        }
        int bytesRead = this.source.Read(this.pendingBlock.bytes, 0, this.blockSize);
        ByteStore2 block = this.pendingBlock;
        block.length = bytesRead;
        if (bytesRead > 0) {
            this.buffer = null;
            AesCrypto aes = this.cipher;
            ByteStore2 plain = aes.decryptData(block);
            this.buffer = plain;
        }
        if (this.hasTrailer) {
            int offset = this.source.Tell();
            int total = this.source.Length();
            int limit = total - this.trailerSize;
            if (offset >= limit) {
                bytesRead -= this.trailerSize;
                if (bytesRead < -1) {
                    bytesRead = -1;
                }
                if (this.buffer != null) {
                    this.buffer.length = bytesRead;
                }
            }
        }
        return bytesRead;
    }

    @Override
    public final boolean Close() {
        boolean result = this.source.Close();
        this.bufferPos = 0;
        return result;
    }

    /**
     * Runs once, guarded by headerRead. If the signature or header check fails, the bytes read so
     * far remain in buffer and are served as data, with the trailer flag off.
     */
    public final void initHeader() {
        if (this.headerRead) {
            return;
        }
        this.dataStart = 0;
        this.hasTrailer = false;
        this.blockSize = 0;
        this.trailerSize = 0;
        this.bufferPos = 0;
        ByteStore2 store = new ByteStore2(18);
        this.buffer = store;
        IntValue version = new IntValue();
        IntValue dataOffset = new IntValue();
        // readHeader runs only after checkMagic succeeds, so the header is read only from input
        // that starts with the signature.
        if (checkMagic(this.source, this.buffer) && readHeader(this.source, this.buffer, version, dataOffset)) {
            int v = version.number;
            this.dataStart = dataOffset.number;
            if (v == 1) {
                byte[] extra = new byte[7];
                int bytesRead = this.source.Read(extra, 7);
                this.buffer.appendBytes(extra, 0, bytesRead);
                ByteBufferReader reader = new ByteBufferReader(extra);
                // The first two of the seven extra bytes are skipped.
                reader.readLittleEndianShort();
                int pos = reader.position;
                boolean hasEntry = false;
                if (pos >= 0 && reader.data != null) {
                    byte b = reader.data[pos];
                    reader.position = pos + 1;
                    if (b != 0) {
                        hasEntry = true;
                    }
                }
                this.hasTrailer = hasEntry;
                this.blockSize = reader.readLittleEndianShort();
                this.trailerSize = reader.readLittleEndianShort();
            }
            // Skips up to dataStart by reading the rest of the header into buffer; e.g. dataStart
            // 32 after 18 bytes (8+3+7) reads 14 more.
            int pad = this.dataStart - this.buffer.length;
            if (pad > 0) {
                byte[] extra = new byte[pad];
                int bytesRead = this.source.Read(extra, 0, pad);
                this.buffer.appendBytes(extra, 0, bytesRead);
            }
        }
        // In trailer mode the header bytes are discarded so that the first read starts at
        // decrypted data.
        if (this.hasTrailer) {
            this.buffer = null;
        }
        this.headerRead = true;
    }

    /**
     * Disposes the source and cipher only when disposing is true, but drops both references in
     * every case.
     */
    @Override
    public final void Dispose(boolean disposing) {
        if (disposing) {
            DisposableHandle2 handle = this.source;
            if (handle != null) {
                handle.Dispose();
            }
            AesCrypto crypto = this.cipher;
            if (crypto != null) {
                crypto.Dispose();
            }
        }
        this.source = null;
        this.cipher = null;
    }

    @Override
    public final boolean IsOpen() {
        boolean open = this.source.IsOpen();
        return open;
    }

    /**
     * In trailer mode the trailer is subtracted; header bytes still count toward the length.
     */
    @Override
    public final int Length() {
        initHeader();
        int len = this.source.Length();
        if (this.hasTrailer) {
            int adj = len - this.trailerSize;
            return adj;
        }
        return len;
    }

    @Override
    public final boolean OpenReadonly() {
        boolean result = this.source.OpenReadonly();
        return result;
    }

    /**
     * The origin argument is not consulted; the offset is taken from the start of the source. In
     * block mode, the block holding the offset is re-read only if it is not already the block just
     * read, and bufferPos is set within it. For example, dataStart 32, blockSize 16 and offset 70
     * give block 2, which starts at 64, with bufferPos 6.
     */
    @Override
    public final void Seek(int offset, int origin) {
        initHeader();
        if (offset >= this.dataStart && this.blockSize > 0) {
            int pos = (offset - this.dataStart) / this.blockSize;
            int blockStart = this.dataStart + pos * this.blockSize;
            if (this.pendingBlock == null || blockStart != this.source.Tell() - this.pendingBlock.length) {
                this.source.Seek(blockStart, 0);
                this.readBlock();
            }
            int mod = (offset - this.dataStart) % this.blockSize;
            this.bufferPos = mod;
        } else {
            this.source.Seek(offset, 0);
            this.bufferPos = 0;
            this.buffer = null;
        }
    }

    /**
     * Returns the source position minus the bytes held in buffer plus bufferPos; in trailer mode
     * the raw block length is used instead. After the Seek(70) example, the source is at 80 and
     * the block length is 16, so the result is 80 - 16 + 6 = 70.
     */
    @Override
    public final int Tell() {
        int pos = this.source.Tell();
        ByteStore2 buffer = this.buffer;
        int addVal = 0;
        if (buffer != null) {
            addVal = buffer.length;
            if (this.hasTrailer && this.pendingBlock != null) {
                addVal = this.pendingBlock.length;
            }
        }
        int adj = pos - addVal + this.bufferPos;
        return adj;
    }
}
