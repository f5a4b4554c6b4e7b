/*
 * Draws the library search screen: a search bar on top and, once the query has non-blank text, a
 * results area split into a library section and a store section. SearchView holds no query state.
 * It shows the searchText it is given, sends edits out through updateSearchText, and uses isGrid
 * to pick the grid or list layout. Both layouts always show the library heading. Under it they
 * show the library matches or an empty-result message, then the store heading and products only
 * when there are store results. Every tap, download or playback action is passed straight through
 * to the caller's callbacks.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTSearchBar
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.product.LibraryListStoreProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.product.LibraryPhoneGridStoreProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.product.LibraryTabletGridStoreProduct
import quabevio.melvovio.fragments.main.util.MainViewBackHandler
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.OptionalInt

/**
 * Heading text for a result section, left-aligned at 16sp; the two section headers below set its
 * width, background and padding through the modifier.
 */
@Composable
internal fun ContentTextHeader(text: String, modifier: Modifier = Modifier) {
    // Colour and font come from QuabeVioTheme, so the heading follows the active theme without any
    // parameter for it.
    Text(
        modifier = modifier,
        text = text,
        color = QuabeVioTheme.colors.otBlackOrWhite,
        fontSize = 16.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Left
    )
}

/**
 * Empty-result message, centred at 18sp so it reads as a notice and not as a section heading.
 */
@Composable
internal fun NoContentText(text: String, modifier: Modifier = Modifier) {
    // The caller resolves the string; this composable does no formatting of its own.
    Text(
        modifier = modifier,
        text = text,
        color = QuabeVioTheme.colors.otBlackOrWhite,
        fontSize = 18.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center
    )
}

/**
 * Heading of the library section, on a transparent background so the list backdrop shows through.
 */
@Composable
private fun LibrarySectionHeader(sectionTitle: String) {
    // Bottom padding is 9dp here against 16dp under the store heading.
    ContentTextHeader(
        text = sectionTitle,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent)
            .absolutePadding(left = 16.dp, top = 8.dp, right = 0.dp, bottom = 9.dp)
    )
}

/**
 * Heading of the store section, painted with the theme colour unlike the library heading.
 */
@Composable
private fun StoreSectionHeader(sectionTitle: String) {
    // The opaque otWhiteOrBlack background covers whatever lies behind this row, unlike the
    // transparent library heading.
    ContentTextHeader(
        text = sectionTitle,
        modifier = Modifier
            .fillMaxWidth()
            .background(QuabeVioTheme.colors.otWhiteOrBlack)
            .absolutePadding(left = 16.dp, top = 8.dp, right = 0.dp, bottom = 16.dp)
    )
}

/**
 * A store result at the grid size of the view mode (FULLSCREEN is the tablet grid); a tap opens
 * the product by its id.
 */
@Composable
private fun StoreGridItem(product: ILibraryProduct, libraryViewMode: LibraryViewModeEnum, onClick: (Long) -> Unit) {
    // Only FULLSCREEN gets the tablet cell; PHONE, POPUP and any other mode fall to the phone
    // cell.
    if (libraryViewMode == LibraryViewModeEnum.FULLSCREEN) {
        // isBadged is false in both branches, so search results never show a badge on store
        // products.
        LibraryTabletGridStoreProduct(product, { onClick(product.productId) }, isBadged = false)
    } else {
        // Phone-sized store cell; the click lambda captures this product's id so onClick needs no
        // lookup.
        LibraryPhoneGridStoreProduct(product, { onClick(product.productId) }, isBadged = false)
    }
}

/**
 * A store result row; a tap opens the product by its id.
 */
@Composable
private fun StoreListItem(product: ILibraryProduct, onClick: (Long) -> Unit) {
    // The row always shows the list-style store product, whatever the view mode.
    LibraryListStoreProduct(product, { onClick(product.productId) }, isBadged = false)
}

// Grid layout of the search results (library + store sections)
@Composable
private fun SearchContentGrid(
    libraryContent: List<ILibraryItem>,
    storeContent: List<ILibraryProduct>,
    librarySectionHeader: String,
    storeSectionHeader: String,
    libraryViewMode: LibraryViewModeEnum,
    upsellItemData: Map<Long, UpsellItemData>,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onDrillIntoBookSet: (Long, OptionalInt) -> Unit,
    onDrillIntoVideoTracks: (Long) -> Unit,
    onDrillIntoSubscriptionManagement: (Long) -> Unit,
    onOpenLibraryItem: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onOpenStudyBible: (StudyBible, OpenStudyBibleViewModeEnum) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadAndHideLibraryItem: ((ILibraryItem) -> Unit)?,
    getLibraryItemCompletionProgress: (ILibraryItem) -> Double?,
    onProductClicked: (Long) -> Unit,
    searchText: String
) {
    // Cell width follows the view mode: PHONE and POPUP share the phone size and FULLSCREEN uses
    // the tablet size. Adding a value to LibraryViewModeEnum leaves this when without a branch for
    // it, and the code stops compiling until one is added.
    val lazyGridItemWidth: Dp = when (libraryViewMode) {
        // POPUP deliberately shares the phone width here.
        LibraryViewModeEnum.PHONE, LibraryViewModeEnum.POPUP ->
            LibraryImageEnum.PHONE_GRID_ITEM.width.dp
        // Tablet-sized cells for full-screen mode.
        LibraryViewModeEnum.FULLSCREEN ->
            LibraryImageEnum.TABLET_GRID_ITEM.width.dp
    }
    // The grid's scroll position survives recomposition, but it lives only while this composable
    // stays in the composition. Switching to the list layout or blanking the query drops it, and
    // the grid then starts again at the top.
    val lazyListState = rememberLazyGridState()

    // Fills the space the Scaffold leaves so the grid can take all of it.
    Box(Modifier.fillMaxSize()) {
        // Each column is a fixed 10dp wider than the cell. If a cell were 100dp wide and the grid
        // 400dp, the 20dp side padding leaves 360dp, which holds 3 columns of 110dp, and
        // SpaceAround shares the spare 30dp around them. The 40dp vertical spacing applies between
        // every row, header and message rows included.
        LazyVerticalGrid(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 0.dp),
            state = lazyListState,
            columns = GridCells.FixedSize(10.dp + lazyGridItemWidth),
            verticalArrangement = Arrangement.spacedBy(40.dp),
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            // maxLineSpan makes the heading fill a whole row instead of taking one cell. The
            // library heading is added even when there are no library results.
            item(span = { GridItemSpan(maxLineSpan) }) {
                LibrarySectionHeader(sectionTitle = librarySectionHeader)
            }

            // Three exclusive cases. With library items they are shown and no message appears.
            // With no library items but some store items, a library-only empty message appears.
            // With neither, the message that names the query appears.
            if (libraryContent.isNotEmpty()) {
                // Items are built by index so the grid only composes cells that are on screen.
                // Favourites editing is off and reordering is a no-op, so search results cannot be
                // rearranged.
                items(count = libraryContent.count()) { index ->
                    LibraryItemView(
                        libraryItem = libraryContent[index],
                        libraryViewMode = libraryViewMode,
                        isGrid = true,
                        isEditingFavorites = false,
                        onReorderFavoritesItem = {},
                        upsellItemData = upsellItemData,
                        onToggleFavorite = onToggleFavorite,
                        onDrillIntoBookSet = onDrillIntoBookSet,
                        onDrillIntoVideoTracks = onDrillIntoVideoTracks,
                        onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
                        onOpenLibraryItemInEngine = onOpenLibraryItem,
                        onPlayAudio = onPlayAudio,
                        onManageAudioDownload = onManageAudioDownload,
                        onOpenStudyBible = onOpenStudyBible,
                        onLibraryItemClicked = onLibraryItemClicked,
                        onDownloadLibraryItem = onDownloadLibraryItem,
                        onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
                        onOffloadLibraryItem = onOffloadLibraryItem,
                        onOffloadAndHideLibraryItem = onOffloadAndHideLibraryItem,
                        getResourceCompletionProgress = getLibraryItemCompletionProgress,
                        // Grid cells show no description line
                        getResourceDescription = { null },
                    )
                }
            } else if (storeContent.isNotEmpty()) {
                // For example, no library matches but 3 store products: this message appears, then
                // the store heading and the 3 products below it.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    NoContentText(stringResource(R.string.library_item_empty_search_message_library))
                }
            } else {
                // Both lists are empty. searchText is formatted into the string resource so the
                // message can quote what was searched.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    NoContentText(
                        stringResource(R.string.library_item_empty_search_message_library_and_store, searchText)
                    )
                }
            }

            // The store section, heading included, is left out entirely when there are no store
            // products.
            if (storeContent.isNotEmpty()) {
                // Full-width store heading so the products start on a fresh row.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    StoreSectionHeader(sectionTitle = storeSectionHeader)
                }

                // One cell per product, sized by the view mode; a tap reports the product id to
                // onProductClicked.
                items(count = storeContent.count()) { index ->
                    StoreGridItem(
                        product = storeContent[index],
                        libraryViewMode = libraryViewMode,
                        onClick = onProductClicked
                    )
                }
            }
        }
    }
}

// List layout of the search results (library + store sections)
@Composable
private fun SearchContentList(
    libraryContent: List<ILibraryItem>,
    storeContent: List<ILibraryProduct>,
    librarySectionHeader: String,
    storeSectionHeader: String,
    libraryViewMode: LibraryViewModeEnum,
    upsellItemData: Map<Long, UpsellItemData>,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onDrillIntoBookSet: (Long, OptionalInt) -> Unit,
    onDrillIntoVideoTracks: (Long) -> Unit,
    onDrillIntoSubscriptionManagement: (Long) -> Unit,
    onOpenLibraryItem: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onOpenStudyBible: (StudyBible, OpenStudyBibleViewModeEnum) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadAndHideLibraryItem: ((ILibraryItem) -> Unit)?,
    onProductClicked: (Long) -> Unit,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?,
    restoreResourceTutorialsToShow: Int,
    onShowRestoreResourceTutorialShown: () -> Unit,
    searchText: String
) {
    // Same section order and empty-state rules as the grid, laid out as rows with dividers between
    // them.
    LazyColumn {
        // The library heading is always the first row, even with no library results.
        item {
            LibrarySectionHeader(sectionTitle = librarySectionHeader)
        }

        // Rows get the description and the restore-tutorial values, which the grid layout does not
        // pass.
        if (libraryContent.isNotEmpty()) {
            // Keys are built from the position, not the item, so a row's identity follows its
            // index. The "library_" and "store_" prefixes keep keys in the two sections from
            // colliding, since both count from 0.
            itemsIndexed(libraryContent, key = { index, _ -> "library_$index" }) { index, item ->
                // Rows after the first are divided from the one above
                if (index > 0) {
                    // The divider sits inside the item, above its content, so it scrolls and
                    // recomposes together with the row below it.
                    OTHorizontalDivider()
                }
                // Favourites editing is off and reordering is a no-op here, as in the grid.
                LibraryItemView(
                    libraryItem = item,
                    libraryViewMode = libraryViewMode,
                    isGrid = false,
                    isEditingFavorites = false,
                    restoreResourceTutorialsToShow = restoreResourceTutorialsToShow,
                    onReorderFavoritesItem = {},
                    upsellItemData = upsellItemData,
                    onToggleFavorite = onToggleFavorite,
                    onDrillIntoBookSet = onDrillIntoBookSet,
                    onDrillIntoVideoTracks = onDrillIntoVideoTracks,
                    onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
                    onOpenLibraryItemInEngine = onOpenLibraryItem,
                    onPlayAudio = onPlayAudio,
                    onManageAudioDownload = onManageAudioDownload,
                    onOpenStudyBible = onOpenStudyBible,
                    onLibraryItemClicked = onLibraryItemClicked,
                    onDownloadLibraryItem = onDownloadLibraryItem,
                    onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
                    onOffloadLibraryItem = onOffloadLibraryItem,
                    onOffloadAndHideLibraryItem = onOffloadAndHideLibraryItem,
                    getResourceDescription = getResourceDescription,
                    getResourceCompletionProgress = getResourceCompletionProgress,
                    onShowRestoreResourceTutorialShown = onShowRestoreResourceTutorialShown,
                )
            }
        } else if (storeContent.isNotEmpty()) {
            // Library has no matches but the store does, so only the library-specific message is
            // shown.
            item {
                NoContentText(stringResource(R.string.library_item_empty_search_message_library))
            }
        } else {
            // Neither section has results; the message includes searchText.
            item {
                NoContentText(
                    stringResource(R.string.library_item_empty_search_message_library_and_store, searchText)
                )
            }
        }

        // The store heading and its rows appear only when there is at least one product.
        if (storeContent.isNotEmpty()) {
            // A separate item so the heading's opaque background spans the full row.
            item {
                StoreSectionHeader(sectionTitle = storeSectionHeader)
            }

            // The "store_" prefix keeps these keys distinct from the library rows above.
            itemsIndexed(storeContent, key = { index, _ -> "store_$index" }) { index, product ->
                if (index > 0) {
                    // Same rule as the library rows: no divider above the first store row, one
                    // above every later row.
                    OTHorizontalDivider()
                }
                // A tap reports only the product id.
                StoreListItem(
                    product = product,
                    onClick = onProductClicked
                )
            }
        }
    }
}

/**
 * Entry point for the search screen. The caller supplies both result lists, the query and every
 * action callback. The grid layout receives getLibraryItemCompletionProgress, while the list
 * layout receives getResourceCompletionProgress, getResourceDescription and the restore-tutorial
 * values. bgColor sets the Scaffold container colour, but the Box below paints otLibraryBackground
 * over the content area, so bgColor shows only outside that Box.
 */
@Composable
fun SearchView(
    searchPlaceHolder: String,
    libraryContent: List<ILibraryItem>,
    storeContent: List<ILibraryProduct>,
    librarySectionHeader: String,
    storeSectionHeader: String,
    isGrid: Boolean,
    libraryViewMode: LibraryViewModeEnum,
    upsellItemData: Map<Long, UpsellItemData>,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onDrillIntoBookSet: (Long, OptionalInt) -> Unit,
    onDrillIntoVideoTracks: (Long) -> Unit,
    onDrillIntoSubscriptionManagement: (Long) -> Unit,
    onOpenLibraryItem: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onOpenStudyBible: (StudyBible, OpenStudyBibleViewModeEnum) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadAndHideLibraryItem: ((ILibraryItem) -> Unit)?,
    getLibraryItemCompletionProgress: (ILibraryItem) -> Double?,
    onProductClicked: (Long) -> Unit,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?,
    restoreResourceTutorialsToShow: Int,
    onShowRestoreResourceTutorialShown: () -> Unit,
    searchText: String,
    updateSearchText: (String) -> Unit,
    containingWindowEnum: ContainingWindowEnum,
    onBackPressed: () -> Unit,
    bgColor: Color = QuabeVioTheme.colors.otLibraryBackground
) {
    // In a split window, back goes to MainViewBackHandler instead of onBackPressed, so the back
    // gesture is not consumed by this pane alone. The search bar's own back arrow still calls
    // onBackPressed in every window type.
    BackHandler(
        onBack = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            { MainViewBackHandler.onBackPressed(); Unit }
        } else onBackPressed
    )

    // The top bar gets the current query and updateSearchText. Typing only shows up once the
    // caller feeds the new text back in as searchText.
    Scaffold(
        topBar = { OTSearchBar(searchPlaceHolder, searchText, updateSearchText, onBackPressed) },
        containerColor = bgColor
    ) { scaffoldPadding ->
        Box(
            modifier = Modifier
                .padding(scaffoldPadding)
                .fillMaxSize()
                .background(QuabeVioTheme.colors.otLibraryBackground)
        ) {
            // Only show results if there is search text
            if (searchText.isNotBlank())
                // With a blank query, including one of only spaces, neither layout is composed and
                // the area stays empty with no headings or messages. Otherwise isGrid picks the
                // layout and both lists go through as they are.
                if (isGrid) {
                    // The grid gets getLibraryItemCompletionProgress and no description or
                    // tutorial values.
                    SearchContentGrid(
                        libraryContent = libraryContent,
                        storeContent = storeContent,
                        librarySectionHeader = librarySectionHeader,
                        storeSectionHeader = storeSectionHeader,
                        libraryViewMode = libraryViewMode,
                        upsellItemData = upsellItemData,
                        onToggleFavorite = onToggleFavorite,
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
                        getLibraryItemCompletionProgress = getLibraryItemCompletionProgress,
                        onProductClicked = onProductClicked,
                        searchText = searchText
                    )
                } else {
                    // The list gets getResourceCompletionProgress, getResourceDescription and the
                    // restore-tutorial count and callback.
                    SearchContentList(
                        libraryContent = libraryContent,
                        storeContent = storeContent,
                        librarySectionHeader = librarySectionHeader,
                        storeSectionHeader = storeSectionHeader,
                        libraryViewMode = libraryViewMode,
                        upsellItemData = upsellItemData,
                        onToggleFavorite = onToggleFavorite,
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
                        onProductClicked = onProductClicked,
                        getResourceDescription = getResourceDescription,
                        getResourceCompletionProgress = getResourceCompletionProgress,
                        restoreResourceTutorialsToShow = restoreResourceTutorialsToShow,
                        onShowRestoreResourceTutorialShown = onShowRestoreResourceTutorialShown,
                        searchText = searchText
                    )
                }
        }
    }
}
