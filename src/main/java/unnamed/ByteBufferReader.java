/*
 * Reads and writes little-endian 16- and 32-bit values at a moving position in a byte array, and
 * offers static big-endian int helpers for files and caller buffers. Each instance read or write
 * advances position by the number of bytes handled. Reads return 0 when position is negative or
 * data is null, and no method checks the array length.
 */
package unnamed;

public final class ByteBufferReader extends ComparableObject {
    public final byte[] data;
    public int position;

    public ByteBufferReader(byte[] data) {
        this.data = data;

        this.position = 0;
    }

    /**
     * Reads four bytes from file into buffer and returns 0 if fewer than four arrive. Bytes 12 34
     * 56 78 give 0x12345678, and a first byte of 0xFF gives a negative int.
     */
    public static int readBigEndianInt(AbstractFile file, byte[] buffer) {
        int result = 0;

        int bytesRead = file.Read(buffer, 0, 4);

        if (bytesRead == 4) {
            int b0 = buffer[0];
            int b1 = buffer[1];
            int b2 = buffer[2];
            int b3 = buffer[3];

            // Java bytes are signed, so 256 is added to negative values: byte -1 becomes 255.
            int byte0 = b0 < 0 ? b0 + 256 : b0;
            int byte1 = b1 < 0 ? b1 + 256 : b1;
            int byte2 = b2 < 0 ? b2 + 256 : b2;
            int byte3 = b3 < 0 ? b3 + 256 : b3;

            result = (byte0 << 24) | (byte1 << 16) | (byte2 << 8) | byte3;
        }

        return result;
    }

    /**
     * Writes the most significant byte first: 0x12345678 becomes 12 34 56 78 starting at offset.
     */
    public static void writeBigEndianInt(byte[] buffer, int offset, int value) {
        int byte0 = (value >> 24) & 0xFF;
        int byte1 = (value >> 16) & 0xFF;
        int byte2 = (value >> 8) & 0xFF;
        int byte3 = value & 0xFF;

        buffer[offset] = (byte) byte0;
        buffer[offset + 1] = (byte) byte1;
        buffer[offset + 2] = (byte) byte2;
        buffer[offset + 3] = (byte) byte3;
    }

    /**
     * Low byte first: the bytes 34 12 read as 0x1234, which is 4660.
     */
    public int readLittleEndianShort() {
        int result = 0;

        if (this.position >= 0 && this.data != null) {
            int pos = this.position++;

            byte b0 = this.data[pos];
            int byte0 = b0 & 0xFF;

            pos = this.position++;

            byte b1 = this.data[pos];
            int byte1 = b1 & 0xFF;

            result = (byte1 << 8) | byte0;
        }

        return result;
    }

    /**
     * Low byte first: the bytes 78 56 34 12 read as 0x12345678.
     */
    public int readLittleEndianInt() {
        int result = 0;

        if (this.position >= 0 && this.data != null) {
            int pos = this.position++;

            byte b0 = this.data[pos];
            int byte0 = b0 & 0xFF;

            pos = this.position++;

            byte b1 = this.data[pos];
            int byte1 = b1 & 0xFF;

            pos = this.position++;

            byte b2 = this.data[pos];
            int byte2 = b2 & 0xFF;

            pos = this.position++;

            byte b3 = this.data[pos];
            int byte3 = b3 & 0xFF;

            result = (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
        }

        return result;
    }

    public void writeByte(byte value) {
        int pos = this.position;
        this.data[pos] = value;
        this.position = pos + 1;
    }

    public void writeShort(int value) {
        int lowByte = 255 & value;
        byte lowByteValue = (byte) lowByte;
        this.writeByte(lowByteValue);

        value = (65280 & value) >> 8;

        byte highByteValue = (byte) value;
        this.writeByte(highByteValue);
    }

    /**
     * Writes the low 16 bits, then the high 16 bits, so 0x12345678 becomes 78 56 34 12. The
     * arithmetic shift sign-extends, but writeShort keeps only the two lowest bytes.
     */
    public void writeInt(int value) {
        int lowWord = 65535 & value;
        this.writeShort(lowWord);

        value = (-65536 & value) >> 16;

        int highWord = value;
        this.writeShort(highWord);
    }
}
