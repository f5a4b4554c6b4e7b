/*
 * Draws one row of the book set list, choosing the view by the item's runtime type. A Resource2
 * becomes a resource row with its actions wired to the caller's callbacks. An ILibraryProduct
 * becomes an upsell row, badged from the book set's seen-upsells state, whose click goes through
 * OpenBookSetUpsellAction. Every row then ends with a divider, except the last, which gets a
 * spacer.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryProductItemView
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.ResourceLibraryItemView
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Apart from the item-specific data, the callbacks are passed through unchanged. The listItems
 * argument is read only to find the last index.
 */
@Composable
internal fun listItemContent(
    index: Int,
    item: Any,
    libraryViewMode: LibraryViewModeEnum,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onOpenLibraryItem: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    getLibraryItemDescription: (ILibraryItem) -> String?,
    getLibraryItemCompletionProgress: (ILibraryItem) -> Double?,
    upsellItemData: Map<Long, UpsellItemData>,
    bookSet: BookSet,
    listItems: List<Any>,
    onProductClicked: (Long) -> Unit
) {
    // Resource2 is tested first, so an item matching both types draws as a resource. An item of
    // neither type draws nothing but still gets a divider or spacer.
    when (item) {
        is Resource2 -> {
            // The view is fixed to list layout inside a book set, with favorites editing off and
            // no tutorials. The reorder and tutorial callbacks are therefore no-ops, and
            // offload-and-hide is left out.
            ResourceLibraryItemView(
                resource = item,
                libraryViewMode = libraryViewMode,
                isGrid = false,
                inBookSetView = true,
                isEditingFavorites = false,
                restoreResourceTutorialsToShow = 0,
                onToggleFavorite = onToggleFavorite,
                onReorderFavoritesItem = NoOpCallbackOne,
                onOpenLibraryItemInEngine = onOpenLibraryItem,
                onPlayAudio = onPlayAudio,
                onManageAudioDownload = onManageAudioDownload,
                onLibraryItemClicked = onLibraryItemClicked,
                onDownloadLibraryItem = onDownloadLibraryItem,
                onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
                onOffloadLibraryItem = onOffloadLibraryItem,
                onOffloadAndHideLibraryItem = null,
                getResourceDescription = getLibraryItemDescription,
                getResourceCompletionProgress = getLibraryItemCompletionProgress,
                onShowRestoreResourceTutorialShown = NoOpCallbackTwo,
            )
        }
        is ILibraryProduct -> {
            // The seen set is looked up by the book set's product id, not the item's.
            // collectAsState subscribes this row, so it recomposes when the set changes. The
            // result is null when the map has no entry or the entry has no state. The same
            // snapshot feeds both the badge and the click action, so the logged flag agrees with
            // what was shown.
            val bookSetUpsellsSeen = upsellItemData[bookSet.productId]?.upgradeTabUpsellsSeen?.collectAsState()?.value
            // isBadged is true only when the seen set exists and lacks this product, e.g.
            // seen {1, 2} with product 3 gives true.
            LibraryProductItemView(
                product = item,
                onProductClicked = OpenBookSetUpsellAction(
                    resourceOrProduct = item,
                    bookSet = bookSet,
                    upgradeTabUpsellsSeen = bookSetUpsellsSeen,
                    onProductClicked = onProductClicked,
                ),
                isBadged = bookSetUpsellsSeen?.contains(element = item.productId)?.not() ?: false,
                isGrid = false,
                libraryViewMode = libraryViewMode,
                semiTransparentImage = true,
                showImageShadow = false,
            )
        }
    }
    // add the divider.
    if (index != listItems.lastIndex) {
        // Rows other than the last get a divider. For example, with three items, indices 0 and 1
        // get dividers and index 2 does not.
        Divider(color = QuabeVioTheme.colors.otDrawerDivider)
    } else {
        // The last row gets an 8dp spacer instead of a divider, leaving a gap under the list.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
