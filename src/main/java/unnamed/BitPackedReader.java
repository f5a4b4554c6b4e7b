/*
 * Reads and writes fixed-width bit fields over BitReader storage, with each field bitCount bits
 * wide and the width capped at 31. readNext and writeBits both move the shared bitPosition cursor
 * forward by one field, so repeated calls walk consecutive fields. readBitsFrom first jumps to a
 * field by index.
 */
package unnamed;

public class BitPackedReader extends BitReader {
    public int bitCount;

    public BitPackedReader() {
        this(32);
    }

    public BitPackedReader(int bits) {
        // A requested width above 31, including the default 32, is stored as 31.
        if (bits > 31) {
            this.bitCount = 31;
        } else {
            this.bitCount = bits;
        }
    }

    public BitPackedReader(int capacity, int bits) {
        super(capacity);
        if (bits > 31) {
            this.bitCount = 31;
        } else {
            this.bitCount = bits;
        }
    }

    public static BitPackedReader create(AbstractFile file, int startPosition, int bits) {
        BitPackedReader reader = new BitPackedReader(bits);
        // Returns null instead of a half-loaded reader when loadFromFile reports failure.
        if (reader.loadFromFile(file, startPosition)) {
            return reader;
        }
        return null;
    }

    public final int readNext() {
        int value = readBits(this.bitPosition, this.bitCount);
        this.bitPosition += this.bitCount;
        return value;
    }

    public final int readBitsFrom(int offset) {
        // The field index becomes a bit offset: with bitCount 12, offset 3 puts the cursor at bit
        // 36 before reading.
        this.bitPosition = offset * this.bitCount;
        return readNext();
    }

    public final void writeBits(int value) {
        for (int i = 0; i < this.bitCount; i++) {
            // Bit i of the field is tested with mask index bitCount-1-i, so the order of bitMasks
            // decides which end of the value is written first.
            setBit(this.bitPosition + i, (bitMasks[(this.bitCount - i) - 1] & value) != 0);
        }
        this.bitPosition += this.bitCount;
    }
}
