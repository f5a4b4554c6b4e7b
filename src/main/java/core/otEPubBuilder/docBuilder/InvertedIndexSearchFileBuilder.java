package core.otEPubBuilder.docBuilder;

import unnamed.AbstractFile;
import unnamed.BufferedEncryptingWriter;
import unnamed.ByteBufferReader;
import unnamed.ByteStore2;
import unnamed.ComparableObject;
import unnamed.DatabaseStore;
import unnamed.ElementList;
import unnamed.MutableText;
import unnamed.OtString;
import unnamed.SortableVerseReference;
import unnamed.WritableStream;

/**
 *  Builds the file needed for inverted-index-based searches.
 */
public class InvertedIndexSearchFileBuilder extends ComparableObject {

    private int lastBook; // Keep track of where we are in the document as we parse it.
    private int lastChapter;
    private int lastVerse;
    /**
     * Every call to setNextSearchWord raises this, even when the word is dropped, so word numbers
     * count all words seen.
     */
    private int lastWordNumber;

    private ElementList collection;
    private DatabaseStore outputFile;
    private boolean hasWrittenSearchFile;
    private boolean hasGottenNumSearchFileBytes;
    private int numSearchFileBytes;
    private MutableText stringToInsert; // this can be reused
    private BuildMessageLog buildMessageLog;
    private MutableText temp_str;

    public InvertedIndexSearchFileBuilder()
    {
        initialize();
    }

    public InvertedIndexSearchFileBuilder(DatabaseStore searchFile)
    {
        initialize();
        setOutputFile(searchFile);
    }

    /**
     Fill in the byte array for the header for the search file.

     The header starts with a 4-byte int holding the version (1 for a single
     bound, 2 for more), followed by another 4-byte int, which is the
     number of bounds represented by this file.  This is a maximum of 8.

     The rest of the header is an array of 8 4-byte ints, one per bound.
     If there are fewer than 8 bounds, the unused spots in the header array
     are filled with zeroes.
    */
    public int getHeaderBytes(int numberBounds, int[] bounds, byte[] headerBytes) {
        // With a single bound, e.g. bounds {0}, the header is 1, 1, 0 and seven zero ints: 40
        // bytes in all.
        int version = 1;
        if (numberBounds > 1) {
            version = 2;
        }

        // Bounds past the eighth are dropped, but the version was chosen from the count passed in.
        if (numberBounds > 8) {
            numberBounds = 8;
        }

        int currentPosition = 0;
        ByteBufferReader.writeBigEndianInt(headerBytes, currentPosition, version);
        currentPosition += 4;
        ByteBufferReader.writeBigEndianInt(headerBytes, currentPosition, numberBounds);
        currentPosition += 4;

        for (int i = 0; i < numberBounds; i++) {
            ByteBufferReader.writeBigEndianInt(headerBytes, currentPosition, bounds[i]);
            currentPosition += 4;
        }

        // Pads to exactly 8 slots so the header length is always getHeaderNumBytes.
        for (int i = 0; i < 8 - numberBounds; i++) {
            ByteBufferReader.writeBigEndianInt(headerBytes, currentPosition, 0);
            currentPosition += 4;
        }

        return currentPosition;
    }

    public int getHeaderNumBytes() {
        return 4 + 4 + (8 * 4); // version, numberBounds, and array of bound offsets
    }

    public int getNumWords() {
        return collection.items.size();
    }

    public DatabaseStore getOutputFile() {
        return outputFile;
    }

    public void initialize() {
        temp_str = new MutableText();
        stringToInsert = new MutableText();
        lastBook = -1;
        lastChapter = -1;
        lastVerse = -1;
        lastWordNumber = 0;
        collection = new ElementList(10000);
        hasWrittenSearchFile = false;
        outputFile = null;
        hasGottenNumSearchFileBytes = false;
        numSearchFileBytes = 0;
    }

    public void setBuildMessageLog(BuildMessageLog log)
    {
        buildMessageLog = log;
    }

    /**
     * Adds the next word of the document, with its location, to the collection.
     *
     * @param nextWord Text of the next word (occurrence) to add to the WordAndLogicalLocation
     *                  collection maintained by this builder.
     * @param stripMarkup Treats the part of nextWord from a [ or % character on as markup,
     *                      which is kept apart from the word when trimming.
     * @param keepCase If false, the word is stored in lower case.
     */
    public void setNextSearchWord(MutableText nextWord, boolean stripMarkup, int book, int chapter, int verse, long offset, int record, boolean keepCase) {
        temp_str.Clear();
        stringToInsert.Clear();
        stringToInsert.appendText(nextWord);

        if (stripMarkup) {
            // A '[' takes precedence; '%' is only looked for when the word has no '['.
            int markupLocation = nextWord.indexOfChar('[', 0);
            if (markupLocation != -1) {
                stringToInsert.keepSubstring(0, markupLocation);

                // Keep the markup part separately, to append it again after trimming.
                temp_str.appendText(nextWord);
                // Holds everything from the markup character to the end, e.g. "word[x]" keeps
                // "[x]".
                temp_str.keepSubstring(markupLocation, temp_str.buffer.length() - markupLocation);
            } else {
                markupLocation = nextWord.indexOfChar('%', 0);
                if (markupLocation != -1) {
                    stringToInsert.keepSubstring(0, markupLocation);

                    // Keep the markup part separately, to append it again after trimming.
                    temp_str.appendText(nextWord);
                    temp_str.keepSubstring(markupLocation, temp_str.buffer.length() - markupLocation);
                }
            }
        }
        // Trim ending punctuation from the word.
        stringToInsert.trimPunctuation();
        // A word that is empty after trimming is not stored, but its word number is still used up.
        if (stringToInsert.buffer.length() > 0) {

            stringToInsert.appendText(temp_str); // This won't do anything if there were no markup characters

            // Try to make this case-free
            if (!keepCase) {
                stringToInsert.toLowerCaseText();
            }
            // Create the word-and-logical-location
            WordAndLogicalLocation ll = new WordAndLogicalLocation(stringToInsert);
            ll.SetLocation(book,chapter,verse,lastWordNumber, (int)offset, record);
            collection.add(ll);
        }

        lastWordNumber++;
        lastBook = book;
        lastChapter = chapter;
        lastVerse = verse;
    }

    public void setOutputFile(DatabaseStore f) {
        outputFile = f;
    }

    /**
     *  This will write the header, the lexicon with its occurrences and the convertor data
     *  between occurrence numbers and locations to the output file.
     *
     * @param isSearchLevel2Encrypted If true, the file is written through an encrypting writer.
     */
    public void writeSearchFile(boolean isSearchLevel2Encrypted, ByteStore2 doKey) {
        int currentBook,currentChapter,currentVerse,currentRecord,currentOffset;

        // Collects each distinct location together with the first word number found there.
        OccurrenceNumbersAndBookChapterVerseConvertorBuilder convertorBuilderHelper = new OccurrenceNumbersAndBookChapterVerseConvertorBuilder();
        convertorBuilderHelper.setBuildMessageLog(buildMessageLog);

        int vectorSize = collection.items.size();
        int startingWordNumber = -1;
        WordAndLogicalLocation ll;
        currentBook = -1;
        currentChapter = -1;
        currentVerse = -1;
        currentRecord = -1;
        currentOffset = -1;
        // The list is still in insertion order here; this pass must run before the sort by word
        // below.
        for (int i = 0; i < vectorSize; i++) {
            ll = (WordAndLogicalLocation) collection.getItem(i);

            // Check if we are at a new location.  If so, add it to the convertor.
            if (currentBook != ll.GetBook() ||
                    currentChapter != ll.GetChapter() ||
                    currentVerse != ll.GetVerse() ||
                    currentRecord != ll.GetRecord() ||
                    currentOffset != ll.GetOffset()) {

                // This word is in a different verse than the previous one.
                // Remember the current location for the next time.
                currentBook = ll.GetBook();
                currentChapter = ll.GetChapter();
                currentVerse = ll.GetVerse();
                currentRecord = ll.GetRecord();
                currentOffset = ll.GetOffset();

                // Use a SortableVerseReference because that's what the convertor uses.
                SortableVerseReference vr = new SortableVerseReference();
                vr.book = currentBook;
                vr.chapter = currentChapter;
                vr.verse = currentVerse;
                vr.primaryIndex = currentRecord;
                vr.secondaryIndex = currentOffset;
                vr.fallbackPrimary = currentRecord;
                vr.fallbackSecondary = currentOffset;
                // The first word number at this location lets the convertor map word numbers back
                // to locations.
                vr.tiebreak = ll.GetWordNumber();
                convertorBuilderHelper.add(vr);
            }
        }

        // The last word number is one less than the count of all words seen, including dropped
        // ones.
        convertorBuilderHelper.setMaxWordOccurrenceNumber(lastWordNumber - 1);

        // First sort the collection based on the word
        WordAndLogicalLocation.setSortBasedOnWordNotLocation(true);
        collection.sortByDefault();
        vectorSize = collection.items.size();

        LexiconAndInvertedIndexBuilder mLexiconBuilder = new LexiconAndInvertedIndexBuilder();
        mLexiconBuilder.setBuildMessageLog(buildMessageLog);

        OtString currentWord = null;
        for (int i = 0; i < vectorSize; i++) {
            ll = (WordAndLogicalLocation) collection.getItem(i);
            OtString nextWord = ll.getWord();

            // Words with equal text are adjacent after the sort, so each run from
            // startingWordNumber to i is one word.
            if (currentWord == null || nextWord.value.compareTo(currentWord.value) != 0) {
                if (currentWord != null) {
                    // It's a new word.
                    // first store the old one, before moving on to the new one.
                    WordAndOccurrences wo = new WordAndOccurrences();
                    wo.setWord(currentWord);
                    // The run length, e.g. indices 4 to 6 give three occurrences.
                    int sz = i - startingWordNumber;
                    wo.setNumOccurrences(sz);
                    int[] useOccurrences = new int[sz];
                    for (int k = startingWordNumber; k < i; k++) {
                        ll = (WordAndLogicalLocation) collection.getItem(k);
                        useOccurrences[k - startingWordNumber] = ll.GetWordNumber();
                    }
                    wo.setOccurrences(useOccurrences);
                    mLexiconBuilder.add(wo);
                }

                // And set up for the next word.
                startingWordNumber = i;
                currentWord = nextWord;
            }
        }
        // We are now at the last word in the collection, so add it to the lexicon and
        // generally cleanup.
        WordAndOccurrences wo2 = new WordAndOccurrences();
        wo2.setWord(currentWord);
        // The last run is never closed inside the loop, so it is stored here.
        int szlast = collection.items.size() - startingWordNumber;
        wo2.setNumOccurrences(szlast);
        int[] useOccurrences2 = new int[szlast];
        // A negative start means the collection is empty; no file is opened or written.
        if (startingWordNumber >= 0) {
            for (int k = startingWordNumber; k < collection.items.size(); k++) {
                ll = (WordAndLogicalLocation) collection.getItem(k);
                useOccurrences2[k - startingWordNumber] = ll.GetWordNumber();
            }
            wo2.setOccurrences(useOccurrences2);
            mLexiconBuilder.add(wo2);

            // Finish up all the lexicon stuff
            mLexiconBuilder.expandLexicon();
        } else {
            // No words were collected, so nothing is written.
            return;
        }

        // Now write out the file
        AbstractFile abstractWriter = AbstractFile.CreateInstance();
        try {
            abstractWriter.SetFileReference(outputFile);

            WritableStream writer;

            if (isSearchLevel2Encrypted) {
                // The encrypting writer wraps the file, so closing it runs before the file itself
                // is closed below.
                writer = new BufferedEncryptingWriter(abstractWriter, doKey, 2);
            } else {
                writer = abstractWriter;
            }

            try {
                writer.OpenWriteOnly();

                // Get the header for the data
                int[] theArray = new int[1];
                theArray[0] = 0;
                byte temparray[] = new byte[getHeaderNumBytes()];
                // The file is written with one bound at offset zero.
                getHeaderBytes(1, theArray, temparray);
                // Write the header to the stream
                writer.Write(temparray, temparray.length);

                // Write the lexicon itself.
                mLexiconBuilder.writeToFile(writer);

                // Write the convertor data
                convertorBuilderHelper.writeToFile(writer);

            } finally {
                writer.Dispose();
            }
        } finally {
            if (abstractWriter != null) {
                abstractWriter.Dispose();
            }
        }
        // Marks the cached byte count stale after a write.
        hasGottenNumSearchFileBytes = false;
    }
}
