/*
 * Checks that every LibraryFilterType survives a round trip through its ordinal. It also checks
 * that isFavoritesFilterType is true for the favorites and edit-favorites types but false for all
 * books and audio.
 */
package quabevio.melvovio.fragments.library.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Library filter types as stored (by ordinal) and the favorites rule.
 */
class LibraryFilterTypeTest {

    @Test
    fun storedFilterTypeIsRestoredFromItsOrdinal() {
        // Iterating values() covers each constant, so a new type that breaks getEnumFromOrdinal
        // fails here.
        for (type in LibraryFilterType.values()) {
            assertEquals(type, LibraryFilterType.getEnumFromOrdinal(type.ordinal))
        }
    }

    @Test
    fun editingFavoritesStillShowsTheFavorites() {
        assertTrue(LibraryFilterType.isFavoritesFilterType(LibraryFilterType.FilterTypeFavorites))
        assertTrue(LibraryFilterType.isFavoritesFilterType(LibraryFilterType.FilterTypeEditFavorites))
        assertFalse(LibraryFilterType.isFavoritesFilterType(LibraryFilterType.FilterTypeAllBooks))
        assertFalse(LibraryFilterType.isFavoritesFilterType(LibraryFilterType.FilterTypeAudio))
    }
}
