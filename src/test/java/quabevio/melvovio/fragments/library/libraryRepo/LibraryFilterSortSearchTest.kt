/*
 * Builds small owned products straight into the core library and checks the library repository on
 * top of them: sort orders, the favorites order and its editing, the fallback for a missing set,
 * and search. Each product goes through the helper, which saves it and clears caches so later
 * fetches read it. Results are cut to each test's own id range, since the shared library may hold
 * other products.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import unnamed.AppServices
import unnamed.FileDirectory
import unnamed.FileEntry2
import unnamed.LibraryProduct
import unnamed.ObjectList2
import unnamed.OtString
import unnamed.StringPair

/** The rules under the library list: sort orders, favorites order, filter fallback, library search. */
@RunWith(AndroidJUnit4::class)
class LibraryFilterSortSearchTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val library get() = otLibrary.getInstance()

    /** An owned product with a local file, optionally with one author ("Last, First"). */
    private fun product(id: Long, title: String, author: String? = null, type: Int = 1): LibraryProduct {
        val doc = LibraryProduct.getOrCreate(library, id, false)
        doc.setTitle(OtString(title), false)
        doc.setDocumentType(type)
        doc.putInt64AtColumnNamed("store_info_set", 1L)
        doc.putInt64AtColumnNamed("owns_product", 1L)
        doc.Save()
        // Only type 1 gets a 10-byte file in the settings directory and a file record; other types
        // have no local file.
        if (type == 1) {
            val file = File((AppServices.getSettings() as FileDirectory).dir, "$id.otpub")
            file.writeBytes(ByteArray(10))
            otLibrary.updateFileRecord(FileEntry2(file), doc, 7, 0L)
        }
        if (author != null) {
            doc.associateAuthors(ObjectList2(StringPair::class.java, arrayOf<Any>(StringPair(OtString("aut"), OtString(author)))))
        }
        // Both caches are cleared so that the fetches below read the saved values rather than
        // cached ones.
        doc.clearCaches()
        LibraryRepo.clearCoreLibraryCache()
        return doc
    }

    private fun ids(docs: Iterable<LibraryProduct>, range: LongRange) =
        docs.map { it.GetObjectId() }.filter { it in range }

    @Test
    fun allBooksSortByTitleAuthorOrMostRecentlyOpened() {
        product(9601, "bravo")
        product(9602, "Alpha", author = "Zeta, Zed")
        product(9603, "charlie", author = "Able, Ann")
        val allBooks = LibraryFilter.withAllBooks(app)

        // Sort 0 orders by title ignoring case: Alpha, bravo, charlie.
        assertEquals(listOf(9602L, 9601L, 9603L), ids(LibraryRepo.fetchFilteredDocuments(allBooks, 0), 9601L..9603L))
        // a book without an author comes first, then by the first author's name
        assertEquals(listOf(9601L, 9603L, 9602L), ids(LibraryRepo.fetchFilteredDocuments(allBooks, 1), 9601L..9603L))
        // Opening 9603 changes its last-opened state, so the library cache is cleared again before
        // sort 3 reads it.
        library.markOpened(LibraryProduct.get(9603)!!)
        LibraryRepo.clearCoreLibraryCache()
        // the opened book first; the never-opened ones by title
        assertEquals(listOf(9603L, 9602L, 9601L), ids(LibraryRepo.fetchFilteredDocuments(allBooks, 3), 9601L..9603L))
    }

    @Test
    fun favoritesKeepTheirOwnOrderAndEditingListsTheOtherBooksAfterThem() {
        val first = product(9611, "Aaa")
        product(9612, "Bbb")
        val last = product(9613, "Ccc")
        // Favorites are added Ccc then Aaa, so their order follows insertion, not title.
        library.addToManualOrder(last)
        library.addToManualOrder(first)

        // The edit-favorites filter lists the favorites first and the non-favorite 9612 after
        // them.
        assertEquals(listOf(9613L, 9611L), ids(LibraryFilter.withFavorites(app).fetchDocuments(), 9611L..9613L))
        assertEquals(listOf(9613L, 9611L, 9612L),
            ids(LibraryRepo.getFilterByFilterType(app, LibraryFilterType.FilterTypeEditFavorites, 2).fetchDocuments(), 9611L..9613L))
    }

    @Test
    fun favoritesDraggedToTheEndOneAfterAnotherKeepTheOrderTheUserLeft() {
        val a = product(9641, "Aaa")
        val b = product(9642, "Bbb")
        val c = product(9643, "Ccc")
        listOf(a, b, c).forEach { library.addToManualOrder(it) }
        // The end index is the count of all favorites minus one, which includes any other
        // favorites already in the library.
        val last = LibraryFilter.withFavorites(app).fetchDocuments().count() - 1L

        // A dragged to the end, then B: the list reads C, A, B.
        FavoritesEditCacheManager.reorderDocumentFavoriteIndex(a, last)
        // After A moves to the end the order is B, C, A; moving B to the end gives C, A, B. The
        // moves are then committed and the cache cleared before the list is read back.
        FavoritesEditCacheManager.reorderDocumentFavoriteIndex(b, last)
        FavoritesEditCacheManager.commitFavoritesEditChanges()
        LibraryRepo.clearCoreLibraryCache()

        assertEquals(listOf(9643L, 9641L, 9642L), ids(LibraryFilter.withFavorites(app).fetchDocuments(), 9641L..9643L))
    }

    @Test
    fun aBookSetFilterWhoseSetIsGoneFallsBackToAllBooks() {
        // 987654 names no set, so both the category and the subscription filter come back as all
        // books.
        assertEquals(LibraryFilterType.FilterTypeAllBooks,
            LibraryRepo.getFilterByFilterType(app, LibraryFilterType.FilterTypeCategory, 987654L).filterType)
        assertEquals(LibraryFilterType.FilterTypeAllBooks,
            LibraryRepo.getFilterByFilterType(app, LibraryFilterType.FilterTypeSubscription, 987654L).filterType)
    }

    @Test
    fun searchMatchesTitlesAndAuthorsWhateverTheCaseWithBookSetsAfterBooks() {
        product(9621, "Romans Commentary")
        product(9622, "Pauline Notes", author = "Moo, Douglas")
        product(9623, "Romans Set", type = 4)

        // The query rOMANS matches both titles whatever the case; the type-4 product follows the
        // type-1 book.
        assertEquals(listOf(9621L, 9623L), LibrarySearch.getSearchResults("rOMANS", false).librarySearchContent.filter { it in 9621L..9623L })
        assertEquals(listOf(9622L), LibrarySearch.getSearchResults("moo", false).librarySearchContent.filter { it in 9621L..9623L })
    }
}
