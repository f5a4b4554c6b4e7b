package unnamed;

import core.otFoundation.math.otMath;

import java.io.UncheckedIOException;

/**
 * Reads and writes bits most significant first within each byte over a ByteStore of bitLength
 * bits.
 */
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

    public BitReader(int i) {
        this();
        if (i >= 0) {
            this.bitLength = i;
            // Rounds up to whole bytes, e.g. 10 bits need 2 bytes.
            int ceiling = otMath.ceiling(((double) i) / 8.0d);
            this.buffer = null;
            this.buffer = new ByteArrayBuffer(ceiling);
        }
    }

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
        // Advances the file past the bytes read so the next read follows them.
        file.Seek(i, 1);
        this.bitLength = i * 8;
        this.bitPosition = 0;
        return true;
    }

    public final boolean isInRange(int i) {
        return ((long) i) >= 0 && ((long) i) < ((long) this.bitLength);
    }

    public final int readBits(int i, int i2) {
        // An out-of-range span returns -1, except a zero-length read, which returns 0.
        if (!isInRange(i) || !isInRange((i + i2) - 1)) {
            if (i2 == 0) {
                return 0;
            }
            return -1;
        }
        int i3 = i >> 3;
        int i4 = i & 7;
        int i5 = 0;
        while (i2 > 0) {
            int i6 = 8 - i4;
            int i7;
            if (i2 < i6) {
                i7 = i2;
            } else {
                i7 = i6;
            }
            int i8 = i6 - i7;
            i2 -= i7;
            // Takes up to one byte per pass, e.g. start bit 6 reading 4 bits takes 2 bits then 2
            // from the next byte.
            i5 |= ((((this.buffer.getByte(i3) << i4) & 255) >> (i4 + i8)) << i2);
            i3++;
            i4 = 0;
        }
        return i5;
    }

    public final boolean getBit(int i) {
        // Does no range check, unlike setBit.
        int i2 = i >> 3;
        byte b = this.buffer.getByte(i2);
        return (this.bitMasks[7 - (i - (i2 << 3))] & b) != 0;
    }

    public final void setBit(int i, boolean z) {
        if (isInRange(i)) {
            int i2 = i >> 3;
            int i3 = i - (i2 << 3);
            byte b = this.buffer.getByte(i2);
            if (z) {
                b = (byte) ((byte) this.bitMasks[7 - i3] | b);
            } else if ((this.bitMasks[7 - i3] & b) != 0) {
                b = (byte) (this.bitMasks[7 - i3] ^ b);
            }
            this.buffer.setByte(i2, b);
        }
    }

    public final void load(ByteStore byteStore, int i) {
        this.buffer = byteStore;
        this.bitLength = i * 8;
        this.bitPosition = 0;
    }
}
