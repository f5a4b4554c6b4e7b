package quabevio.melvovio.fragments.library.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The letter index beside a sorted library list: one entry per first letter, at its first row.
 */
class LibraryScrubberDataTest {

    @Test
    fun eachLetterJumpsToItsFirstRowWhateverItsCase() {
        val data = LibraryScrubberData()
        listOf("Acts", "apocrypha", null, "Bible", " ", "bookmarks", "Concordance")
            .forEachIndexed { row, title -> data.addStringAndPositionIfAbsent(title, row) }

        assertEquals(listOf("A", "B", "C"), data.getLetterList())
        assertEquals(0, data.getPositionDataAtIndex(0))
        assertEquals(3, data.getPositionDataAtIndex(1))
        assertEquals(6, data.getPositionDataAtIndex(2))
        assertNull(data.getPositionDataAtIndex(3))
    }
}
