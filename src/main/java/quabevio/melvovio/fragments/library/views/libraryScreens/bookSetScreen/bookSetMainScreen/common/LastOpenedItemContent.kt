/*
 * Builds the grid cell content for a book set's last-opened resource as a composable lambda with a
 * LazyGridItemScope receiver. The builder is a plain function, not a composable, so it can be
 * called outside composition. It only captures its arguments, and
 * BookSetLastOpenedAndCurrentlyReading runs only when the grid composes the returned lambda.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

/**
 * Every callback and getter is forwarded unchanged, only bookSet.title is read from the book set,
 * and isGrid is fixed to true. Recompositions of the returned lambda reuse the values captured
 * here, so new state needs a fresh call to this builder.
 */
fun LastOpenedItemContent(
    bookSet: BookSet,
    lastOpenedResource: Resource2,
    isLastOpenedResourceCurrentlyOpened: Boolean,
    libraryViewMode: LibraryViewModeEnum,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onOpenLastOpenedAndCurrentlyReading: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onLastOpenedAndCurrentlyReadingClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?,
): @Composable (LazyGridItemScope.() -> Unit) =
    {
        BookSetLastOpenedAndCurrentlyReading(
            bookSetTitle = bookSet.title,
            lastOpenedResource = lastOpenedResource,
            isLastOpenedResourceCurrentlyOpened = isLastOpenedResourceCurrentlyOpened,
            libraryViewMode = libraryViewMode,
            isGrid = true,
            onToggleFavorite = onToggleFavorite,
            onOpenLastOpenedAndCurrentlyReading = onOpenLastOpenedAndCurrentlyReading,
            onPlayAudio = onPlayAudio,
            onManageAudioDownload = onManageAudioDownload,
            onLastOpenedAndCurrentlyReadingClicked = onLastOpenedAndCurrentlyReadingClicked,
            onDownloadLibraryItem = onDownloadLibraryItem,
            onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
            onOffloadLibraryItem = onOffloadLibraryItem,
            getResourceDescription = getResourceDescription,
            getResourceCompletionProgress = getResourceCompletionProgress,
        )
    }
