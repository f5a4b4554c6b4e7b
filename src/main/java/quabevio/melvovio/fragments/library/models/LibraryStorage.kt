/*
 * Pairs library storage items with their total, already formatted as text.
 */
package quabevio.melvovio.fragments.library.models

data class LibraryStorage(
    val libraryStorageItems: List<LibraryStorageItem>,
    val libraryTotalStorageFormatted: String
)
