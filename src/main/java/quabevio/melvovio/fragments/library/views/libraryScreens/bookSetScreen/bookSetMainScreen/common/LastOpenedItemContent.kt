package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

/**
 * Passes the bound book set, resource and callbacks to BookSetLastOpenedAndCurrentlyReading as a
 * grid item.
 */
class LastOpenedItemContent(
    private val bookSet: BookSet,
    private val lastOpenedResource: Resource2,
    private val isLastOpenedResourceCurrentlyOpened: Boolean,
    private val libraryViewMode: LibraryViewModeEnum,
    private val onToggleFavorite: (ILibraryItem) -> Unit,
    private val onOpenLastOpenedAndCurrentlyReading: (ILibraryItem, Int) -> Unit,
    private val onPlayAudio: (Resource2) -> Unit,
    private val onManageAudioDownload: (Resource2) -> Unit,
    private val onLastOpenedAndCurrentlyReadingClicked: (ILibraryItem) -> Unit,
    private val onDownloadLibraryItem: (ILibraryItem) -> Unit,
    private val onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    private val onOffloadLibraryItem: (ILibraryItem) -> Unit,
    private val getResourceDescription: (ILibraryItem) -> String,
    private val getResourceCompletionProgress: (ILibraryItem) -> Double,
): @Composable (LazyGridItemScope.() -> Unit) {
    /**
     * The grid item scope is not used; only the captured values drive the content.
     */
    @Composable
    override fun invoke(p1: LazyGridItemScope) {
        // inGrid is always true here; the title comes from the book set, not from the last opened
        // resource.
        BookSetLastOpenedAndCurrentlyReading(
            title = bookSet.title,
            currentlyReadingItem = lastOpenedResource,
            isOpen = isLastOpenedResourceCurrentlyOpened,
            libraryViewMode = libraryViewMode,
            inGrid = true,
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
}
