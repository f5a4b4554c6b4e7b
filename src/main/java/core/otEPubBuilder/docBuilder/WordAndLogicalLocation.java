/*
 * Pairs a word with the place it occurs, given as book, chapter, verse, word number, record and
 * offset, and orders these pairs for the searchable-item framework. CompareToObject has two modes,
 * and one static flag shared by every instance picks between them. One mode orders by word text
 * and then word number; the other orders by book, chapter, verse and word number. Record and
 * offset are stored and returned but never take part in ordering. SetLocation fills all six
 * numbers at once, and setWord or the MutableText constructor supply the word.
 */
package core.otEPubBuilder.docBuilder;

import core.otFoundation.util.otIncomparableException;

import unnamed.ComparableObject;
import unnamed.MutableText;
import unnamed.OtString;
import unnamed.SearchableItem;

public class WordAndLogicalLocation extends ComparableObject {
    private int book;
    private int chapter;
    private OtString mWord;
    private int offset;
    private int record;
    /**
     * Static, so setSortBasedOnWordNotLocation changes how every instance compares; changing it
     * while a collection is being sorted would mix two orders in one collection.
     */
    static boolean sortBasedOnWordNotLocation;
    private int verse;
    private int wordNumber;

    public WordAndLogicalLocation() {
        this.book = 0;
        this.chapter = 0;
        this.verse = 0;
        this.record = 0;
        this.offset = 0;
        this.wordNumber = 0;
        this.mWord = null;
    }

    @Override
    public long CompareToObject(SearchableItem otSearchItem) {
        return CompareToObject(otSearchItem, null);
    }

    @Override
    public long CompareToObject(SearchableItem otSearchItem, String attributeToCompare) {
        // Starts at -1 and is only ever raised to 0 or 1, so every less-than case, and an item
        // that asType does not return as this type, falls through to -1.
        int result = -1;
        if (otSearchItem == null) {
            // A null item cannot be ordered, so it throws instead of returning a sign;
            // attributeToCompare is used only in this exception.
            throw new otIncomparableException(getClass().getName(), null, null, attributeToCompare);
        }
        WordAndLogicalLocation compareToObject = asType(otSearchItem, WordAndLogicalLocation.class);
        if (compareToObject != null) {
            if (sortBasedOnWordNotLocation) {
                // Word mode needs a word on both items, and the no-argument constructor leaves
                // mWord null. Equal words fall back to word number: two hits of the same word with
                // word numbers 4 and 7 give -1 from the first.
                int result2 = this.mWord.value.compareTo(compareToObject.getWord().value);
                if (result2 != 0) {
                    result = result2;
                } else if (this.wordNumber >= compareToObject.wordNumber) {
                    if (this.wordNumber > compareToObject.wordNumber) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            } else {
                // Order by book, then chapter, verse and word number
                if (this.book >= compareToObject.book) {
                    if (this.book > compareToObject.book) {
                        result = 1;
                    } else {
                        // Equal books let chapter decide: book 1 chapter 2 against book 1 chapter
                        // 3 skips every branch and keeps -1.
                        if (this.chapter >= compareToObject.chapter) {
                            if (this.chapter > compareToObject.chapter) {
                                result = 1;
                            } else {
                                if (this.verse >= compareToObject.verse) {
                                    if (this.verse > compareToObject.verse) {
                                        result = 1;
                                    } else {
                                        if (this.wordNumber >= compareToObject.wordNumber) {
                                            if (this.wordNumber > compareToObject.wordNumber) {
                                                result = 1;
                                            } else {
                                                // All four compared fields equal gives 0, even when
                                                // record or offset differ.
                                                result = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public WordAndLogicalLocation(MutableText word) {
        this.mWord = new OtString(word);
        this.book = 0;
        this.chapter = 0;
        this.verse = 0;
        this.record = 0;
        this.offset = 0;
        this.wordNumber = 0;
    }

    public static void setSortBasedOnWordNotLocation(boolean sortByWord) {
        sortBasedOnWordNotLocation = sortByWord;
    }

    @Override
    public boolean CanCompare(SearchableItem target, String attrib) {
        // Only another WordAndLogicalLocation with no named attribute counts as comparable.
        return target instanceof WordAndLogicalLocation && attrib == null;
    }

    public int GetBook() {
        return this.book;
    }

    public int GetChapter() {
        return this.chapter;
    }

    public int GetOffset() {
        return this.offset;
    }

    public int GetRecord() {
        return this.record;
    }

    public int GetVerse() {
        return this.verse;
    }

    public int GetWordNumber() {
        return this.wordNumber;
    }

    /**
     * The argument order puts wordNumber before record and offset, so callers pass book, chapter,
     * verse, word number, record, offset.
     */
    public void SetLocation(int book, int chapter, int verse, int wordNumber, int record, int offset) {
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
        this.record = record;
        this.offset = offset;
        this.wordNumber = wordNumber;
    }

    public OtString getWord() {
        return this.mWord;
    }

    public void setWord(MutableText word) {
        this.mWord = null;
        // Each call wraps the given text in a new OtString.
        this.mWord = new OtString(word);
    }
}
