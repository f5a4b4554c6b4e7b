/*
 * Renders the volumes of one book set as either a lazy grid or a lazy list, passing every click,
 * download, audio and upsell callback through unchanged to the per-item builders.
 * BookSetItemLayout picks the layout from isGrid and prepares the item list, then GridLayout or
 * ListLayout owns the lazy state. Both layouts keep a header-cover flag that resets whenever the
 * scroll model's lastItemIndex changes. KeepScrollPosition and HideUntilScrolled, which both take
 * the scroll model or the flag, drive that flag, and the cover is drawn above the scrolling
 * content.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import quabevio.melvovio.common.scrolling.HideUntilScrolled
import quabevio.melvovio.common.scrolling.IRememberScrollPositionStateModel
import quabevio.melvovio.common.scrolling.KeepScrollPosition
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryBookSetVolumesData
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Entry point for a book set's contents. It chooses the grid or list layout from isGrid and
 * forwards all callbacks and upsell data without wrapping them. The grid receives
 * bookSetVolumesData.getListInOrder(), while the list receives the order-mapped list built below,
 * so the two layouts can be fed by different calls on the same data.
 */
@Composable
fun BookSetItemLayout(
    bookSet: BookSet,
    bookSetVolumesData: LibraryBookSetVolumesData,
    libraryViewMode: LibraryViewModeEnum,
    isGrid: Boolean,
    isLastOpenedResourceCurrentlyOpened: Boolean,

    onToggleFavorite: (item: ILibraryItem) -> Unit,
    onOpenLibraryItem: (item: ILibraryItem, dictionarySearchText: Int) -> Unit,
    onOpenLastOpenedAndCurrentlyReading: (item: ILibraryItem, dictionarySearchText: Int) -> Unit,
    onPlayAudio: (item: Resource2) -> Unit,
    onManageAudioDownload: (item: Resource2) -> Unit,
    onLibraryItemClicked: (item: ILibraryItem) -> Unit,
    onLastOpenedAndCurrentlyReadingClicked: (item: ILibraryItem) -> Unit,
    onDownloadLibraryItem: (item: ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (item: ILibraryItem) -> Unit,
    onOffloadLibraryItem: (item: ILibraryItem) -> Unit,
    getLibraryItemDescription: (item: ILibraryItem) -> String?,
    getLibraryItemCompletionProgress: (item: ILibraryItem) -> Double?,
    onProductClicked: (productId: Long) -> Unit,
    upsellItemData: Map<Long, UpsellItemData>,
    showUpgrades: Boolean,
    onUpgradesTab: Boolean,
    upgradesAvailable: Int,
    onUpgradesButtonPressed: () -> Unit,
    scrollStateModel: IRememberScrollPositionStateModel,
) {
    // Walks the sorted order values and looks up the item for each one, dropping any order that
    // has no item. For example, orders [1, 2, 3] where 2 has no item yield two entries. The result
    // is only passed to the list layout.
    val bookSetItems = bookSetVolumesData.getSortedOrderList().mapNotNull {
        bookSetVolumesData.getItemForOrder(it)
    }
    // Both branches pass the same lastOpenedResource and upgrade flags, so switching isGrid
    // changes only the arrangement, not which callbacks or extras are available.
    if (isGrid) {
        GridLayout(
            bookSet = bookSet,
            resourceAndProducts = bookSetVolumesData.getListInOrder(),
            libraryViewMode = libraryViewMode,
            lastOpenedResource = bookSetVolumesData.lastOpenedResource,
            isLastOpenedResourceCurrentlyOpened = isLastOpenedResourceCurrentlyOpened,
            onToggleFavorite = onToggleFavorite,
            onOpenLibraryItem = onOpenLibraryItem,
            onOpenLastOpenedAndCurrentlyReading = onOpenLastOpenedAndCurrentlyReading,
            onPlayAudio = onPlayAudio,
            onManageAudioDownload = onManageAudioDownload,
            onLibraryItemClicked = onLibraryItemClicked,
            onLastOpenedAndCurrentlyReadingClicked = onLastOpenedAndCurrentlyReadingClicked,
            onDownloadLibraryItem = onDownloadLibraryItem,
            onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
            onOffloadLibraryItem = onOffloadLibraryItem,
            getLibraryItemDescription = getLibraryItemDescription,
            getLibraryItemCompletionProgress = getLibraryItemCompletionProgress,
            onProductClicked = onProductClicked,
            upsellItemData = upsellItemData,
            showUpgrades = showUpgrades,
            onUpgradesTab = onUpgradesTab,
            upgradesAvailable = upgradesAvailable,
            onUpgradesButtonPressed = onUpgradesButtonPressed,
            scrollStateModel = scrollStateModel
        )
    } else {
        // In the list branch, resourceAndProducts is the null-filtered list from the sorted orders
        // rather than getListInOrder().
        ListLayout(
            bookSet = bookSet,
            resourceAndProducts = bookSetItems,
            libraryViewMode = libraryViewMode,
            lastOpenedResource = bookSetVolumesData.lastOpenedResource,
            isLastOpenedResourceCurrentlyOpened = isLastOpenedResourceCurrentlyOpened,
            onToggleFavorite = onToggleFavorite,
            onOpenLibraryItem = onOpenLibraryItem,
            onOpenLastOpenedAndCurrentlyReading = onOpenLastOpenedAndCurrentlyReading,
            onPlayAudio = onPlayAudio,
            onManageAudioDownload = onManageAudioDownload,
            onLibraryItemClicked = onLibraryItemClicked,
            onLastOpenedAndCurrentlyReadingClicked = onLastOpenedAndCurrentlyReadingClicked,
            onDownloadLibraryItem = onDownloadLibraryItem,
            onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
            onOffloadLibraryItem = onOffloadLibraryItem,
            getLibraryItemDescription = getLibraryItemDescription,
            getLibraryItemCompletionProgress = getLibraryItemCompletionProgress,
            onProductClicked = onProductClicked,
            upsellItemData = upsellItemData,

            showUpgrades = showUpgrades,
            onUpgradesTab = onUpgradesTab,
            upgradesAvailable = upgradesAvailable,
            onUpgradesButtonPressed = onUpgradesButtonPressed,
            scrollStateModel = scrollStateModel,
        )
    }
}

/**
 * Grid variant. It sizes fixed-width columns from the view mode and leaves the last-opened, upsell
 * and upgrades entries to gridLayoutItems. It then covers the grid with the hide-until-scrolled
 * layer.
 */
@Composable
private fun GridLayout(
    bookSet: BookSet,
    resourceAndProducts: List<Any>,
    libraryViewMode: LibraryViewModeEnum,
    lastOpenedResource: Resource2?,
    isLastOpenedResourceCurrentlyOpened: Boolean,

    onToggleFavorite: (item: ILibraryItem) -> Unit,
    onOpenLibraryItem: (item: ILibraryItem, dictionarySearchText: Int) -> Unit,
    onOpenLastOpenedAndCurrentlyReading: (item: ILibraryItem, dictionarySearchText: Int) -> Unit,
    onPlayAudio: (item: Resource2) -> Unit,
    onManageAudioDownload: (item: Resource2) -> Unit,
    onLibraryItemClicked: (item: ILibraryItem) -> Unit,
    onLastOpenedAndCurrentlyReadingClicked: (item: ILibraryItem) -> Unit,
    onDownloadLibraryItem: (item: ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (item: ILibraryItem) -> Unit,
    onOffloadLibraryItem: (item: ILibraryItem) -> Unit,
    getLibraryItemDescription: (item: ILibraryItem) -> String?,
    getLibraryItemCompletionProgress: (item: ILibraryItem) -> Double?,
    onProductClicked: (productId: Long) -> Unit,
    upsellItemData: Map<Long, UpsellItemData>,

    showUpgrades: Boolean,
    onUpgradesTab: Boolean,
    upgradesAvailable: Int,
    onUpgradesButtonPressed: () -> Unit,
    scrollStateModel: IRememberScrollPositionStateModel,
) {
    // BoxWithConstraints stacks its children, so HideUntilScrolled, declared after the grid, is
    // drawn on top of it.
    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth()
    ) {
        // PHONE and POPUP share the phone grid cell width and only FULLSCREEN uses the tablet
        // width. A new LibraryViewModeEnum value makes this `when` non-exhaustive until it is
        // added here.
        val width: Float = when (libraryViewMode) {
            LibraryViewModeEnum.PHONE -> LibraryImageEnum.PHONE_GRID_ITEM.width
            LibraryViewModeEnum.POPUP -> LibraryImageEnum.PHONE_GRID_ITEM.width
            LibraryViewModeEnum.FULLSCREEN -> LibraryImageEnum.TABLET_GRID_ITEM.width
        }
        // The scroll model's last item index is read as a key so the header flag below is
        // recreated whenever that index changes.
        val key = scrollStateModel.lastItemIndex
        // Starts true and is rebuilt as true each time the key changes. After that, only the
        // KeepScrollPosition callback and the HideUntilScrolled dismiss lambda change it.
        val showHiddenHeader = remember(key) { mutableStateOf(true) }
        // The grid state is created here and shared with KeepScrollPosition and the
        // LazyVerticalGrid, so both operate on the same scroll position.
        val scrollState = rememberLazyGridState()
        // KeepScrollPosition gets both the persistent scroll model and this grid's live state, and
        // reports a Boolean that is written straight into the header flag.
        KeepScrollPosition(scrollStateModel, scrollState) { showHiddenHeader.value = it }

        // FixedSize fits as many columns of (width + 10) dp as the padded width allows and spreads
        // the leftover with SpaceAround. For example, a 100f width gives 110 dp columns, and a 400
        // dp screen minus 2×20 dp padding leaves 360 dp, which holds 3 columns with 30 dp spread
        // around them. Rows are 40 dp apart.
        LazyVerticalGrid(
            columns = GridCells.FixedSize(10.dp + width.dp),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            state = scrollState,
            verticalArrangement = Arrangement.spacedBy(40.dp),
            horizontalArrangement = Arrangement.SpaceAround,
        ) {
            // Unlike ListLayout, the grid hands showUpgrades, onUpgradesTab and lastOpenedResource
            // to gridLayoutItems, which decides where those extra cells appear.
            gridLayoutItems(
                lastOpenedResource = lastOpenedResource,
                isLastOpenedResourceCurrentlyOpened = isLastOpenedResourceCurrentlyOpened,
                resourceProducts = resourceAndProducts,
                showUpgrades = showUpgrades,
                bookSet = bookSet,
                onUpgradesTab = onUpgradesTab,
                libraryViewMode = libraryViewMode,
                onToggleFavorite = onToggleFavorite,
                onOpenLastOpenedAndCurrentlyReading = onOpenLastOpenedAndCurrentlyReading,
                onPlayAudio = onPlayAudio,
                onManageAudioDownload = onManageAudioDownload,
                onLastOpenedAndCurrentlyReadingClicked = onLastOpenedAndCurrentlyReadingClicked,
                onDownloadLibraryItem = onDownloadLibraryItem,
                onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
                onOffloadLibraryItem = onOffloadLibraryItem,
                getLibraryItemDescription = getLibraryItemDescription,
                getLibraryItemCompletionProgress = getLibraryItemCompletionProgress,
                onOpenLibraryItem = onOpenLibraryItem,
                onLibraryItemClicked = onLibraryItemClicked,
                upsellItemData = upsellItemData,
                onProductClicked = onProductClicked,
                upgradesAvailable = upgradesAvailable,
                onUpgradesButtonPressed = onUpgradesButtonPressed,
            )
        }
        // Shown while the flag is true, filled with the library background colour. Its callback
        // clears the flag, and the flag stays false until KeepScrollPosition sets it again or
        // lastItemIndex changes.
        HideUntilScrolled(
            showHiddenHeader.value,
            QuabeVioTheme.colors.otLibraryBackground,
            { showHiddenHeader.value = false }
        )
    }
}

/**
 * List variant. It builds the LazyColumn itself with an optional last-opened entry first, then
 * every volume or product in order, then an optional upgrades entry at the end. The same
 * hide-until-scrolled cover is placed on top.
 */
@Composable
private fun ListLayout(
    bookSet: BookSet,
    resourceAndProducts: List<Any>,
    libraryViewMode: LibraryViewModeEnum,
    lastOpenedResource: Resource2?,
    isLastOpenedResourceCurrentlyOpened: Boolean,

    onToggleFavorite: (item: ILibraryItem) -> Unit,
    onOpenLibraryItem: (item: ILibraryItem, dictionarySearchText: Int) -> Unit,
    onOpenLastOpenedAndCurrentlyReading: (item: ILibraryItem, dictionarySearchText: Int) -> Unit,
    onPlayAudio: (item: Resource2) -> Unit,
    onManageAudioDownload: (item: Resource2) -> Unit,
    onLibraryItemClicked: (item: ILibraryItem) -> Unit,
    onLastOpenedAndCurrentlyReadingClicked: (item: ILibraryItem) -> Unit,
    onDownloadLibraryItem: (item: ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (item: ILibraryItem) -> Unit,
    onOffloadLibraryItem: (item: ILibraryItem) -> Unit,
    getLibraryItemDescription: (item: ILibraryItem) -> String?,
    getLibraryItemCompletionProgress: (item: ILibraryItem) -> Double?,
    onProductClicked: (productId: Long) -> Unit,
    upsellItemData: Map<Long, UpsellItemData>,

    showUpgrades: Boolean,
    onUpgradesTab: Boolean,
    upgradesAvailable: Int,
    onUpgradesButtonPressed: () -> Unit,
    scrollStateModel: IRememberScrollPositionStateModel,
) {
    // The list state is created here and shared with KeepScrollPosition and the LazyColumn below,
    // so both operate on the same scroll position.
    val scrollState = rememberLazyListState()
    val key = scrollStateModel.lastItemIndex
    // Rebuilt as true whenever lastItemIndex changes, matching the grid's behaviour.
    val showHiddenHeader = remember(key) { mutableStateOf(true) }
    // Passes the model and live list state, writing the reported Boolean into the header flag,
    // just as the grid does.
    KeepScrollPosition(scrollStateModel, scrollState) { showHiddenHeader.value = it }
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The list uses 16 dp side padding, while the grid uses 20 dp.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            state = scrollState
        ) {
            // The last-opened card is added only when a resource exists and the upgrades tab is
            // not showing. When it is added, it sits before index 0 of resourceAndProducts, so
            // lazy positions are shifted by one relative to those indices.
            if (lastOpenedResource != null && !onUpgradesTab) {
                item {
                    lastOpenedResourceItem(
                        bookSet = bookSet,
                        resource = lastOpenedResource,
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
                        getLibraryItemDescription = getLibraryItemDescription,
                        getLibraryItemCompletionProgress = getLibraryItemCompletionProgress
                    )
                }
            }

            // Keys are the list positions 0..n-1. They are always unique, but a key follows the
            // slot, not the item, so inserting or removing an entry reassigns keys for everything
            // after it. Each entry also gets the whole list as listItems, along with its own
            // index.
            itemsIndexed(
                items = resourceAndProducts,
                key = { index, _ -> index }
            ) { index, item ->
                listItemContent(
                    index = index,
                    item = item,
                    libraryViewMode = libraryViewMode,
                    onToggleFavorite = onToggleFavorite,
                    onOpenLibraryItem = onOpenLibraryItem,
                    onPlayAudio = onPlayAudio,
                    onManageAudioDownload = onManageAudioDownload,
                    onLibraryItemClicked = onLibraryItemClicked,
                    onDownloadLibraryItem = onDownloadLibraryItem,
                    onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
                    onOffloadLibraryItem = onOffloadLibraryItem,
                    getLibraryItemDescription = getLibraryItemDescription,
                    getLibraryItemCompletionProgress = getLibraryItemCompletionProgress,
                    upsellItemData = upsellItemData,
                    bookSet = bookSet,
                    listItems = resourceAndProducts,
                    onProductClicked = onProductClicked,
                )
            }

            // The upgrades entry is appended after every list item only when showUpgrades is true.
            // Unlike the last-opened card, it does not check onUpgradesTab.
            if (showUpgrades) {
                item {
                    // UpgradesItem returns a function value, which is invoked at once with this
                    // item's scope as its argument.
                    UpgradesItem(
                        upgradesAvailable = upgradesAvailable,
                        onUpgradesButtonPressed = onUpgradesButtonPressed,
                    )(this)
                }
            }
        }
        // Declared after the LazyColumn inside the Box, so it is drawn over the list. Tapping
        // through its callback sets the flag false.
        HideUntilScrolled(
            showHiddenHeader.value,
            QuabeVioTheme.colors.otLibraryBackground,
            { showHiddenHeader.value = false }
        )
    }
}
