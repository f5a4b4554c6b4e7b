package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

/**
 * Draws the last-opened and currently-reading section for a book set in a list. The resource may
 * be null and is passed on unchanged.
 */
internal class ListLastOpenedItem(
    private val bookSet: BookSet,
    private val lastOpenedResource: Resource2?,
    private val isLastOpenedResourceCurrentlyOpened: Boolean,
    private val libraryViewMode: LibraryViewModeEnum,
    private val onToggleFavorite: (ILibraryItem) -> Unit,
    private val onOpenLastOpenedAndCurrentlyReading: (id: ILibraryItem, position: Int) -> Unit,
    private val onPlayAudio: (Resource2) -> Unit,
    private val onManageAudioDownload: (Resource2) -> Unit,
    private val onLastOpenedAndCurrentlyReadingClicked: (id: ILibraryItem) -> Unit,
    private val onDownloadLibraryItem: (ILibraryItem) -> Unit,
    private val onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    private val onOffloadLibraryItem: (ILibraryItem) -> Unit,
    private val getResourceDescription: (ILibraryItem) -> String?,
    private val getResourceCompletionProgress: (ILibraryItem) -> Double?,
) {
    /**
     * The scope argument is not used. It is there so an instance can be handed over where a
     * LazyItemScope receiver is expected.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The overflow menu is always turned off here, whatever the view mode or resource.
        BookSetLastOpenedAndCurrentlyReading(
            bookSetTitle = bookSet.title,
            lastOpenedResource = lastOpenedResource,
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
            getResourceDescription = getResourceDescription,
            getResourceCompletionProgress = getResourceCompletionProgress
        )
    }
}
