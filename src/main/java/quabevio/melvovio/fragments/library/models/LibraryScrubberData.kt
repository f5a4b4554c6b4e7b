/*
 * Builds a first-letter scrubber index: each new uppercase first letter is recorded once with the
 * position where it first appeared, in insertion order.
 */
package quabevio.melvovio.fragments.library.models

class LibraryScrubberData {
    val scrubberData: MutableList<ScrubberData> = mutableListOf()

    private var lettersSeen: MutableSet<String> = mutableSetOf()

    fun addStringAndPositionIfAbsent(fullString: String?, position: Int) {
        if (fullString.isNullOrBlank()) {
            return
        }

        // Case is folded, so "apple" at 3 then "Avocado" at 9 leave one A entry at 3.
        val upperFirstLetter = fullString.first().toString().uppercase()
        if (!lettersSeen.contains(upperFirstLetter)) {
            scrubberData.add(ScrubberData(upperFirstLetter, position))
            lettersSeen.add(upperFirstLetter)
        }
    }

    fun getLetterList(): List<String> {
        val newList = mutableListOf<String>()
        scrubberData.forEach { newList.add(it.letter) }
        return newList
    }

    /**
     * Returns null for an index past the last entry.
     */
    fun getPositionDataAtIndex(index: Int): Int? {
        if (index > scrubberData.size - 1) {
            return null
        }
        return scrubberData[index].position
    }

}
