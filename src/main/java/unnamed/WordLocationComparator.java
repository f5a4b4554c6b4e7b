/*
 * Orders WordMatchCriteria with higher source first, breaking ties by matchType in a direction set
 * by reversed.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;

public final class WordLocationComparator extends ComparableObject implements ObjectComparator {
    public final boolean reversed;

    public WordLocationComparator(otEPubWordLocation location, boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public final int compareValues(Object first, Object second) {
        WordMatchCriteria firstCriteria = (WordMatchCriteria) first;
        WordMatchCriteria secondCriteria = (WordMatchCriteria) second;
        int sourceDiff = secondCriteria.source - firstCriteria.source;
        // With equal sources, reversed puts the lower matchType first, otherwise the higher;
        // sources 2 and 5 give 3, placing the 5 ahead.
        return sourceDiff == 0 ? (this.reversed ? firstCriteria.matchType - secondCriteria.matchType : secondCriteria.matchType - firstCriteria.matchType) : sourceDiff;
    }
}
