/*
 * Three regions are added in order, and all of them read only the arguments, so the caller must
 * supply fresh values on each recomposition to change the grid. The header and footer rows take
 * GridItemSpan(maxLineSpan) so they fill a whole row at any column count. The middle region
 * decides at runtime, per element, whether to draw a resource cell or a product cell. Product
 * cells read a seen-upsells set from upsellItemData as Compose state, so those cells redraw when
 * that set changes.
 */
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
 * cell per resource or product, then an optional full-width upgrades row. The grid calls it in
 * its scope.
 */
internal fun LazyGridScope.gridLayoutItems(
    bookSet: BookSet,
    lastOpenedResource: Resource2?,
    isLastOpenedResourceCurrentlyOpened: Boolean,
    resourceProducts: List<Any>,
    showUpgrades: Boolean,
    upgradesAvailable: Int,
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
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onUpgradesButtonPressed: () -> Unit,
    onProductClicked: (Long) -> Unit,
    onOpenLibraryItem: (ILibraryItem, Int) -> Unit,
    upsellItemData: Map<Long, UpsellItemData>,
    onUpgradesTab: Boolean
) {
    // The last-opened row needs a resource and is left out on the upgrades tab, even when a
    // resource is present.
    if (lastOpenedResource != null && !onUpgradesTab) {
        item(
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
                    getResourceDescription = getLibraryItemDescription,
                    getResourceCompletionProgress = getLibraryItemCompletionProgress
                )
        )
    }
    // No key is given here, so cells are tracked by position. An element that is neither Resource2
    // nor ILibraryProduct still counts as a grid item but draws nothing.
    items(resourceProducts) { item ->
        when (item) {
            is Resource2 -> {
                // The arguments are positional, so their order must match
                // ResourceLibraryItemView's parameter list exactly; two of the callback slots get
                // empty lambdas.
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
                    getLibraryItemDescription,
                    getLibraryItemCompletionProgress,
                    {}
                )
            }
            is ILibraryProduct -> {
                // The lookup uses the book set's productId, not the item's, so every product cell
                // in one book set reads the same seen-set. The value is null when the map has no
                // entry or the set is absent.
                val upgradeTabUpsellsSeen =
                    upsellItemData[bookSet.productId]?.upgradeTabUpsellsSeen?.collectAsState()?.value
                // The third argument is true only when the seen-set is known and lacks this
                // product. For example, seen = {5} with item.productId = 7 gives true, while a
                // null set gives false.
                LibraryProductItemView(
                    item,
                    OpenBookSetUpsellAction(
                        resourceOrProduct = item,
                        bookSet = bookSet,
                        upgradeTabUpsellsSeen = upgradeTabUpsellsSeen,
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
    // The upgrades row is added last and depends only on showUpgrades, not on onUpgradesTab.
    if (showUpgrades) {
        item(
            span = { GridItemSpan(maxLineSpan) },
            content = UpgradesButtonContent(upgradesAvailable, onUpgradesButtonPressed)
        )
    }
}
