/*
 * Wraps a single LibraryViewModeEnum value in an immutable, value-compared data class.
 */
package quabevio.melvovio.fragments.library.events.navigate

import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum

data class LibraryToggleTabletViewMode (
    val libraryViewMode: LibraryViewModeEnum
)
