/*
 * Opens a dictionary file, wrapped in an EncryptedInputStream when a parent store is given, and
 * reads its header, a table of dictionary bounds, a letter-group table and further jump tables
 * into memory. load validates the first four bytes before reading more. If that check fails, it
 * returns a loader with its stream open, no tables and a null dictionaryList. The stream stays in
 * the loader until Dispose(true) releases it.
 */
package unnamed;

import core.otFoundation.exception.otException;

public final class DictionaryLoader extends DisposableBase {
    public DisposableBase stream;
    public Object lock;
    public TypedMap stringIndex;
    public ShortValue header;
    public ObjectArray jumpTableList;
    public ObjectArray dictionaryList;

    /**
     * Releases the stream only on the disposing path and nulls it, so a repeated call does
     * nothing.
     */
    @Override
    public final void Dispose(boolean disposed) {
        if (disposed && this.stream != null) {
            this.stream.Dispose();
            this.stream = null;
        }

    }

    public static DictionaryLoader load(DatabaseStore nrp, ByteStore2 parent) {
        DictionaryLoader loader = new DictionaryLoader();
        loader.lock = new Object();
        loader.stringIndex = new TypedMap(String.class);
        loader.header = new ShortValue();
        loader.jumpTableList = new ObjectArray(RangedIntArray.class, 20);
        loader.dictionaryList = null;
        AbstractFile voiceStore = AbstractFile.CreateInstance();
        voiceStore.SetFileReference(nrp);
        if (parent != null) {
            EncryptedInputStream stream = new EncryptedInputStream(voiceStore, parent);
            stream.OpenReadonly();
            loader.stream = stream;
        } else {
            voiceStore.OpenReadonly();
            loader.stream = voiceStore;
        }

        // The first four bytes hold two little-endian shorts: a version that must be 1 or 2, and a
        // header size from 10 to 999 that includes these four bytes.
        byte[] yearBytes = new byte[4];
        ((SeekableFile)loader.stream).Read(yearBytes, 4);
        ByteBufferReader dis = new ByteBufferReader(yearBytes);
        int version1 = dis.readLittleEndianShort();
        int newSize1 = dis.readLittleEndianShort();
        if ((version1 == 1 || version1 == 2) && newSize1 >= 10 && newSize1 < 1000) {
            // Subtracting 4 accounts for the bytes already read; a header size of 30 reads 26 more
            // bytes.
            byte[] headerBytes = new byte[newSize1 - 4];
            ((SeekableFile)loader.stream).Read(headerBytes, headerBytes.length);
            dis = new ByteBufferReader(headerBytes);
            dis.readLittleEndianShort();
            // The value stored in version is used as the byte length of the content block read
            // after the header.
            int version = dis.readLittleEndianShort();
            int jumpTableCount = dis.readLittleEndianShort();
            if (version1 == 1 && jumpTableCount > 2) {
                throw new otException("Invalid OT Dictionary Header. This otPub needs to be rebuilt.  Version 1 of the header only supports 2 jump tables.");
            } else {
                int[] jumpTableOffsets = new int[jumpTableCount];
                int[] offsets = new int[jumpTableCount];
                // Slot 0 has no file offset because table 0 is the letter-group table taken from
                // the content block. Each table from 1 on has an offset in the header, a short in
                // version 1 or an int in version 2, followed by a short byte size.
                jumpTableOffsets[0] = -1;
                offsets[0] = -1;

                for(int index = 1; index < jumpTableCount; ++index) {
                    if (version1 == 1) {
                        jumpTableOffsets[index] = dis.readLittleEndianShort();
                    } else {
                        jumpTableOffsets[index] = dis.readLittleEndianInt();
                    }

                    offsets[index] = dis.readLittleEndianShort();
                }

                byte[] contentBytes = new byte[version];
                ((SeekableFile)loader.stream).Read(contentBytes, contentBytes.length);
                dis = new ByteBufferReader(contentBytes);
                dis.readLittleEndianShort();
                ShortValue header = loader.header;
                short newSize = (short)dis.readLittleEndianShort();
                header.value = newSize;
                // The dictionary count must be 1 to 100; 400 bytes are then skipped before the
                // bounds records.
                if (header.value <= 100 && header.value >= 1) {
                    dis.position += 100 * 4;
                    loader.dictionaryList = new ObjectArray(BoundsHolder.class, header.value);

                    int index;
                    // Each record is six ints (24 bytes); the first, second, fourth and fifth are
                    // kept as left, top, right and bottom.
                    for(index = 0; index < header.value; ++index) {
                        BoundsHolder n = new BoundsHolder();
                        n.left = dis.readLittleEndianInt();
                        n.top = dis.readLittleEndianInt();
                        dis.readLittleEndianInt();
                        n.right = dis.readLittleEndianInt();
                        n.bottom = dis.readLittleEndianInt();
                        dis.readLittleEndianInt();
                        loader.dictionaryList.setElement(index, n);
                    }

                    // skip the unused dictionary slots
                    for(index = header.value; index < 20; ++index) {
                        // The layout reserves 20 record slots of 24 bytes each; with 20 or more
                        // dictionaries nothing is skipped.
                        dis.position += 6 * 4;
                    }

                    // All bytes left in the content block are read as shorts. With a content
                    // length of 1000 and 3 dictionaries, the position is 2+2+400+20*24 = 884,
                    // giving (1000-884)/2 = 58 entries.
                    int letterGroupCount = (version - dis.position) / 2;
                    IntArray letterGroupTable = new IntArray(letterGroupCount);
                    // The letter-group table sits at index 0 of jumpTableList, ahead of the tables
                    // read from file offsets.
                    loader.jumpTableList.setElement(0L, letterGroupTable);

                    for(int entry = 0; entry < letterGroupCount; ++entry) {
                        int value = dis.readLittleEndianShort();
                        letterGroupTable.values[entry] = value;
                    }

                    for(int table = 1; table < jumpTableCount; ++table) {
                        // Each remaining table is read by seeking to its header offset and reading
                        // its byte size. A size of zero throws after the read, and a size of 10
                        // yields 5 short entries.
                        int tableSize = offsets[table];
                        byte[] jumpBytes = new byte[tableSize];
                        ((SeekableFile)loader.stream).Seek(jumpTableOffsets[table], 0);
                        ((SeekableFile)loader.stream).Read(jumpBytes, jumpBytes.length);
                        if (tableSize == 0) {
                            throw new otException("Error reading dictionary jump table.  The table has a zero size!");
                        }

                        ByteBufferReader jumpReader = new ByteBufferReader(jumpBytes);
                        int numberOfEntries = tableSize / 2;
                        IntArray jumpTable = new IntArray(numberOfEntries);
                        loader.jumpTableList.setElement(table, jumpTable);

                        for(int entry = 0; entry < numberOfEntries; ++entry) {
                            int value = jumpReader.readLittleEndianShort();
                            jumpTable.values[entry] = value;
                        }
                    }

                    return loader;
                } else {
                    throw new otException("Error: Invalid number of dictionaries!");
                }
            }
        } else {
            return loader;
        }
    }
}
