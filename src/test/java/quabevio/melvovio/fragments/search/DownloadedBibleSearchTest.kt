package quabevio.melvovio.fragments.search

import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.search.repo.SearchBookContentRepo
import quabevio.melvovio.testing.awaitLong
import quabevio.melvovio.testing.startReturningUser
import stubserver.StubServer
import unnamed.BitPackedReader
import unnamed.BookSectionsQuery
import unnamed.CancelToken
import unnamed.IndexedCounter
import unnamed.IntArray as IndexArray
import unnamed.ObjectArray
import unnamed.RangedIntArray
import unnamed.StoreManager
import unnamed.TemplateSettings
import unnamed.VerseRangeResolver
import unnamed.WordBookmark

/** A Bible downloaded from the stand-in server is searched as the search screen searches it: the verses that hold the word. */
@RunWith(AndroidJUnit4::class)
class DownloadedBibleSearchTest {
    @Before
    fun server() {
        StubServer.start()
    }

    @Test
    fun searchFindsTheVersesThatHoldTheWord() {
        startReturningUser()
        StoreManager.getInstance().requestProductValidationForId(16703L)
        awaitLong { (otLibrary.getInstance().downloadedProductIds as Iterable<*>).contains(16703L) }
        val settings = TemplateSettings()
        settings.name = "Beginning"
        val found = SearchBookContentRepo().getSearchContent(16703L, BookSectionsQuery(16703L, otLibrary.getInstance(), settings), CancelToken())
        val verses = found.results.flatMap { it.data }.flatMap { it.getNotes(false).items }
            .map { (it as WordBookmark).verseLocation.let { v -> "${v.book}.${v.chapter}.${v.verse}" } }
        assertEquals(listOf("1.1.1", "43.1.1", "43.1.2"), verses)
        assertEquals(3L, found.numHits)
    }

    /** A section without hits gives no bookmark (its last record was index -1), and a book outside the library groups nothing. */
    @Test
    fun aSectionWithoutHitsGivesNoBookmarkAndABookOutsideTheLibraryNoGroups() {
        startReturningUser()
        StoreManager.getInstance().requestProductValidationForId(16703L)
        awaitLong { (otLibrary.getInstance().downloadedProductIds as Iterable<*>).contains(16703L) }
        val resolver = VerseRangeResolver()
        resolver.bookId = 16703L
        resolver.sections = ObjectArray(RangedIntArray::class.java, IndexArray(0))
        assertEquals(0, resolver.collectLocations(false).items.size)
        resolver.bookId = 99L
        assertEquals(0, resolver.groupLocations(0, -1, 1, CancelToken()).length)
    }

    /** Two hits in one block, one resolved to its verse and one not: each order gives the other's sign, and equal ones hash alike. */
    @Test
    fun hitsInOneBlockSortOneWayWhicheverComesFirst() {
        val resolved = WordBookmark(16703L).apply { position = 5L; resolvedPosition = 2L; fallbackPosition = 7L }
        val unresolved = WordBookmark(16703L).apply { position = 5L; fallbackPosition = 7L }
        assertEquals(1, resolved.compareTo(unresolved))
        assertEquals(-1, unresolved.compareTo(resolved))
        assertTrue(resolved.IsEqual(unresolved))
        assertEquals(resolved.GetHash(), unresolved.GetHash())
    }

    /** The search index's offset table: a count set after a lookup keeps the counts set before it. */
    @Test
    fun aCountSetAfterALookupKeepsTheCountsSetBeforeIt() {
        val counter = IndexedCounter().apply { lock = Any(); shiftBits = 4; mask = 15; blockArray = BitPackedReader(64, 8); summaryTree = IndexArray(1) }
        counter.setAt(0, 0)
        counter.setAt(1, 5)
        counter.setAt(2, 9)
        assertEquals(5, counter.sumBefore(1))
        counter.setAt(3, 12)
        assertEquals(listOf(5, 9, 12), (1..3).map { counter.sumBefore(it) })
    }
}
