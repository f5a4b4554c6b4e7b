/*
 * Gathers verse references as they are reported. Each one gets an id from its arrival order, is
 * stored, and is passed to the callback. An id can later be turned back into a start location
 * until resetVersesFound empties the set.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

import android.annotation.SuppressLint
import core.otBook.location.otVerseLocation
import unnamed.Listener

class VerseParserDelegate(
    private val onVerseFound: (verseReferenceFound: VerseReferenceFound) -> Unit
): Listener {
    private val _versesFound = mutableSetOf<VerseReferenceFound>()
    val versesFound: Set<VerseReferenceFound> get() = _versesFound

    @SuppressLint("UseGetterSetterForPropertyAccess")
    fun DidFindVerseReference(
        startBook: Int,
        startChapter: Int,
        startVerse: Int,
        endBook: Int,
        endChapter: Int,
        endVerse: Int,
        startOffsetInString: Int,
        endOffsetInString: Int
    ) {
        // The id is the set size before the add, so ids run "0", "1" and so on. After a reset they
        // start again at "0".
        val verseFound = VerseReferenceFound(
            "${versesFound.size}",
            startBook,
            startChapter,
            startVerse,
            endBook,
            endChapter,
            endVerse,
            startOffsetInString,
            endOffsetInString
        )
        _versesFound.add(verseFound)
        onVerseFound(verseFound)
    }

    fun getVerseById(id: String): otVerseLocation? {
        // Returns only the start of the range; the end fields are dropped. An unknown id gives
        // null.
        val foundVerse = versesFound.firstOrNull { it.id == id } ?: return null
         return otVerseLocation(foundVerse.startBook, foundVerse.startChapter, foundVerse.startVerse)
    }

    fun resetVersesFound() {
        _versesFound.clear()
    }
}
