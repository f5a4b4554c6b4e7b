/*
 * Collects distinct words into numbered entries and lays them out as a binary word dictionary.
 * addWord gives each new word the next id and records it in both maps. It then appends the word to
 * the last dictionary and notes the word's starting offset in the last jump table, opening new
 * ones when size limits are reached. serialize writes four consecutive blocks: a jump-table index,
 * a header with per-dictionary records and the first jump table, the entries of the later jump
 * tables, and the words as length-prefixed 16-bit characters. A dictionary's Count is in 16-bit
 * units, which serialize doubles to get bytes.
 */
package unnamed;

import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otFoundation.exception.otException;

public final class WordDictionaryBuilder extends ComparableObject {
    /**
     * Supplies the leading short and the 200 shorts that serialize copies into the header.
     */
    public ShortBuffer header;

    public ElementList dictionaries;
    /**
     * Each element is a list of IntValue offsets. The last one receives new words, the first is
     * stored inside the header, and the rest go to a separate section.
     */
    public ElementList jumpTables;

    public TypedMap wordToId;
    public TypedMap idToWord;

    public int nextId;
    /**
     * Minimum number of 24-byte dictionary records reserved in the header, even when fewer
     * dictionaries exist.
     */
    public int dictionaryCount;
    public int maxDictionaries;
    /**
     * A jump table holding this many entries is closed, and the next word opens a new one.
     */
    public int maxEntriesPerJump;
    /**
     * Set the first time an id reaches the limit checked in addWord, so the id jump happens at
     * most once.
     */
    public boolean overflowed;

    public BuildMessageLog messageLog;

    public final int addWord(String word) {
        TypedMap wordToId = this.wordToId;
        // Id 0 counts as absent; a positive id means the word is already stored, and that id is
        // returned with nothing changed.
        int mappedWordId = (Integer) wordToId.getValue(word);
        if (mappedWordId > 0) return mappedWordId;
        
        int newWordId = this.nextId;
        this.nextId = newWordId + 1;
        wordToId.put(word, newWordId);
        this.idToWord.put(newWordId, word);
        int wordLength = word.length();
        
        ObjectList dictionaries = this.dictionaries;
        // Relies on dictionaries and jumpTables each holding at least one list before the first
        // call, since it always takes the last one.
        ParserState dictionary = (ParserState) dictionaries.getItem((dictionaries.items.size() - 1));
        
        // Count is in 16-bit units, one for the length plus one per character. For example, a
        // Count of 29990 and a 9-letter word give 29990 + 1 + 9 = 30000, so the word goes to a
        // fresh dictionary.
        if (dictionary.Count + 1 + wordLength >= 30000) dictionary = this.newDictionary();
        
        ElementList jumpTables = this.jumpTables;
        ElementList jumpTable = (ElementList) jumpTables.getItem((jumpTables.items.size() - 1));
        if (jumpTable.items.size() >= maxEntriesPerJump) {
            // Logs an error and returns 0 instead of opening a twentieth jump table; the id and
            // map entries made above stay in place.
            if (jumpTables.items.size() + 1 >= 20) {
                this.messageLog.AddErrorMsg("The dictionary jump table is too big. 8 is the limit right now!", 0, null);
                return 0;
            } 

            ElementList newJumpTable = new ElementList();
            jumpTables.add(newJumpTable);
            
            jumpTable = newJumpTable;
            // Makes a new jump table's first word sit at offset 0 of a fresh dictionary, unless
            // the current dictionary is still empty.
            if (dictionary.Count > 0) dictionary = this.newDictionary();
        }
        
        // The entry is the word's starting offset within its dictionary, taken before Count grows.
        IntValue offsetValue = new IntValue(dictionary.Count);
        jumpTable.add(offsetValue);
        int dictionaryIndex = jumpTables.items.size() - 1;
        ElementList wordList = dictionary.Buffer;
        
        // A dictionary's Position records the index of the jump table that holds its first word.
        if (wordList.items.size() == 0) dictionary.Position = dictionaryIndex;
        
        NamedCount entry = new NamedCount();
        entry.count = newWordId;
        entry.name = word;
        wordList.add(entry);
        dictionary.Count += 1 + word.length();
        // Once the id limit is reached, later words continue in a new section with a separate id range
        if (!this.overflowed && newWordId >= 58990) {
            this.overflowed = true;
            jumpTables.add(new ElementList());
            this.newDictionary();
            // The word that crossed 58990 keeps its own id; only words added later get ids from
            // 1879048193 upward, in the jump table and dictionary opened here.
            this.nextId = 1879048193;
        }

        return newWordId;
    }

    /**
     * Builds one byte block meant to start at dictionaryOffset; every offset written inside
     * already includes dictionaryOffset.
     */
    public final ByteStore2 serialize(int dictionaryOffset)
    {
        IntValue offsetCellValue = new IntValue(dictionaryOffset);

        ObjectList dictionaries = this.dictionaries;
        int dictionaryCount = dictionaries.items.size();

        ObjectList jumpTables = this.jumpTables;
        int jumpTableCount = jumpTables.items.size();

        int headerSize = this.computeHeaderSize();
        
        int bytesStart = offsetCellValue.number;
        bytesStart += headerSize;
        
        // The index is five shorts (10 bytes) plus 6 bytes for each jump table after the first: an
        // int offset and a short byte count. For example, three tables give 10 + 2 * 6 = 22. With
        // one table the 4-byte form adds nothing, so only the 10-byte head is written.
        int jumpTableSize = 10 + (jumpTableCount - 1) * 4;
        int jumpIndexEntrySize = 1;
        
        if (jumpTableCount > 1) {
            jumpIndexEntrySize = 2;
            jumpTableSize = 10 + (jumpTableCount - 1) * 6;
        }
        
        byte[] jumpTableBytes = new byte[jumpTableSize];
        ByteBufferReader buf = new ByteBufferReader(jumpTableBytes);
        
        // Index head: entry-size flag, the index size twice, the header size and the jump table
        // count.
        buf.writeShort(jumpIndexEntrySize);
        buf.writeShort(jumpTableSize);
        buf.writeShort(jumpTableSize);
        buf.writeShort(headerSize);
        buf.writeShort(jumpTableCount);

        // Data of the later jump tables follows the index and the header, so the first offset is
        // dictionaryOffset + headerSize + jumpTableSize.
        int jumpTableOffset = bytesStart + jumpTableSize;
        int jumpEntryValueByteCount = 0;
        
        int i = 1;
        if (i < jumpTableCount) {
            do {
                // Each jump entry is one short, so the recorded length is 2 bytes per entry.
                jumpEntryValueByteCount = ((ElementList) jumpTables.getItem(i)).items.size() * 2;
                buf.writeInt(jumpTableOffset);
                buf.writeShort(jumpEntryValueByteCount);
                jumpTableOffset += jumpEntryValueByteCount;
                i++;
            } while (i < jumpTableCount);
        }
        
        ByteStore2 jumpTableStore = new ByteStore2(jumpTableBytes, jumpTableSize, true);
        // After the loop this is where the word section starts, since the later jump tables' data
        // fills the gap up to it.
        offsetCellValue.setNumber(jumpTableOffset);

        int bytesCount = jumpTableStore.capacity;
        int currentOffset = offsetCellValue.number;
        int headerSizeAgain = this.computeHeaderSize();

        // Header layout is 2 + 2 + 200 * 2 = 404 bytes of shorts, then 24 bytes per dictionary
        // record, then 2 bytes per first-table entry, matching computeHeaderSize.
        byte[] headerBytes = new byte[headerSizeAgain];
        buf = new ByteBufferReader(headerBytes);
        
        ShortBuffer header = this.header;
        buf.writeShort(header.initialValue);

        dictionaryCount = dictionaries.items.size();
        buf.writeShort(dictionaryCount);

        for (i = 0; i < 200; i++)
        {
            buf.writeShort(header.values[i]);
        }

        int dictionaryCount2 = dictionaries.items.size();
        int defaultDictionaryCount = this.dictionaryCount;

        int dictionaryCountInHeader = (dictionaryCount2 > defaultDictionaryCount) ? dictionaryCount2 : defaultDictionaryCount;
        // Records are written for the larger of the real and reserved counts, and reserved slots
        // past the real dictionaries stay zero because the array is new.
        for (int k = 0; k < dictionaryCountInHeader; ++k) {
            if (k >= dictionaries.items.size()) {
                buf.position += 24;
                continue;
            }

            ParserState dictionary = (ParserState) dictionaries.getItem(k);
            ObjectList items = dictionary.Buffer;
            
            // An empty dictionary records 0 as both its first and last word id.
            int firstValue = (items.items.size() > 0) ? ((NamedCount) items.getItem(0L)).count : 0;
            buf.writeInt(firstValue);

            items = dictionary.Buffer;

            int secondValue;
            if (items.items.size() > 0) {
                int lastIndex = items.items.size() - 1;
                secondValue = ((NamedCount) items.getItem(lastIndex)).count;
            } else {
                secondValue = 0;
            }

            buf.writeInt(secondValue);
            // Each record holds six ints: the first id, the last id, a 1-based dictionary number,
            // the jump table index, the absolute start of its words and their byte length.
            buf.writeInt(k + 1);
            buf.writeInt(dictionary.Position);
            buf.writeInt(currentOffset);

            int valueByteCount = dictionary.Count * 2;
            buf.writeInt(valueByteCount);

            currentOffset += valueByteCount;
        }

        ObjectList firstJumpTable = (ObjectList) jumpTables.getItem(0L);
        for (int expectedCount = firstJumpTable.items.size(), j = 0; j < expectedCount; ++j) {
            IntValue groupValue = (IntValue) firstJumpTable.getItem(j);
            buf.writeShort(groupValue.number);
        }

        ByteStore2 headerStore = new ByteStore2(headerBytes, headerSizeAgain, true);
        offsetCellValue.setNumber(currentOffset);

        bytesCount += headerStore.capacity;

        ByteStore2 dictionarySectionStore;
        // With a single jump table this section is absent and adds 0 bytes.
        if (jumpTables.items.size() <= 1) {
            dictionarySectionStore = null;
        } else {
            int expectedCount = 0;
            for (i = 1; i < jumpTables.items.size(); ++i) {
                expectedCount += ((ObjectList) jumpTables.getItem(i)).items.size();
            }

            int dictionarySectionBufferSize = expectedCount * 2;
            byte[] dictionarySectionBuffer = new byte[dictionarySectionBufferSize];
            ByteBufferReader dictionarySectionBuf = new ByteBufferReader(dictionarySectionBuffer);

            for (i = 1; i < jumpTables.items.size(); ++i) {
                ObjectList dictionarySection = (ObjectList) jumpTables.getItem(i);
                expectedCount = dictionarySection.items.size();

                for (int m = 0; m < expectedCount; ++m) {
                    IntValue dictionaryId = (IntValue) dictionarySection.getItem(m);
                    dictionarySectionBuf.writeShort(dictionaryId.number);
                }
            }

            dictionarySectionStore = new ByteStore2(dictionarySectionBuffer, dictionarySectionBufferSize, true);
        }

        headerSizeAgain = dictionarySectionStore != null ? dictionarySectionStore.capacity : 0;
        bytesCount += headerSizeAgain;

        int wordCount = 0;
        for (i = 0; i < dictionaries.items.size(); ++i) {
            wordCount += ((ParserState) dictionaries.getItem(i)).Count;
        }

        // The summed Count equals the number of shorts written below, one length plus one per
        // character for each word, so the buffer fills exactly.
        int wordBufferSize = wordCount * 2;
        byte[] wordBuffer = new byte[wordBufferSize];
        ByteBufferReader wordBuf = new ByteBufferReader(wordBuffer);

        for (i = 0; i < dictionaries.items.size(); ++i) {
            ParserState dictionaryData = (ParserState) dictionaries.getItem(i);
            ObjectList wordList = dictionaryData.Buffer;

            for (int n = 0; n < wordList.items.size(); ++n) {
                NamedCount entryData = (NamedCount) wordList.getItem(n);
                String wordName = entryData.name;
                int wordLength = wordName.length();

                wordBuf.writeShort(wordLength);
                for (int pos = 0; pos < wordLength; ++pos) {
                    int ch = wordName.charAt(pos);
                    wordBuf.writeShort(ch);
                }
            }
        }

        ByteStore2 wordSectionStore = new ByteStore2(wordBuffer, wordBufferSize, true);
        bytesCount += wordSectionStore.capacity;

        // Blocks are copied in the order index, header, later jump tables and words, the order the
        // offsets above assume.
        byte[] result = new byte[bytesCount];

        arrcpy(result, 0, jumpTableStore.bytes, 0, jumpTableStore.capacity);
        int entryCopyOffset = jumpTableStore.capacity + 0;

        arrcpy(result, entryCopyOffset, headerStore.bytes, 0, headerStore.capacity);
        entryCopyOffset += headerStore.capacity;

        if (dictionarySectionStore != null) {
            arrcpy(result, entryCopyOffset, dictionarySectionStore.bytes, 0, dictionarySectionStore.capacity);
            entryCopyOffset += dictionarySectionStore.capacity;
        }

        arrcpy(result, entryCopyOffset, wordSectionStore.bytes, 0, wordSectionStore.capacity);

        return new ByteStore2(result, bytesCount, true);
    }

    /**
     * Must match the header bytes serialize writes. With 3 dictionaries, a reserved count of 2 and
     * 5 first-table entries, it gives 404 + 3 * 24 + 2 * 5 = 486.
     */
    public final int computeHeaderSize() {
        ObjectList dictionaries = this.dictionaries;
        int dictionaryCount = dictionaries.items.size();

        int dictionaryHeaderLimit = this.dictionaryCount;
        int maxDictionaryCount = (dictionaryCount > dictionaryHeaderLimit)
                ? dictionaries.items.size()
                : dictionaryHeaderLimit;

        int totalHeaderSize = 404 + maxDictionaryCount * 24;

        ElementList jumpTables = this.jumpTables;
        ElementList firstJumpTable = (ElementList) jumpTables.getItem(0L);
        int jumpTableEntries = firstJumpTable.items.size();

        totalHeaderSize += 2 * jumpTableEntries;
        return totalHeaderSize;
    }

    /**
     * Throws otException when adding would make the count reach maxDictionaries, so at most
     * maxDictionaries - 1 dictionaries exist. With a limit of 5, the call that would add the fifth
     * throws.
     */
    public final ParserState newDictionary() {
        ElementList dictionaries = this.dictionaries;
        int newDictionarySize = dictionaries.items.size() + 1;

        if (newDictionarySize >= maxDictionaries) {
            throw new otException("Too many dictionaries. MaxNumberDictionaries too small -- TODO: add support for dictionary sections");
        }

        ParserState dictionary = new ParserState();
        dictionaries.add(dictionary);
        return dictionary;
    }
}
