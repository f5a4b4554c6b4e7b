/*
 * Provides the list-row version of the last-opened and currently-reading section. It does no work
 * of its own and passes every callback through unchanged to BookSetLastOpenedAndCurrentlyReading.
 * From the book set it uses only the title.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

/**
 * Draws the last-opened and currently-reading section for a book set in a list row.
 */
@Composable
internal fun lastOpenedResourceItem(
    bookSet: BookSet,
    resource: Resource2,
    isLastOpenedResourceCurrentlyOpened: Boolean,
    libraryViewMode: LibraryViewModeEnum,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onOpenLastOpenedAndCurrentlyReading: (id: ILibraryItem, position: Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onLastOpenedAndCurrentlyReadingClicked: (id: ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    getLibraryItemDescription: (ILibraryItem) -> String?,
    getLibraryItemCompletionProgress: (ILibraryItem) -> Double?,
) {
    // isGrid is fixed to false here because this function serves only the list layout. The
    // description and progress lookups are passed under their getResource… parameter names, so a
    // change to either signature must be made on both sides. Nothing is remembered or derived
    // here, so a recomposition with new arguments reaches the section directly.
    BookSetLastOpenedAndCurrentlyReading(
        bookSetTitle = bookSet.title,
        lastOpenedResource = resource,
        isLastOpenedResourceCurrentlyOpened = isLastOpenedResourceCurrentlyOpened,
        libraryViewMode = libraryViewMode,
        isGrid = false,
        onToggleFavorite = onToggleFavorite,
        onOpenLastOpenedAndCurrentlyReading = onOpenLastOpenedAndCurrentlyReading,
        onPlayAudio = onPlayAudio,
        onManageAudioDownload = onManageAudioDownload,
        onLastOpenedAndCurrentlyReadingClicked = onLastOpenedAndCurrentlyReadingClicked,
        onDownloadLibraryItem = onDownloadLibraryItem,
        onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
        onOffloadLibraryItem = onOffloadLibraryItem,
        getResourceDescription = getLibraryItemDescription,
        getResourceCompletionProgress = getLibraryItemCompletionProgress
    )
}
