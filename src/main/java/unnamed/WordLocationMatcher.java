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
     * A null second location counts as a match, so callers with no bound always pass.
     */
    public static boolean isSameVerse(otVerseLocation verseLocation, otVerseLocation verseLocation2) {
        return verseLocation2 == null || verseLocation.book == verseLocation2.book && verseLocation.chapter == verseLocation2.chapter && verseLocation.verse == verseLocation2.verse;
    }

    /**
     * Returns true when at least one match was added; false if over the limit or nothing was
     * collected.
     */
    public final boolean collectWordMatches(BoundedCursorHolder boundedCursorHolder, SearchQuery SearchQuery, int i) {
        boolean z = false;
        if (!boundedCursorHolder.isWithinLimit()) {
            return false;
        }
        ElementList collectLocations;
        // Whole-word queries pass false to collectLocations, others true.
        if (SearchQuery.wholeWords) {
            collectLocations = boundedCursorHolder.cursor.collectLocations(false);
        } else {
            collectLocations = boundedCursorHolder.cursor.collectLocations(true);
        }
        if (collectLocations == null) {
            return false;
        }
        for (int i2 = 0; i2 < collectLocations.items.size(); i2++) {
            WordBookmark wordBookmark = (WordBookmark) collectLocations.getItem(i2);
            otEPubWordLocation resolvedPosition = wordBookmark.getWordLocation();
            if (resolvedPosition != null) {
                WordMatchCriteria SearchQuery2 = new WordMatchCriteria(resolvedPosition, i, SearchQuery.source);
                // In ascending mode every resolved position goes into matches; otherwise into
                // otherMatches only if some existing match is at or before it.
                if (this.ascending) {
                    this.matches.add(SearchQuery2);
                    z = true;
                } else {
                    Object obj = null;
                    for (int i3 = 0; i3 < this.matches.items.size(); i3++) {
                        if (((WordMatchCriteria) this.matches.getItem(i3)).location.CompareToObject(wordBookmark) <= 0) {
                            this.otherMatches.add(SearchQuery2);
                            z = true;
                            obj = 1;
                        }
                        // Stops at the first qualifying match so the location is added once.
                        if (obj != null) {
                            break;
                        }
                    }
                }
            }
        }
        return z;
    }

    /**
     * z selects matches over otherMatches; positions without a word location are skipped.
     */
    public final void addWordLocation(otVerseLocation verseLocation, boolean z) {
        otEPubWordLocation epubLocation = verseLocation.getWordLocation();
        if (epubLocation == null) {
            return;
        }
        epubLocation.setVerseLocation(verseLocation);
        WordMatchCriteria wordSearchQuery = new WordMatchCriteria(epubLocation, 1, 0);
        if (z) {
            this.matches.add(wordSearchQuery);
        } else {
            this.otherMatches.add(wordSearchQuery);
        }
    }
}
