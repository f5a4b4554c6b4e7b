/*
 * Implements shared behaviour for file objects whose concrete subclasses supply the raw Read,
 * Write, Open, Seek and Length operations. Boxed `Byte[]` arrays and `ByteStore` objects are
 * converted into calls on the primitive abstract methods. A read-ahead buffer kept in the
 * `mFileData*` fields feeds `NextByte`, which `NextCharAsUTF8` consumes one byte at a time and
 * `FileContentsAsUTF8` loops over until it gets a zero char. The whole-file helpers
 * (`FileContents` and the `otReadStringAs*` methods) open the file read-only only when it is not
 * already open. They read from the current position without seeking, and close the file only if
 * they opened it themselves.
 */
package unnamed;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractFile extends DisposableBase implements SeekableFile, WritableStream {
    /**
     * Open-mode values passed to `Open`. `RDONLY` (0) is the mode every helper in this class uses
     * when it has to open the file itself.
     */
    public static final int RDONLY = 0;
    public static final int WRONLY = 1;
    public static final int RDWR = 2;
    public static final int APPEND = 8;
    public static final int RDONLY_B = 3;
    public static final int WRONLY_B = 4;
    public static final int RDWR_B = 5;
    public static final int APPEND_B = 6;
    public static final int CRDWR_B = 7;
    public static final int CRDWR = 16;
    public static final int OLIVE_TREE_UNKNOWN_FILE = 0;
    public static final int OLIVE_TREE_WORD_DICTIONARY_INDEX_FILE = 1;
    public static final int OLIVE_TREE_SEARCH_INDEX_FILE = 2;
    public static final int IMAGE_FILE = 3;
    /**
     * Read-ahead state owned by `NextByte`. The buffer is allocated lazily on first use,
     * `mFileDataLen` holds the count returned by the last refill, and `mFileDataIndex` is the
     * position of the byte most recently handed out.
     */
    protected byte[] mFileData = null;
    protected int mFileDataIndex = 0;
    protected int mFileDataLen = 0;
    protected int mFileDataSize = 0;
    protected int mMode;
    protected boolean mHasMelvoVioBinaryHeader;
    protected boolean mReadMelvoVioBinaryHeader;
    protected int mMelvoVioBinaryHeaderSize;
    protected int mMelvoVioBinaryHeaderVersion;
    protected int mMelvoVioBinaryHeaderFileType;
    protected int mMelvoVioBinaryHeaderEncryptionCBCChainSize;
    protected boolean mMelvoVioBinaryHeaderIsEncrypted;
    protected int mMelvoVioBinaryHeaderFinalEncryptionChunkPadding;

    @Override
    public abstract int Read(byte[] buffer, int offset, int length);

    /**
     * Reads into a temporary primitive array and then copies the bytes read into `buffer` starting
     * at `offset`. A zero or negative result copies nothing and is returned unchanged.
     */
    public int Read(Byte[] buffer, int offset, int n) {
        Byte[] target = buffer;
        // The temporary array is sized to the room left after `offset`; for example, a 10-element
        // buffer with offset 4 gets a 6-byte chunk.
        byte[] chunk = new byte[target.length - offset];
        int bytesRead = this.Read(chunk, 0, n);
        int index = 0;
        while (index < bytesRead) {
            target[index + offset] = chunk[index];
            index++;
        }
        return bytesRead;
    }

    public int Write(Byte[] buffer, int offset) {
        return this.Write(ArrayUtils.toPrimitive(buffer), offset);
    }

    public int otWriteStringAsUTF8(OtString str) {
        return str != null ? this.otWriteStringAsUTF8(str.value) : 0;
    }

    /**
     * Writes the full UTF-8 encoding with no terminator or length prefix and returns whatever
     * `Write` reports. A null `String` throws on `getBytes`, whereas the `OtString` overload above
     * returns 0 for null.
     */
    public int otWriteStringAsUTF8(String string) {
        byte[] data = string.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int length = data.length;
        return this.Write(data, length);
    }

    public int Write(Byte[] buffer, int offset, int length) {
        return this.Write(ArrayUtils.toPrimitive(buffer), offset, length);
    }

    /**
     * Requires the store to be a `ByteArrayBuffer`, otherwise the cast throws. It fills the
     * backing array from index 0 up to its full capacity and records the count read as the
     * buffer's length.
     */
    public int Read(ByteStore bytes) {
        ByteArrayBuffer buffer = (ByteArrayBuffer) bytes;
        buffer.length = this.Read(buffer.data, 0, buffer.data.length);
        return buffer.length;
    }

    /**
     * Writes exactly `Length()` bytes taken from the store's array form.
     */
    public int Write(ByteStore bytes) {
        byte[] data = bytes.toByteArray();
        int length = bytes.Length();
        return this.Write(data, length);
    }

    public int Read(Byte[] buffer, int length) {
        return this.Read(buffer, 0, length);
    }

    @Override
    public abstract int Write(byte[] buffer, int length);

    @Override
    public abstract boolean IsOpen();

    @Override
    public abstract void Seek(int position, int positionWith);

    public abstract void Flush();

    public abstract void SetFileReference(DatabaseStore fileRef);

    public abstract DatabaseStore GetFileReference();

    public abstract int Open(int permissions);

    public abstract int Open(DatabaseStore file, int permissions);

    @Override
    public abstract boolean OpenReadonly();

    @Override
    public abstract int Read(byte[] buffer, int length);

    /**
     * The concrete file type handed out by this factory is always `RandomAccessFileStream`.
     */
    public static AbstractFile CreateInstance() {
        return new RandomAccessFileStream();
    }

    /**
     * Fixed size in bytes reported for the binary header described by the header fields above.
     */
    public static int MelvoVioBinaryHeaderSize() {
        return 256;
    }

    @Override
    public abstract int Length();

    /**
     * Returns null when `Length()` is zero or negative, so callers must handle a missing result
     * for an empty file. The returned buffer's length is the count actually read, which can be
     * less than the file length if the file was already open and positioned past its start.
     */
    public ByteStore FileContents() {
        boolean openedFile = false;
        boolean alreadyOpen = this.IsOpen();
        if(!alreadyOpen) {
            this.Open(RDONLY);
            openedFile = true;
        }

        int bytes = this.Length();
        ByteStore file = null;
        if(bytes > 0) {
            ByteArrayBuffer buffer = new ByteArrayBuffer(bytes);
            buffer.length = this.Read(buffer.data, bytes);
            file = buffer;
        }

        if(openedFile) {
            this.Close();
            openedFile = false;
        }

        return file;
    }

    /**
     * Decodes the file as UTF-8 into a text buffer sized for the whole file plus one. Decoding
     * stops at the first zero char, which `NextCharAsUTF8` returns at end of data, on an invalid
     * lead byte, or for a genuine NUL byte in the file.
     */
    public MutableText FileContentsAsUTF8() {
        int capacity = this.Length();
        MutableText buffer = new MutableText(capacity + 1);
        boolean openedFile = false;
        boolean alreadyOpen = this.IsOpen();

        // Here `openedFile` means "was already open": it is set only in the else branch, so the
        // close below runs only when this method did the opening.
        if(!alreadyOpen) {
            this.Open(RDONLY);
        } else {
            openedFile = true;
        }

        char ch = this.NextCharAsUTF8();
        while(ch != 0) {
            buffer.appendChar(ch);
            ch = this.NextCharAsUTF8();
        }

        if(!openedFile) {
            this.Close();
        }

        return buffer;
    }

    public int GetOpenMode() {
        return mMode;
    }

    /**
     * Decodes one character from the byte stream by reading the lead byte, then as many
     * continuation bytes as the lead announces. Continuation bytes are masked to their low six
     * bits but not checked. For example, C3 A9 gives `bits` = 0x03<<6 = 0xC0, and OR-ing in
     * 0xA9&0x3F = 0x29 yields 0xE9. A lone continuation byte (0x80 to 0xBF) as lead returns 0.
     */
    public char NextCharAsUTF8() {
        byte byte1 = this.NextByte();
        // Masking with 0x80 works on the signed byte because only bit 7 survives. Because
        // `NextByte` returns 0 at end of data, this path also yields the terminating zero char.
        if((byte1 & 0x80) == 0) {
            return (char) byte1;
        }

        byte lastByte;
        int bits;
        if((byte1 & 0xE0) == 0xC0) {
            // two-byte sequence
            lastByte = this.NextByte();
            bits = (byte1 & 0x1F) << 6;
        } else {
            int lead = byte1 & 0xF0;
            int highBits;
            int middleBits;
            if(lead != 0xE0) {
                if(lead != 0xF0) {
                    return Character.MIN_VALUE;
                }
                // Lead bytes F0 to F7 take four bytes, F8 to FB five, FC and FD six; the bit tests
                // below pick among them.
                if((byte1 & 8) == 0) {
                    // four-byte sequence
                    byte byte2 = this.NextByte();
                    byte byte3 = this.NextByte();
                    lastByte = this.NextByte();
                    highBits = (byte1 & 7) << 18 | (byte2 & 0x3F) << 12;
                    middleBits = byte3 & 0x3F;
                } else if((byte1 & 0xC) == 8) {
                    // five-byte sequence
                    byte byte2 = this.NextByte();
                    byte byte3 = this.NextByte();
                    byte byte4 = this.NextByte();
                    lastByte = this.NextByte();
                    highBits = (byte1 & 3) << 24 | (byte2 & 0x3F) << 18 | (byte3 & 0x3F) << 12;
                    middleBits = byte4 & 0x3F;
                } else {
                    // Only FE and FF reach this test and fail it, returning 0.
                    if((byte1 & 0xE) != 12) {
                        return Character.MIN_VALUE;
                    }
                    // six-byte sequence
                    byte byte2 = this.NextByte();
                    byte byte3 = this.NextByte();
                    byte byte4 = this.NextByte();
                    byte byte5 = this.NextByte();
                    lastByte = this.NextByte();
                    highBits = (byte1 & 1) << 30 | (byte2 & 0x3F) << 24 | (byte3 & 0x3F) << 18 | (byte4 & 0x3F) << 12;
                    middleBits = byte5 & 0x3F;
                }
            } else {
                // three-byte sequence
                byte byte2 = this.NextByte();
                lastByte = this.NextByte();
                highBits = (byte1 & 0xF) << 12;
                middleBits = byte2 & 0x3F;
            }
            // Three-byte example: E2 82 AC gives `highBits` 0x2000 and `middleBits` 0x02, so
            // `bits` = 0x2080, and the final byte's 0x2C makes 0x20AC.
            bits = highBits | middleBits << 6;
        }

        // Only the low 16 bits of the decoded value fit in the returned char.
        return (char) (lastByte & 0x3F | bits);
    }

    /**
     * Returns the next byte of the file through the 4096-byte read-ahead buffer, or 0 when a
     * refill reads nothing, so a real zero byte and end of data look the same. The read-ahead
     * advances the file position by up to a whole buffer, so plain `Read` calls mixed with
     * `NextByte` skip whatever is still buffered.
     */
    public byte NextByte() {
        byte b;
        boolean forceRead = false;
        if(mFileData == null) {
            mFileDataSize = 4096;
            mFileData = new byte[mFileDataSize];
            mFileDataIndex = 0;
            mFileDataLen = 0;
            forceRead = true;
        }

        // The refill happens once the byte just returned was the last one loaded. For example,
        // with a 3-byte refill, calls return indexes 0, 1 and 2, and the fourth call reads again
        // because 2+1 >= 3.
        if(mFileDataIndex + 1 >= mFileDataLen || forceRead) {
            mFileDataLen = this.Read(mFileData, mFileDataSize);
            // On an empty refill `mFileDataLen` stays at or below zero, so every later call tries
            // to read again rather than replaying old data.
            if(mFileDataLen <= 0) {
                b = 0;
            } else {
                mFileDataIndex = 0;
                b = mFileData[mFileDataIndex];
            }
        } else {
            ++mFileDataIndex;
            b = mFileData[mFileDataIndex];
        }

        return b;
    }

    /**
     * Appends every remaining byte of the file as hex, reading 512 bytes at a time until `Read`
     * returns zero or less. An empty file returns at once without opening anything.
     */
    public void otReadStringAsHex(MutableText string) {
        long length = this.Length();
        if(length == 0) return;

        boolean alreadyOpen = this.IsOpen();
        if(!alreadyOpen) {
            this.Open(0);
        }

        int bytesToRead = 512;
        byte[] buffer = new byte[bytesToRead];

        while(true) {

            int bytesRead = this.Read(buffer, bytesToRead);

            if(bytesRead <= 0) break;

            int bytesProcessed = 0;
            while(bytesRead-- != 0) {
                int nextIndex = bytesProcessed + 1;
                string.appendHexByte(buffer[bytesProcessed]);
                bytesProcessed = nextIndex;
            }

        }

        if(!alreadyOpen) {
            this.Close();
        }
    }

    /**
     * Appends each byte as a char by plain cast. Because Java bytes are signed, values 0x80 and
     * above become chars 0xFF80 to 0xFFFF; for example, 0xE9 becomes U+FFE9.
     */
    public void otReadStringAsRawBytes(MutableText string) {
        long length = this.Length();
        if(length == 0) return;

        boolean alreadyOpen = this.IsOpen();
        if(!alreadyOpen) {
            this.Open(0);
        }

        int bytesToRead = 512;
        byte[] buffer = new byte[bytesToRead];

        while(true) {

            int bytesRead = this.Read(buffer, bytesToRead);

            if(bytesRead <= 0) break;

            int bytesProcessed = 0;
            while(bytesRead-- != 0) {
                int nextIndex = bytesProcessed + 1;
                string.appendChar((char) (buffer[bytesProcessed]));
                bytesProcessed = nextIndex;
            }

        }

        if(!alreadyOpen) {
            this.Close();
        }
    }

    /**
     * Base64-encodes the rest of the file into `string` using the standard alphabet with '='
     * padding. `block` and `index` persist across 512-byte reads; since 512 is not a multiple of
     * 3, a 3-byte group can span two chunks.
     */
    public void otReadStringAsBase64(MutableText string) {
        long length = this.Length();
        if(length == 0) return;

        boolean alreadyOpen = this.IsOpen();
        if(!alreadyOpen) {
            this.Open(0);
        }

        String base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        // 6 bit indexes into base 64 char table
        char[] bit = new char[4];
        // store 3 bytes here and base64_intermediate_encode
        char[] block = new char[3];
        int index = 0;
        int bytes = 512;
        byte[] dataBuffer = new byte[bytes];
        int dataIndex;
        while((dataIndex = this.Read(dataBuffer, bytes)) > 0) {

            for(int i = 0; dataIndex-- != 0; i++) {
                // A negative byte becomes a char with high bits set, but every use below masks to
                // the low eight bits, so the encoding is unaffected.
                block[index++] = (char) dataBuffer[i];
                if(index == 3) {
                    // Encode to base64 and append to the message in 4 characters
                    bit[0] = (char) ((block[0] & 0xFC) >> 2);
                    bit[1] = (char) (((block[0] & 3) << 4) + ((block[1] & 0xF0) >> 4));
                    bit[2] = (char) (((block[1] & 0xF) << 2) + ((block[2] & 0xC0) >> 6));
                    bit[3] = (char) (block[2] & 0x3F);

                    for(int j = 0; j < 4; j++) {
                        char character = base64Chars.charAt(bit[j]);
                        string.appendChar(character);
                    }

                    index = 0;
                }
            }

        }
        // For a final group of one or two bytes, the missing bytes are zeroed, `index`+1
        // characters are emitted, and the rest is filled with '='. For example, a lone "M" (0x4D)
        // gives indexes 19 and 16, which is "TQ==".
        if(index > 0) {
            for(int iter = index; iter < 3; iter++) {
                block[iter] = 0;
            }
            bit[0] = (char) ((block[0] & 0xFC) >> 2);
            bit[1] = (char) (((block[0] & 3) << 4) + ((block[1] & 0xF0) >> 4));
            bit[2] = (char) (((block[1] & 0xF) << 2) + ((block[2] & 0xC0) >> 6));
            bit[3] = (char) (block[2] & 0x3F);

            for(int t = 0; t < index + 1; t++) {
                char character = base64Chars.charAt(bit[t]);
                string.appendChar(character);
            }

            // This loop runs 3 - `index` times: twice for one leftover byte, once for two.
            while(index++ < 3) {
                string.appendChar('=');
            }
        }
        if(!alreadyOpen) {
            this.Close();
        }

        return;
    }
}
