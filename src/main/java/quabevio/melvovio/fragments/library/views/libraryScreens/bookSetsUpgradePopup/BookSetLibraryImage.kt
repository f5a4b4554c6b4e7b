/*
 * Wraps one book set so that calling the object composes LibraryImage for it as a list item that
 * is not semi-transparent.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.views.common.LibraryImage

/**
 * Calling an instance, as in BookSetLibraryImage(set)(), renders the image; the book set is its
 * only field.
 */
@Suppress("FunctionName")
class BookSetLibraryImage(
    private val bookSet: BookSet,
) {

    // The third parameter keeps its default; only the fourth is passed.
    @Composable
    operator fun invoke() = LibraryImage(
        libraryItem = bookSet,
        type = LibraryImageEnum.LIST_ITEM,
        semiTransparent = false
    )

}
