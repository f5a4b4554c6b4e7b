/*
 * Holds a word with an occurrence count and an array of occurrence values. It orders entries so
 * that higher counts come first, with ties broken by comparing the words. The count and the array
 * are set separately, and nothing here keeps them in step.
 */
package core.otEPubBuilder.docBuilder;

import unnamed.ComparableObject;
import unnamed.OtString;
import unnamed.SearchableItem;

public class WordAndOccurrences extends ComparableObject {
    private int numOccurrences;
    private int[] occurrences;
    private OtString word = new OtString("");

    public WordAndOccurrences() {
        this.occurrences = null;
    }

    @Override
    public long CompareToObject(SearchableItem otSearchItem) {
        return CompareToObject(otSearchItem, null);
    }

    @Override
    public long CompareToObject(SearchableItem otSearchItem, String attributeToCompare) {
        long result;
        if (otSearchItem instanceof WordAndOccurrences) {
            WordAndOccurrences compareToObject = asType(otSearchItem, WordAndOccurrences.class);
            // More occurrences sort first, ties broken by the word itself
            result = compareToObject.getNumOccurrences() - getNumOccurrences();
            if (result == 0) {
                result = this.word.value.compareTo(compareToObject.word.value);
            }
        } else {
            // Any item of another type compares as less.
            result = -1;
        }
        return result;
    }

    @Override
    public boolean CanCompare(SearchableItem target, String attrib) {
        return target instanceof WordAndOccurrences && attrib == null;
    }

    public int getNumOccurrences() {
        return this.numOccurrences;
    }

    public int[] getOccurrences() {
        return this.occurrences;
    }

    public OtString getWord() {
        return this.word;
    }

    public void setNumOccurrences(int num) {
        this.numOccurrences = num;
    }

    public void setOccurrences(int[] occs) {
        this.occurrences = occs;
    }

    public void setWord(OtString word) {
        // Stores the caller's OtString reference itself, so later changes to that object show
        // through here.
        if (this.word != word) {
            this.word = word;
        }
    }
}
