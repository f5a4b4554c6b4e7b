/*
 * Gathers EPUB word locations as WordMatchCriteria entries in two lists, matches and otherMatches.
 * collectWordMatches takes locations from a bounded cursor; in ascending mode it appends them to
 * matches, otherwise to otherMatches once an existing match compares at or before the bookmark.
 * addWordLocation adds the word location of one verse to either list. Both lists must be set
 * before either method runs, since neither creates them.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

public final class WordLocationMatcher extends BaseRecord {
    public Annotation reader;
    public int sortMode;
    public otVerseLocation startLocation;
    public otVerseLocation endLocation;
    public otLocationRange range;
    public otEPubWordLocation wordLocation;
    public boolean ascending;
    public ElementList matches;
    public ElementList otherMatches;

    /**
     * A null second location counts as the same verse; otherwise book, chapter and verse must all
     * be equal. The first location is only read when the second is present.
     */
    public static boolean isSameVerse(otVerseLocation verseLocation, otVerseLocation verseLocation2) {
        return verseLocation2 == null || verseLocation.book == verseLocation2.book && verseLocation.chapter == verseLocation2.chapter && verseLocation.verse == verseLocation2.verse;
    }

    /**
     * Returns true only if at least one entry was added. It returns false when the cursor is past
     * its limit or gives no location list. collectLocations gets false for whole-word queries and
     * true otherwise.
     */
    public final boolean collectWordMatches(BoundedCursorHolder boundedCursorHolder, SearchQuery SearchQuery, int matchType) {
        boolean added = false;
        if (!boundedCursorHolder.isWithinLimit()) {
            return false;
        }
        ElementList collectLocations;
        if (SearchQuery.wholeWords) {
            collectLocations = boundedCursorHolder.cursor.collectLocations(false);
        } else {
            collectLocations = boundedCursorHolder.cursor.collectLocations(true);
        }
        if (collectLocations == null) {
            return false;
        }
        for (int i = 0; i < collectLocations.items.size(); i++) {
            WordBookmark wordBookmark = (WordBookmark) collectLocations.getItem(i);
            otEPubWordLocation resolvedPosition = wordBookmark.getWordLocation();
            if (resolvedPosition != null) {
                WordMatchCriteria criteria = new WordMatchCriteria(resolvedPosition, matchType, SearchQuery.source);
                if (this.ascending) {
                    this.matches.add(criteria);
                    added = true;
                } else {
                    Object found = null;
                    // In descending mode an entry goes to otherMatches at most once, on the first
                    // existing match that compares at or before the bookmark; when matches is
                    // empty, nothing is added.
                    for (int j = 0; j < this.matches.items.size(); j++) {
                        if (((WordMatchCriteria) this.matches.getItem(j)).location.CompareToObject(wordBookmark) <= 0) {
                            this.otherMatches.add(criteria);
                            added = true;
                            found = 1;
                        }
                        if (found != null) {
                            break;
                        }
                    }
                }
            }
        }
        return added;
    }

    /**
     * toMatches selects matches over otherMatches; positions without a word location are skipped.
     */
    public final void addWordLocation(otVerseLocation verseLocation, boolean toMatches) {
        otEPubWordLocation epubLocation = verseLocation.getWordLocation();
        if (epubLocation == null) {
            return;
        }
        // The verse is attached to the word location before wrapping, with match type 1 and source
        // 0.
        epubLocation.setVerseLocation(verseLocation);
        WordMatchCriteria wordSearchQuery = new WordMatchCriteria(epubLocation, 1, 0);
        if (toMatches) {
            this.matches.add(wordSearchQuery);
        } else {
            this.otherMatches.add(wordSearchQuery);
        }
    }
}
