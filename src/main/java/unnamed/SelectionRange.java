/*
 * Holds a selection's verse and EPUB word endpoints, and offers a static check for whether a verse
 * position, together with its word position, differs from a reference verse.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

public final class SelectionRange extends ComparableObject {
    public int kind;
    public otVerseLocation startVerse;
    public otVerseLocation endVerse;
    public otVerseLocation verse;
    public otEPubWordLocation startWord;
    public otEPubWordLocation endWord;
    public static boolean isDifferentLocation(otVerseLocation verseLocation, otEPubWordLocation epubWordLocation, otVerseLocation referenceVerse) {
        // Exactly one null verse counts as different, while two null verses count as the same.
        if ((verseLocation == null) ^ (referenceVerse == null)) {
            return true;
        } else if (referenceVerse != null && verseLocation != null) {
            var sameLocation = verseLocation.compareLocation(referenceVerse) == 0L;
            var wordLocation = referenceVerse.getWordLocation();
            // Word positions are compared only when the reference verse carries one; both object
            // id and offset must then match, and epubWordLocation must be non-null.
            if (wordLocation != null) {
                sameLocation &= (wordLocation.getObjectId() == epubWordLocation.getObjectId() && wordLocation.offset == epubWordLocation.offset);
            }
            return !sameLocation;
        }

        return false;
    }
}
