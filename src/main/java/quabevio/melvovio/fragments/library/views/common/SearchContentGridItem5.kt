/*
 * Supplies the per-cell content for a lazy grid of library items: the grid passes each cell's
 * index, and the matching entry of [items] is drawn through LibraryItemView in store card style.
 * Every action callback given to the constructor is passed on unchanged, so clicks, downloads,
 * offloads and drill-ins in a cell go straight back to whoever built this object. The hide,
 * restore-full-set and downloaded-resource selection hooks do not come from the caller; they are
 * fixed to EmptyEnd9, EmptyEnd10 and EmptyEnd11. Indices come from the grid, so [items] must be
 * the same list whose size the grid was given.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView

/** Renders the library item at the given [SearchContentGrid] index. */
class SearchContentGridItem5(
    private val items: List<ILibraryItem>,
    private val libraryViewMode: LibraryViewModeEnum,
    private val upsellItemData: Map<Long, LibraryItemData>,
    private val onToggleFavorite: (ILibraryItem) -> Unit,
    private val onDrillIntoBookSet: (Long, String) -> Unit,
    private val onDrillIntoVideoTracks: (Long) -> Unit,
    private val onDrillIntoSubscriptionManagement: (Long) -> Unit,
    private val onOpenLibraryItem: (Long, String) -> Unit,
    private val onPlayAudio: (Long) -> Unit,
    private val onManageAudioDownload: (Long) -> Unit,
    private val onOpenStudyBible: (Long, String) -> Unit,
    private val onLibraryItemClicked: (ILibraryItem) -> Unit,
    private val onDownloadLibraryItem: (ILibraryItem) -> Unit,
    private val onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    private val onOffloadLibraryItem: (ILibraryItem) -> Unit,
    private val onOffloadAndHideLibraryItem: (ILibraryItem) -> Unit,
    private val getLibraryItemCompletionProgress: (Long) -> BulkCompletionPercentageProgress?
) : @Composable (LazyGridItemScope, Int) -> Unit {
    /**
     * The grid scope is not used; only the index decides what is drawn.
     */
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Indexing [items] throws IndexOutOfBoundsException if the grid's item count is larger
        // than this list, so the list and that count must stay in step.
        LibraryItemView(
            libraryItem = items[index],
            libraryViewMode = libraryViewMode,
            useStoreCardStyle = true,
            useStoreOverlayMode = false,
            0,
            upsellItemData = upsellItemData,
            onToggleFavorite = onToggleFavorite,
            onHideBooksLibraryItem = EmptyEnd9,
            onDrillIntoBookSet = onDrillIntoBookSet,
            onDrillIntoVideoTracks = onDrillIntoVideoTracks,
            onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
            onOpenLibraryItem = onOpenLibraryItem,
            onPlayAudio = onPlayAudio,
            onManageAudioDownload = onManageAudioDownload,
            onOpenStudyBible = onOpenStudyBible,
            onLibraryItemClicked = onLibraryItemClicked,
            onDownloadLibraryItem = onDownloadLibraryItem,
            onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
            onOffloadLibraryItem = onOffloadLibraryItem,
            onOffloadAndHideLibraryItem = onOffloadAndHideLibraryItem,
            onRestoreFullSet = EmptyEnd10,
            getLibraryItemCompletionProgress = getLibraryItemCompletionProgress,
            onSelectDownloadedResources = EmptyEnd11
        )
    }
}
