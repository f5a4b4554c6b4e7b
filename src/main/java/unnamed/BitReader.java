/*
 * Reads and writes bits in a byte buffer, most significant bit first, so bit 0 is the top bit of
 * byte 0. A buffer is allocated by the sized constructor or installed by load or loadFromFile,
 * which also set bitLength and reset bitPosition. readBits, getBit and setBit address bits by
 * absolute index.
 */
package unnamed;

import core.otFoundation.math.otMath;

import java.io.UncheckedIOException;

public class BitReader extends BaseRecord {
    public int bitLength;
    public int bitPosition;
    public ByteStore buffer;
    public final int[] bitMasks;

    public BitReader() {
        this.bitMasks = new int[32];
        this.bitLength = 0;
        this.bitPosition = 0;
        this.buffer = null;
        int i = 0;
        while (i < 32) {
            // bitMasks[i] holds only bit i, e.g. bitMasks[7] is 0x80, the first bit of a byte.
            this.bitMasks[i] = 1 << i;
            i++;
        }
    }

    /**
     * Sizes the buffer in whole bytes, e.g. 10 bits need ceiling(10 / 8) = 2 bytes; a negative
     * size keeps the empty defaults.
     */
    public BitReader(int i) {
        this();
        if (i >= 0) {
            this.bitLength = i;
            int ceiling = otMath.ceiling(((double) i) / 8.0d);
            this.buffer = null;
            this.buffer = new ByteArrayBuffer(ceiling);
        }
    }

    /**
     * Asks the file's reference for i bytes at the current position. On success it calls Seek(i,
     * 1), sets bitLength to i * 8 and resets bitPosition. A null result or an UncheckedIOException
     * returns false and leaves buffer null.
     */
    public final boolean loadFromFile(AbstractFile file, int i) {
        this.buffer = null;
        try {
            this.buffer = file.GetFileReference().query(file.Tell(), i);
        } catch (UncheckedIOException e) {
            // A file that cannot be mapped reads as not loaded.
        }
        if (this.buffer == null) {
            return false;
        }
        file.Seek(i, 1);
        this.bitLength = i * 8;
        this.bitPosition = 0;
        return true;
    }

    /**
     * Valid bit indices run from 0 to bitLength - 1.
     */
    public final boolean isInRange(int i) {
        return ((long) i) >= 0 && ((long) i) < ((long) this.bitLength);
    }

    /**
     * Returns bitCount bits from startBit as an unsigned value, first bit highest. It returns -1
     * when either end is out of range, except that a zero count returns 0. Example: byte 0xB4
     * (10110100) with readBits(2, 4) takes 1101 and returns 13.
     */
    public final int readBits(int startBit, int bitCount) {
        if (!isInRange(startBit) || !isInRange((startBit + bitCount) - 1)) {
            if (bitCount == 0) {
                return 0;
            }
            return -1;
        }
        int byteIndex = startBit >> 3;
        int bitInByte = startBit & 7;
        int result = 0;
        // Each pass takes the rest of the current byte or the remaining count, whichever is
        // smaller, drops the bits above and after them, and shifts them above the bits still to
        // come.
        while (bitCount > 0) {
            int bitsLeftInByte = 8 - bitInByte;
            int bitsTaken;
            if (bitCount < bitsLeftInByte) {
                bitsTaken = bitCount;
            } else {
                bitsTaken = bitsLeftInByte;
            }
            int bitsAfter = bitsLeftInByte - bitsTaken;
            bitCount -= bitsTaken;
            result |= ((((this.buffer.getByte(byteIndex) << bitInByte) & 255) >> (bitInByte + bitsAfter)) << bitCount);
            byteIndex++;
            bitInByte = 0;
        }
        return result;
    }

    /**
     * Index 0 maps to bitMasks[7], the top bit of byte 0.
     */
    public final boolean getBit(int bitIndex) {
        int byteIndex = bitIndex >> 3;
        byte b = this.buffer.getByte(byteIndex);
        return (this.bitMasks[7 - (bitIndex - (byteIndex << 3))] & b) != 0;
    }

    /**
     * Out-of-range indices are ignored. Clearing applies XOR only when the bit is set, so a clear
     * bit stays clear.
     */
    public final void setBit(int bitIndex, boolean value) {
        if (isInRange(bitIndex)) {
            int byteIndex = bitIndex >> 3;
            int bitInByte = bitIndex - (byteIndex << 3);
            byte b = this.buffer.getByte(byteIndex);
            if (value) {
                b = (byte) ((byte) this.bitMasks[7 - bitInByte] | b);
            } else if ((this.bitMasks[7 - bitInByte] & b) != 0) {
                b = (byte) (this.bitMasks[7 - bitInByte] ^ b);
            }
            this.buffer.setByte(byteIndex, b);
        }
    }

    /**
     * Keeps the given store itself as the buffer and treats i as its length in bytes.
     */
    public final void load(ByteStore byteStore, int i) {
        this.buffer = byteStore;
        this.bitLength = i * 8;
        this.bitPosition = 0;
    }
}
