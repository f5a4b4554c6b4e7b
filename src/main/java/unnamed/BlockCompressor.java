/*
 * Loads a compressed index from a file in one strictly ordered pass and answers lookups against
 * it. The constructor reads, in sequence, a per-entry count list, a bit-packed array, a
 * front-coded string block with its offset table, per-entry start positions and moduli, and
 * finally a GolombBitCoder stream. Each read relies on the file position left by the one before
 * it. expandIds decodes the integer lists stored for a set of entry ids. matchPattern reduces a
 * wildcard pattern to literal searches on the header, and matchLiterals narrows candidates with a
 * full wildcard match. The shared decoder is repositioned on every lookup, so decoding runs under
 * lock.
 */
package unnamed;

import core.otFoundation.logging.otLogger;
import core.otFoundation.math.otMath;

import java.util.ArrayList;

public final class BlockCompressor extends BaseRecord
{
    /**
     * Holds the entry count (position), the packed element count (count), per-entry counts
     * (owner), the string block (startLocation) and its offset table (endLocation).
     */
    public final DailyReadingNode header;
    public final IntComparator workBuffer;
    public final WildcardMatcher matcher;
    /**
     * Start bit position of each entry's list inside bitReader's stream, indexed by entry id; null
     * when the header failed to load.
     */
    public ComparableObject lengthTable;
    /**
     * Modulus to set on bitReader before decoding each entry's list, indexed by entry id.
     */
    public ComparableObject valueTable;
    /**
     * Single decoder shared by all lookups; its bit position and modulus are overwritten per
     * entry, which is why expandIds holds lock while using it.
     */
    public GolombBitCoder bitReader;
    /**
     * Cleared when a bit-packed reader cannot be created; expandIds and matchPattern do not check
     * it themselves.
     */
    public boolean valid;
    public final Object lock = new Object();

    /**
     * Every read below consumes the next bytes of reader, so reordering any two reads shifts all
     * later fields and corrupts the index.
     */
    public BlockCompressor(AbstractFile reader) {
        this.workBuffer = new IntComparator();
        this.matcher = new WildcardMatcher();
        this.lengthTable = null;
        this.valueTable = null;
        this.bitReader = null;
        this.valid = true;
        // All header fields get defaults first, so an early failure leaves nulls rather than unset
        // references.
        final DailyReadingNode header = new DailyReadingNode(0);
        header.lock = new Object();
        header.position = 0;
        header.count = 0;
        header.owner = null;
        header.startLocation = null;
        header.anchor = null;
        header.endLocation = null;
        header.readingSource = null;
        header.nextReading = true;
        final byte[] buffer = new byte[4];
        header.position = ByteBufferReader.readBigEndianInt(reader, buffer);
        header.count = ByteBufferReader.readBigEndianInt(reader, buffer);
        // The first big-endian int is the number of entries; the second (count) is the element
        // count of the packed arrays read later.
        final int entryCount = header.position;
        header.owner = new IntArray(entryCount);
        final int size = ByteBufferReader.readBigEndianInt(reader, buffer);
        final ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(size);
        reader.Read(arrayBuffer.data, size);
        final TokenBuffer tokenBuffer = new TokenBuffer();
        tokenBuffer.load(arrayBuffer, size);
        final int[] counts = ((RangedIntArray)header.owner).toIntArray();
        final int length = ((RangedIntArray)header.owner).Length();
        // Decodes one count per entry from a self-delimiting bit code. The reader is reloaded each
        // round, and tokenBuffer.bitPosition carries the cursor from one entry to the next.
        for (int i = 0; i < length; ++i) {
            final ByteStore source = tokenBuffer.buffer;
            final int byteLength = otMath.ceiling(tokenBuffer.bitLength / 8.0);
            final BitReader bits = tokenBuffer.buffer2;
            bits.load(source, byteLength);
            int bit = tokenBuffer.bitPosition;
            bits.bitPosition = bit;
            // find the zero bit that ends the length prefix
            findZero: {
                // Scans forward from the cursor for the first zero bit; the run of bits before it
                // is a unary prefix. If no zero is in range, bit is set to -1.
                if (bit >= 0) {
                    for (; bits.isInRange(bit); ++bit) {
                        if (!bits.getBit(bit)) {
                            break findZero;
                        }
                    }
                }
                bit = -1;
            }
            // The number of bits scanned before the zero gives the width of the length field that
            // starts just after the zero.
            final int prefixLength = bit - bits.bitPosition;
            final int start = bit + 1;
            final int lengthBits = bits.readBits(start, prefixLength);
            // The length field is read and combined with the mask entry for its width, giving the
            // bit length of the value itself.
            final int valueLength = bits.bitMasks[prefixLength] | lengthBits;
            final int next = start + prefixLength;
            bits.bitPosition = next;
            final int valueBits = valueLength - 1;
            tokenBuffer.bitPosition = next;
            // The value occupies valueLength - 1 further bits and is combined with the mask entry
            // for that width. The cursor then moves past it so the next entry starts there.
            final int value = tokenBuffer.readBits(next, valueBits) | tokenBuffer.bitMasks[valueBits];
            tokenBuffer.bitPosition += valueBits;
            counts[i] = value;
        }
        header.owner = IntBufferFactory.toIntBuffer((RangedIntArray)header.owner);
        // Element width is the bits needed to index an entry. For example, 1000 entries give 10
        // bits, and 500 elements then take ceil(5000 / 8) = 625 bytes.
        final int logBase2Ceiling = otMath.logBase2Ceiling(header.position);
        final int lengthBytes = otMath.ceiling(header.count * logBase2Ceiling / 8.0);
        header.anchor = null;
        // A null reader marks the header as unusable, so everything from the string block onward
        // is skipped and the constructor returns early below.
        if ((header.anchor = BitPackedReader.create(reader, lengthBytes, logBase2Ceiling)) == null) {
            header.nextReading = false;
        }
        else {
            // Widths of the per-entry shared-prefix lengths and added-byte lengths. Both arrays
            // hold one value per entry and are read fully before the string bytes that follow them
            // in the file.
            final int prefixBits = ByteBufferReader.readBigEndianInt(reader, buffer);
            final int prefixBytes = otMath.ceiling(header.position * prefixBits / 8.0);
            final ByteArrayBuffer prefixData = new ByteArrayBuffer(prefixBytes);
            reader.Read(prefixData.data, prefixBytes);
            final BitPackedReader prefixReader = new BitPackedReader(prefixBits);
            prefixReader.load(prefixData, prefixBytes);
            final int suffixBits = ByteBufferReader.readBigEndianInt(reader, buffer);
            final int suffixBytes = otMath.ceiling(header.position * suffixBits / 8.0);
            final ByteArrayBuffer suffixData = new ByteArrayBuffer(suffixBytes);
            reader.Read(suffixData.data, suffixBytes);
            final BitPackedReader suffixReader = new BitPackedReader(suffixBits);
            suffixReader.load(suffixData, suffixBytes);
            final int valueBitWidth = ByteBufferReader.readBigEndianInt(reader, buffer);
            header.readingSource = BitPackedReader.create(reader, otMath.ceiling(header.count * valueBitWidth / 8.0), valueBitWidth);
            final int blockSize = ByteBufferReader.readBigEndianInt(reader, buffer);
            header.startLocation = new ByteArrayBuffer(blockSize);
            // The first entry has no predecessor, so its shared-prefix value is read and
            // discarded. Its added length is its full byte length, read straight into the start of
            // the block.
            prefixReader.readNext();
            int offset = suffixReader.readNext();
            reader.Read(((ByteStore)header.startLocation).toByteArray(), offset);
            // One slot more than the entry count, because slot i holds the start of entry i and
            // slot i + 1 its end.
            final int slots = header.position + 1;
            final int slotBits = valueBitWidth + 4;
            final IndexedCounter offsetTable = new IndexedCounter();
            offsetTable.lock = new Object();
            // Slots are grouped by 16 (shift 4, mask 15), with one summary value per group; each
            // slot uses valueBitWidth + 4 bits.
            offsetTable.shiftBits = 4;
            offsetTable.mask = 15;
            // Rounds the table up to whole bytes, expressed in bits. For example, 1001 slots of 20
            // bits need 20020 bits, which round to 2503 bytes or 20024 bits.
            final int tableBits = otMath.ceiling(slots * slotBits / 8.0) * 8;
            offsetTable.blockArray = new BitPackedReader(tableBits, slotBits);
            final int groups = slots >> 4;
            // Group count rounds up. For example, 1001 slots give 62 full groups plus a partial
            // one, so there are 63.
            final int groupCount = (slots & 0xf) != 0 ? groups + 1 : groups;
            offsetTable.summaryTree = new IntArray(groupCount);
            header.endLocation = offsetTable;
            offsetTable.setAt(0, 0);
            ((IndexedCounter)header.endLocation).setAt(1, offset);
            // Rebuilds each entry from the one before it. For example, if entry 0 is 5 bytes long,
            // slots 0 and 1 hold 0 and 5. If entry 1 shares 2 bytes and adds 3, bytes 0-1 are
            // copied to 5-6, three bytes are read into 7-9, and slot 2 becomes 10.
            int previous = 0;
            int entry = 1;
            while (entry < header.position) {
                final int shared = prefixReader.readNext();
                final int added = suffixReader.readNext();
                // copy the bytes shared with the previous entry
                for (int k = 0; k < shared; ++k) {
                    // Shared bytes come from the previous entry's start, so previous must only
                    // advance after this copy and the read below.
                    final byte sharedByte = ((ByteStore)header.startLocation).getByte(previous + k);
                    ((ByteStore)header.startLocation).setByte(offset + k, sharedByte);
                }
                reader.Read(((ByteStore)header.startLocation).toByteArray(), offset + shared, added);
                final int end = shared + added + offset;
                final IndexedCounter table = (IndexedCounter)header.endLocation;
                // entry is incremented before storing, so the end of the entry just built lands in
                // the slot after its start.
                ++entry;
                table.setAt(entry, end);
                previous = offset;
                offset = end;
            }
            // Copies the packed offset table byte by byte into a RawByteBuffer and builds a new
            // reader over it with the same bitCount. The string block below is copied the same
            // way.
            final IndexedCounter offsets = (IndexedCounter)header.endLocation;
            final BitPackedReader blockArray = offsets.blockArray;
            final ByteStore packedData = blockArray.buffer;
            final byte[] byteArray = packedData.toByteArray();
            final int packedLength = packedData.Length();
            final RawByteBuffer rawByteBuffer = new RawByteBuffer(packedLength, 1);
            for (int l = 0; l < packedLength; ++l) {
                rawByteBuffer.buffer.put(byteArray[l]);
            }
            final BitPackedReader blockArray2 = new BitPackedReader();
            blockArray2.bitCount = blockArray.bitCount;
            blockArray2.load(rawByteBuffer, packedData.Length());
            offsets.blockArray = blockArray2;
            offsets.summaryTree = IntBufferFactory.toIntBuffer((RangedIntArray)offsets.summaryTree);
            final ComparableObject blocks = header.startLocation;
            final byte[] blockBytes = ((ByteStore)blocks).toByteArray();
            final int blockLength = ((ByteStore)blocks).Length();
            final RawByteBuffer blocks2 = new RawByteBuffer(blockLength, 1);
            for (int m = 0; m < blockLength; ++m) {
                blocks2.buffer.put(blockBytes[m]);
            }
            header.startLocation = blocks2;
        }
        // The header is stored before the check, so an invalid instance still exposes it while
        // lengthTable, valueTable and bitReader stay null.
        if (!(this.header = header).nextReading) {
            this.valid = false;
            return;
        }
        final int count = this.header.position;
        this.lengthTable = new IntArray(count);
        this.valueTable = new IntArray(count);
        final byte[] scratch = new byte[4];
        // Modulus used to decode the gaps between consecutive entry start positions.
        final int modulus = ByteBufferReader.readBigEndianInt(reader, scratch);
        final int codeSize = ByteBufferReader.readBigEndianInt(reader, scratch);
        final ByteArrayBuffer codeData = new ByteArrayBuffer(codeSize);
        reader.Read(codeData.data, codeSize);
        final GolombBitCoder positionCoder = new GolombBitCoder();
        positionCoder.load(codeData, codeSize);
        positionCoder.setModulus(modulus);
        final int[] positions = ((RangedIntArray)this.lengthTable).toIntArray();
        // Starts at -1 so each decoded gap is added to a running sum. For example, gaps 1, 5 and 3
        // give start positions 0, 5 and 8.
        int bitOffset = -1;
        for (int n = 0; n < count; ++n) {
            bitOffset += positionCoder.decodeValue();
            positions[n] = bitOffset;
        }
        this.lengthTable = IntBufferFactory.toIntBuffer((RangedIntArray)this.lengthTable);
        // Table of shared moduli indexed by entry count minus one, used for entries whose count
        // falls within it.
        final int commonCount = ByteBufferReader.readBigEndianInt(reader, scratch);
        final int[] commonValues = new int[commonCount];
        for (int n = 0; n < commonCount; ++n) {
            commonValues[n] = ByteBufferReader.readBigEndianInt(reader, scratch);
        }
        final int valueBits = ByteBufferReader.readBigEndianInt(reader, scratch);
        // The byte length is read as an argument, after valueBits, matching the order in the file.
        final BitPackedReader valueReader = BitPackedReader.create(reader, ByteBufferReader.readBigEndianInt(reader, scratch), valueBits);
        // On failure valid is cleared, but the final stream is still read below. valueTable then
        // stays the unconverted IntArray.
        if (valueReader == null) {
            this.valid = false;
            otLogger.Instance().LogWarning("Failed to create compressor for B values");
        }
        else {
            for (int n = 0; n < count; ++n) {
                final int entries = ((RangedIntArray)this.header.owner).getIntAt(n);
                int entryModulus;
                // small counts use the shared table, others are stored explicitly
                if (entries <= commonCount && entries > 0) {
                    // For example, with 3 shared moduli an entry whose count is 2 uses
                    // commonValues[1], while counts of 0 or 7 take the next explicit value.
                    entryModulus = commonValues[entries - 1];
                }
                else {
                    // Explicit moduli are consumed in entry order and only for out-of-range
                    // counts, so skipping or reordering entries misaligns the rest.
                    entryModulus = valueReader.readNext();
                }
                ((RangedIntArray)this.valueTable).setRange(n, entryModulus);
            }
            this.valueTable = IntBufferFactory.toIntBuffer((RangedIntArray)this.valueTable);
        }
        // The bit stream that lengthTable's start positions point into; it is read last.
        final int codeLength = ByteBufferReader.readBigEndianInt(reader, scratch);
        final GolombBitCoder bitReader = new GolombBitCoder();
        bitReader.loadFromFile(reader, codeLength);
        this.bitReader = bitReader;
    }

    /**
     * Sums the per-entry counts to size the output, then decodes each id's list into it. Results
     * are grouped in input order unless sortResult is set.
     */
    public final IntArray expandIds(final IntArray set, final boolean sortInput, final boolean sortResult) {
        final int length = set.length;
        final int[] values = set.values;
        // Sorts the caller's array in place, so the caller sees it reordered.
        if (sortInput) {
            Sorter.introSortInts(values, 0, length, this.workBuffer);
        }
        int total = 0;
        for (int i = 0; i < length; ++i) {
            final int id = values[i];
            // Negative ids are skipped, and an id equal to its immediate predecessor is skipped.
            // Only adjacent duplicates are removed, so unsorted input can still expand the same id
            // twice. For example, ids [3, 3, 5] with counts 2 and 4 give 6 slots.
            if (id >= 0 && (i <= 0 || id != values[i - 1])) {
                total += ((RangedIntArray)this.header.owner).getIntAt(id);
            }
        }
        final IntArray set2 = new IntArray(total);
        final int[] values2 = set2.values;
        int filled = 0;
        for (int j = 0; j < length; ++j) {
            final int id = values[j];
            if (id >= 0 && (j <= 0 || id != values[j - 1])) {
                final int entries = ((RangedIntArray)this.header.owner).getIntAt(id);
                // Position and modulus are shared state on one decoder, so they must be set and
                // consumed without another thread interleaving.
                synchronized (this.lock) {
                    final BitReader bitReader = this.bitReader;
                    final int start = ((RangedIntArray)this.lengthTable).getIntAt(id);
                    bitReader.bitPosition = start;
                    this.bitReader.setModulus(((RangedIntArray)this.valueTable).getIntAt(id));
                    // Values are stored as gaps from a running sum starting at -1, the same scheme
                    // as the start positions in the constructor.
                    int decodeValue = -1;
                    for (int k = 0; k < entries; ++k) {
                        decodeValue += this.bitReader.decodeValue();
                        values2[filled + k] = decodeValue;
                    }
                    filled += entries;
                }
            }
        }
        if (sortResult) {
            Sorter.introSortInts(set2.values, 0, set2.length, this.workBuffer);
        }
        return set2;
    }

    /**
     * Normalises the pattern, finds up to 100 wildcard positions, then chooses a lookup shape:
     * exact, one wildcard, one wildcard run, or several separated literals. Rotated searches use
     * the form text-after-wildcards, '$', text-before.
     */
    public final IntArray matchPattern(final int mode, final OtString pattern) {
        final String value = pattern.value;
        final MutableText mutableText = new MutableText(value);
        // move '?' before '*' and collapse repeated '*'
        while (mutableText.replaceAll2("*?", "?*", false)) {
        }
        // After swapping, every run of wildcards is '?' repeated, optionally ending in one '*'.
        // For example, "a*?*b" becomes "a?**b" and then "a?*b". Later branches rely on this.
        while (mutableText.replaceAll2("**", "*", false)) {
        }
        // Mode 1 adds a "*[" prefix or a "]*" suffix depending on whether the edge characters are
        // at or below U+00FF.
        if (mode == 1) {
            if (mutableText.buffer.length() >= 2) {
                boolean prefixed;
                if (mutableText.charAtIndex(0) <= '\u00ff') {
                    // A leading '?' still gets the prefix when the next character is at or below
                    // U+00FF and is not a wildcard. For example, "?x" becomes "*[?x".
                    if (mutableText.charAtIndex(0) == '?' && mutableText.charAtIndex(1) <= '\u00ff' && mutableText.charAtIndex(1) != '?' && mutableText.charAtIndex(1) != '*') {
                        mutableText.buffer.insert(0, "*[");
                        mutableText.cachedString = null;
                        prefixed = true;
                    }
                    else if (mutableText.charAtIndex(0) == '?' || mutableText.charAtIndex(0) == '*') {
                        prefixed = false;
                    }
                    else {
                        mutableText.buffer.insert(0, "*[");
                        mutableText.cachedString = null;
                        prefixed = true;
                    }
                }
                else {
                    prefixed = false;
                }
                // The suffix is only added when no prefix was added, and the last non-'?' edge
                // character is above U+00FF.
                if (!prefixed && mutableText.charAtIndex(mutableText.buffer.length() - 1) > '\u00ff') {
                    mutableText.appendString("]*");
                }
                else if (!prefixed && mutableText.charAtIndex(mutableText.buffer.length() - 1) == '?' && mutableText.charAtIndex(mutableText.buffer.length() - 2) > '\u00ff') {
                    mutableText.appendString("]*");
                }
            }
            else if (mutableText.buffer.length() == 1) {
                if (mutableText.charAtIndex(0) <= '\u00ff' && mutableText.charAtIndex(0) != '*') {
                    mutableText.buffer.insert(0, "*[");
                    mutableText.cachedString = null;
                }
                else if (mutableText.charAtIndex(0) > '\u00ff') {
                    mutableText.appendString("]*");
                }
            }
        }
        final String s = mutableText.buffer.toString();
        final int length = s.length();
        final ObjectList2 list = new ObjectList2(Integer.class);
        int found = 0;
        // Only the first 100 wildcard positions are recorded; any further wildcards stay in s as
        // ordinary characters for the lookups below.
        for (int i = 0; i < length && found < 100; ++i) {
            final char char1 = s.charAt(i);
            if (char1 == '*' || char1 == '?') {
                ++found;
                list.addItem(i);
            }
        }
        final ArrayList items = list.items;
        final int size = items.size();
        // No wildcards means an exact lookup with no leading, trailing or length constraints.
        if (size == 0) {
            return this.header.findIndices(s, false, false, false, 0, 0);
        }
        // A single wildcard at the start or end is stripped; one in the middle rotates the text.
        // For example, "ab?d" becomes "d$ab" with both flags set.
        if (size == 1) {
            final int index = (Integer) list.getAt(0L);
            final MutableText text = new MutableText(s);
            int textLength = s.length();
            boolean leading;
            boolean trailing;
            if (index == 0) {
                text.keepSubstring(1, text.buffer.length() - 1);
                leading = true;
                trailing = false;
            }
            else if (index == textLength - 1) {
                text.keepSubstring(0, text.buffer.length() - 1);
                trailing = true;
                leading = false;
            }
            else {
                // wildcard in the middle: search for "suffix$prefix"
                final int after = index + 1;
                text.keepSubstring(after, textLength - after);
                text.appendChar('$');
                text.appendSubstring(0, index, s);
                leading = true;
                trailing = true;
            }
            final String literal = text.buffer.toString();
            // A '?' fixes the length to the whole pattern length; for '*' both bounds are passed
            // as 0.
            final boolean single = s.charAt(index) == '?';
            if (!single) {
                textLength = 0;
            }
            return this.header.findIndices(literal, leading, trailing, single, textLength, textLength);
        }
        if (size == 2) {
            final int length3 = s.length();
            // Wildcards at both ends, as in "*x*", become a plain contains search for the middle
            // text.
            if ((Integer) list.getAt(0L) == 0 && (Integer) list.getAt(1L) == length3 - 1
                    && s.charAt((Integer) list.getAt(0L)) == '*'
                    && s.charAt((Integer) list.getAt(1L)) == '*') {
                final MutableText mutableText3 = new MutableText(s);
                mutableText3.keepSubstring(1, length3 - 2);
                return this.header.findIndices(mutableText3.buffer.toString(), true, true, false, 0, 0);
            }
            // Two adjacent wildcards form a run; by the normalisation above, a trailing '?' means
            // "??" and a trailing '*' means "?*".
            if ((Integer) list.getAt(1L) == (Integer) list.getAt(0L) + 1) {
                final MutableText mutableText3 = new MutableText(s);
                int minLength;
                int maxLength;
                if (s.charAt((Integer) list.getAt(1L)) == '?') {
                    minLength = length3;
                    maxLength = minLength;
                }
                else {
                    // For example, "ab?*" needs at least 3 characters and has no upper bound,
                    // while "ab??" needs exactly 4.
                    minLength = length3 - 1;
                    maxLength = Integer.MAX_VALUE;
                }
                boolean leading;
                boolean trailing;
                if ((Integer) list.getAt(0L) == 0) {
                    mutableText3.keepSubstring(2, mutableText3.buffer.length() - 2);
                    leading = true;
                    trailing = false;
                }
                else if ((Integer) list.getAt(0L) == length3 - 2) {
                    mutableText3.keepSubstring(0, mutableText3.buffer.length() - 2);
                    trailing = true;
                    leading = false;
                }
                else {
                    mutableText3.keepSubstring((Integer) list.getAt(0L) + 2, length3 - ((Integer) list.getAt(0L) + 2));
                    mutableText3.appendChar('$');
                    mutableText3.appendSubstring(0, (Integer) list.getAt(0L), s);
                    leading = true;
                    trailing = true;
                }
                return this.header.findIndices(mutableText3.buffer.toString(), leading, trailing, true, minLength, maxLength);
            }
            return this.matchLiterals(s, list);
        }
        // Any gap between wildcard positions sends the pattern to literal splitting instead.
        final int size2 = items.size();
        for (int i = 1; i < size2; ++i) {
            if ((Integer) list.getAt(i) != (Integer) list.getAt(i - 1) + 1) {
                return this.matchLiterals(s, list);
            }
        }
        final int length2 = s.length();
        final MutableText mutableText2 = new MutableText(s);
        int minLength;
        int maxLength;
        // The run's last character decides the bounds. For example, "??*ab" has a minimum of 4 and
        // no maximum, and is searched as "ab" with the leading flag.
        if (s.charAt((Integer) list.getAt(size2 - 1)) == '?') {
            minLength = length2;
            maxLength = minLength;
        }
        else {
            minLength = length2 - 1;
            maxLength = Integer.MAX_VALUE;
        }
        boolean leading;
        boolean trailing;
        if ((Integer) list.getAt(0L) == 0) {
            mutableText2.keepSubstring(size2, mutableText2.buffer.length() - size2);
            leading = true;
            trailing = false;
        }
        else if ((Integer) list.getAt(0L) == length2 - size2) {
            mutableText2.keepSubstring(0, mutableText2.buffer.length() - size2);
            trailing = true;
            leading = false;
        }
        else {
            mutableText2.keepSubstring((Integer) list.getAt(0L) + size2, length2 - ((Integer) list.getAt(0L) + size2));
            mutableText2.appendChar('$');
            mutableText2.appendSubstring(0, (Integer) list.getAt(0L), s);
            leading = true;
            trailing = true;
        }
        return this.header.findIndices(mutableText2.buffer.toString(), leading, trailing, true, minLength, maxLength);
    }

    /**
     * Looks up every literal piece, keeps the smallest result set, and confirms each candidate by
     * matching its full string against the pattern. It returns null when any piece lookup returns
     * null.
     */
    public final IntArray matchLiterals(final String s, final ObjectList2 list) {
        final int size = list.items.size();
        final int length = s.length();
        final ObjectList2 list2 = new ObjectList2(String.class);
        final OtString text = new OtString(s);
        // Collects the non-empty text between consecutive wildcards. For example, "ab*cd*ef" gives
        // "cd".
        for (int i = 1; i < size; ++i) {
            final int start = (Integer) list.getAt(i - 1) + 1;
            final int end = (Integer) list.getAt(i);
            if (start != end) {
                list2.addItem(text.substring(start, end).value);
            }
        }
        // Text outside the first and last wildcards becomes one rotated piece; for "ab*cd*ef" that
        // is "ef$ab".
        if ((Integer) list.getAt(0L) != 0 || (Integer) list.getAt(size - 1) != length - 1) {
            final MutableText mutableText = new MutableText(length);
            final long last = size - 1;
            if ((Integer) list.getAt(last) != length - 1) {
                mutableText.appendSubstring((Integer) list.getAt(last) + 1, length - ((Integer) list.getAt(last) + 1), s);
            }
            mutableText.appendChar('$');
            if ((Integer) list.getAt(0L) != 0) {
                mutableText.appendSubstring(0, (Integer) list.getAt(0L), s);
            }
            list2.addItem(mutableText.buffer.toString());
        }
        final int size2 = list2.items.size();
        IntArray set2 = null;
        // keep the smallest candidate set over all literal parts
        for (int n = 0; n < size2; ++n) {
            final String string = (String)list2.getAt(n);
            final IntArray indices = this.header.findIndices(string, true, true, false, 0, 0);
            // A null lookup ends the search and makes the whole result null, even if other pieces
            // had matches.
            if (indices == null) {
                set2 = null;
                break;
            }
            if (set2 == null || indices.length < set2.length) {
                set2 = indices;
            }
        }
        if (set2 == null) {
            return null;
        }
        // Candidates only share one literal piece, so each is read back and checked against the
        // whole pattern before being kept.
        final ObjectList2 list3 = new ObjectList2(Integer.class);
        for (int j = 0; j < set2.length; ++j) {
            final int id = set2.values[j];
            final String string2 = this.header.readString(id);
            if (WildcardMatcher.matchWildcard(0, 0, string2, s)) {
                list3.addItem(id);
            }
        }
        return new IntArray(list3);
    }
}
