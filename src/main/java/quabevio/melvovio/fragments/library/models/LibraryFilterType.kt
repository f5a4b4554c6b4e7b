/*
 * Lists the kinds of library filter and maps a stored ordinal back to its constant.
 */
package quabevio.melvovio.fragments.library.models

// Library filter types
enum class LibraryFilterType {
    FilterTypeCategory,
    FilterTypeSubscription,
    FilterTypeAllBooks,
    FilterTypeFavorites,
    FilterTypeEditFavorites,
    FilterTypeAudio;

    companion object {
        val allFilterTypes: Array<LibraryFilterType> = values()

        /**
         * Indexes values() directly, so reordering the constants changes which type an ordinal
         * maps to, and an ordinal outside 0 to 5 throws.
         */
        fun getEnumFromOrdinal(ordinal: Int): LibraryFilterType {
            return allFilterTypes[ordinal]
        }
        fun isFavoritesFilterType(filterType: LibraryFilterType): Boolean {
            return filterType == FilterTypeFavorites || filterType == FilterTypeEditFavorites
        }
    }
}
