package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.collectAsState
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryProductItemView
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.ResourceLibraryItemView

/**
 * Builds the content of a lazy grid for a book set: an optional full-width last-opened row, one
 * cell per resource or product, then an optional full-width upgrades row. Passed as a function so
 * the grid can invoke it with its scope.
 */
internal class GridLayoutContent(
    private val bookSet: BookSet,
    private val lastOpenedResource: Resource2?,
    private val isLastOpenedResourceCurrentlyOpened: Boolean,
    private val resourceAndProducts: List<Any>,
    private val showUpgrades: Boolean,
    private val upgradesAvailable: Int,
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
    private val onLibraryItemClicked: (ILibraryItem) -> Unit,
    private val onUpgradesButtonPressed: () -> Unit,
    private val onProductClicked: (Long) -> Unit,
    private val onOpenLibraryItem: (ILibraryItem, Int) -> Unit,
    private val upsellItemData: Map<Long, UpsellItemData>,
    private val onUpgradesTab: Boolean
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // Copied into a local so the null check smart-casts; the property itself would not narrow.
        val lastOpenedResource = lastOpenedResource
        // The last-opened row is left out on the upgrades tab even when a resource is known.
        if (lastOpenedResource != null && !onUpgradesTab) {
            // Spanning maxLineSpan keeps this row on its own line whatever the column count.
            scope.item(
                span = { GridItemSpan(maxLineSpan) },
                content =
                    LastOpenedItemContent(
                        bookSet = bookSet,
                        lastOpenedResource = lastOpenedResource,
                        isLastOpenedResourceCurrentlyOpened = isLastOpenedResourceCurrentlyOpened,
                        libraryViewMode = libraryViewMode,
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
            )
        }
        // Items that are neither a Resource2 nor an ILibraryProduct take a cell but draw nothing.
        scope.items(resourceAndProducts) { item ->
            when (item) {
                is Resource2 -> {
                    ResourceLibraryItemView(
                        item,
                        libraryViewMode,
                        true,
                        true,
                        false,
                        0,
                        onToggleFavorite,
                        {},
                        onOpenLibraryItem,
                        onPlayAudio,
                        onManageAudioDownload,
                        onLibraryItemClicked,
                        onDownloadLibraryItem,
                        onCancelDownloadLibraryItem,
                        onOffloadLibraryItem,
                        null,
                        getResourceDescription,
                        getResourceCompletionProgress,
                        {}
                    )
                }
                is ILibraryProduct -> {
                    // Collected inside the item so the cell recomposes when the seen set changes.
                    // The lookup is keyed by the book set's productId, not the item's. If there is
                    // no entry, the value is null.
                    val upgradeTabUpsellsSeen =
                        upsellItemData[bookSet.productId]?.upgradeTabUpsellsSeen?.collectAsState()?.value
                    // The item is marked as unseen only when the seen set exists and lacks this
                    // product's id. A null set never marks anything as unseen.
                    LibraryProductItemView(
                        item,
                        ProductClickAction(
                            libraryItem = item,
                            bookSet = bookSet,
                            upsellItemSeen = upgradeTabUpsellsSeen,
                            onProductClicked = onProductClicked
                        ),
                        upgradeTabUpsellsSeen != null && !upgradeTabUpsellsSeen.contains(item.productId),
                        true,
                        libraryViewMode,
                        true,
                        false
                    )
                }
                else -> {}
            }
        }
        // Upgrades go last and span the full width, after all resource and product cells.
        if (showUpgrades) {
            scope.item(
                span = { GridItemSpan(maxLineSpan) },
                content = UpgradeItemContent(upgradesAvailable, onUpgradesButtonPressed)
            )
        }
    }
}
