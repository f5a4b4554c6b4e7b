package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryProductItemView
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.ResourceLibraryItemView
import quabevio.melvovio.themes.QuabeVioTheme

import kotlinx.coroutines.flow.StateFlow

/**
 * Draws one row of the book set list. Resource2 items get the resource view and ILibraryProduct
 * items get the product view. Other types draw nothing but still get the divider or spacer.
 */
class ResourceAndProductItem(
    private val items: List<Any>,
    private val libraryViewMode: LibraryViewModeEnum,
    private val onToggleFavorite: (Resource2) -> Unit,
    private val onOpenLibraryItem: (Resource2, ScreenViewsNavActionsEnum?) -> Unit,
    private val onPlayAudio: (Resource2) -> Unit,
    private val onManageAudioDownload: (Resource2) -> Unit,
    private val onLibraryItemClicked: (Resource2) -> Unit,
    private val onDownloadLibraryItem: (Resource2) -> Unit,
    private val onCancelDownloadLibraryItem: (Resource2) -> Unit,
    private val onOffloadLibraryItem: (Resource2) -> Unit,
    private val getResourceDescription: (Resource2) -> String,
    private val getResourceCompletionProgress: (Resource2) -> StateFlow<Float?>?,
    private val upsellItemData: Map<Long, UpsellItemData>,
    private val bookSet: BookSet,
    private val resourceAndProducts: List<Any>,
    private val onProductClicked: (Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]

        // Resource2 is checked first, so an item matching both types is shown as a resource.
        when (item) {
            is Resource2 -> {
                ResourceLibraryItemView(
                    resource = item,
                    viewModeEnum = libraryViewMode,
                    inSelectMode = false,
                    displayDescription = true,
                    isPopOver = false,
                    index = 0,
                    onToggleFavoriteResource = onToggleFavorite,
                    onEnableSelectMode = NoOpCallbackOne,
                    onOpenLibraryItem = onOpenLibraryItem,
                    onPlayAudio = onPlayAudio,
                    onManageAudioDownload = onManageAudioDownload,
                    onLibraryItemClicked = onLibraryItemClicked,
                    onDownloadLibraryItem = onDownloadLibraryItem,
                    onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
                    onOffloadLibraryItem = onOffloadLibraryItem,
                    resourceDescriptionFlow = null,
                    getResourceDescription = getResourceDescription,
                    getResourceCompletionProgress = getResourceCompletionProgress,
                    onTransitionTypeUpdated = NoOpCallbackTwo,
                )
            }
            is ILibraryProduct -> {
                // Null when the book set has no upsell data. Then the row is not badged, and the
                // logged was_volume_badged is false.
                val bookSetUpsellsSeen = upsellItemData[bookSet.productId]?.upgradeTabUpsellsSeen?.collectAsState()?.value
                // wasItemBadged is true only when the seen set exists and lacks this product, e.g.
                // seen {1, 2} with product 3 gives true.
                LibraryProductItemView(
                    product = item,
                    onActionClick = OpenBookSetUpsellAction(
                        resourceOrProduct = item,
                        bookSet = bookSet,
                        upgradeTabUpsellsSeen = bookSetUpsellsSeen,
                        onProductClicked = onProductClicked,
                    ),
                    wasItemBadged = bookSetUpsellsSeen?.contains(element = item.productId)?.not() ?: false,
                    useGreenText = false,
                    libraryViewModeEnum = libraryViewMode,
                    purchaseable = true,
                    forceOwned = false,
                )
            }
        }
        // add the divider.
        if (index != resourceAndProducts.lastIndex) {
            // A divider separates every row except the last.
            Divider(color = QuabeVioTheme.colors.otDrawerDivider)
        } else {
            // The last row ends with an 8 dp gap instead of a divider.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
