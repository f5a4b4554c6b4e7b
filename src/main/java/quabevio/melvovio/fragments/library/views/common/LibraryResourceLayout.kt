package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.LibraryScrubberData
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.common.adapter.ResourceAdapter
import quabevio.melvovio.fragments.library.views.common.adapter.ResourceItemTouchHelper
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.OptionalInt

import kotlin.math.floor
import kotlin.math.max

import kotlinx.coroutines.launch

// Spacing between grid items, in dp
const val GRID_HORIZONTAL_ITEM_SPACING = 10f
/**
 * This spacing is used both as the lazy grid's vertical gap and as the bottom spacing in the
 * RecyclerView decoration.
 */
const val GRID_BOTTOM_ITEM_SPACING = 40f

/**
 * Displays library resources in a RecyclerView with grid or list layout via Compose AndroidView.
 *
 * @param libraryItems The list of library items to display in the RecyclerView.
 * @param libraryViewMode The view mode (PHONE, POPUP, or FULLSCREEN) determining sizing.
 * @param isGrid Whether to display resources in grid or list format.
 * @param isEditingFavorites Whether the RecyclerView is in editing mode for favorites.
 * @param onToggleFavorite Callback invoked when user toggles a resource's favorite status.
 * @param onReorderFavoritesItem Callback invoked when user reorders favorites via drag.
 * @param getResourceDescription Callback providing text description for each resource.
 * @param getResourceCompletionProgress Callback providing the completion progress for each resource.
 */
@Composable
fun LibraryRecyclerViewResourceLayout(
    libraryItems: List<ILibraryItem>,
    libraryViewMode: LibraryViewModeEnum,
    isGrid: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onReorderFavoritesItem: (ILibraryItem, Long) -> Unit,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent),
        contentAlignment = Alignment.Center
    ) {
        // A new adapter is built only when one of its inputs changes. The RecyclerView created in
        // factory keeps its adapter until an update pass sees a pending list or a new adapter and
        // assigns the current one.
        val recyclerAdapter = remember(
            libraryViewMode, isGrid, isEditingFavorites, onToggleFavorite,
            onReorderFavoritesItem, getResourceDescription, getResourceCompletionProgress
        ) {
            ResourceAdapter(
                libraryViewMode = libraryViewMode,
                isGrid = isGrid,
                isEditingFavorites = isEditingFavorites,
                onToggleFavorite = onToggleFavorite,
                onReorderFavoritesItem = onReorderFavoritesItem,
                getResourceDescription = getResourceDescription,
                getResourceCompletionProgress = getResourceCompletionProgress
            )
        }

        // The grid path needs maxWidth from BoxWithConstraints to work out its column count, while
        // the list path ignores the width.
        if (isGrid) {
            GridRecyclerView(
                adapter = recyclerAdapter,
                libraryItems = libraryItems,
                libraryViewMode = libraryViewMode,
                maxWidth = maxWidth,
                modifier = Modifier.align(Alignment.Center)   // Centers the AndroidView
            )
        } else {
            ListRecyclerView(
                adapter = recyclerAdapter,
                libraryItems = libraryItems,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

/**
 * Renders resource items in a grid layout with fixed-size columns that fill the available width.
 * The column size depends on the library view mode.
 *
 * @param libraryItems The library items to display in the grid.
 * @param scrubberData Letter and position data for the scroll scrubber.
 * @param libraryViewMode The view mode determining item sizing.
 * @param isEditingFavorites Whether the grid is in editing mode for favorites.
 * @param upsellItemData Map of upsell information by item id.
 * @param onToggleFavorite Callback triggered when user toggles favorite status.
 * @param onDrillIntoBookSet Callback to navigate into a book set/bundle.
 * @param onDrillIntoVideoTracks Callback to navigate to video tracks for a video series.
 * @param onDrillIntoSubscriptionManagement Callback to manage a subscription service.
 * @param onOpenLibraryItemInEngine Callback for opening resources in the engine view.
 * @param onPlayAudio Callback for playing audio resources.
 * @param onManageAudioDownload Callback for managing audio download settings.
 * @param onOpenStudyBible Callback for opening study bible resources in different formatting modes.
 * @param onLibraryItemClicked Callback for general library item interactions.
 * @param onDownloadLibraryItem Callback to download a library item.
 * @param onCancelDownloadLibraryItem Callback to cancel an in-progress download.
 * @param onOffloadLibraryItem Callback to delete a downloaded resource.
 * @param onOffloadAndHideLibraryItem Callback to delete and hide a resource.
 * @param getResourceDescription Callback providing descriptive text for resources.
 * @param getResourceCompletionProgress Callback providing the completion progress for resources.
 */
@Composable
private fun GridLayout(
    libraryItems: List<ILibraryItem>,
    scrubberData: LibraryScrubberData,
    libraryViewMode: LibraryViewModeEnum,
    isEditingFavorites: Boolean,
    upsellItemData: Map<Long, UpsellItemData?>,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onDrillIntoBookSet: (folderId: Long, targetIndex: OptionalInt) -> Unit,
    onDrillIntoVideoTracks: (folderId: Long) -> Unit,
    onDrillIntoSubscriptionManagement: (folderId: Long) -> Unit,
    onOpenLibraryItemInEngine: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onOpenStudyBible: (StudyBible, OpenStudyBibleViewModeEnum) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadAndHideLibraryItem: (ILibraryItem) -> Unit,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?
) {
    // Track the current scroll position of the library item
    val lazyGridListState = rememberLazyGridState()
    // This scope is tied to the composition, so a pending scroll is cancelled when the grid leaves
    // the screen.
    val coroutineScope = rememberCoroutineScope()

    // PHONE and POPUP share the phone item width, and only FULLSCREEN uses the tablet width.
    val itemWidth = when (libraryViewMode) {
        LibraryViewModeEnum.PHONE, LibraryViewModeEnum.POPUP
            ->LibraryImageEnum.PHONE_GRID_ITEM.width.dp
        LibraryViewModeEnum.FULLSCREEN
            -> LibraryImageEnum.TABLET_GRID_ITEM.width.dp
    }

    // The column width includes the horizontal gap, so the grid packs items that are itemWidth
    // wide plus 10dp of spacing.
    val minColumnSize = itemWidth + GRID_HORIZONTAL_ITEM_SPACING.dp

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // FixedSize fits as many whole columns as the padded width allows, and SpaceAround spreads
        // the leftover width around them.
        LazyVerticalGrid(
            columns = GridCells.FixedSize(size = minColumnSize),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            state = lazyGridListState,
            verticalArrangement = Arrangement.spacedBy(GRID_BOTTOM_ITEM_SPACING.dp),
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            // Lazy grid keys must be unique, so two items with the same hashCode would break this
            // key. The same rule applies to the list below.
            items(
                items = libraryItems,
                key = { item -> item.hashCode() }
            ) { item ->
                LibraryItemView(
                    libraryItem = item,
                    libraryViewMode = libraryViewMode,
                    isGrid = true,
                    onReorderFavoritesItem = {},
                    isEditingFavorites = isEditingFavorites,
                    upsellItemData = upsellItemData,
                    onToggleFavorite = onToggleFavorite,
                    onDrillIntoBookSet = onDrillIntoBookSet,
                    onDrillIntoVideoTracks = onDrillIntoVideoTracks,
                    onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
                    onOpenLibraryItemInEngine = onOpenLibraryItemInEngine,
                    onPlayAudio = onPlayAudio,
                    onManageAudioDownload = onManageAudioDownload,
                    onOpenStudyBible = onOpenStudyBible,
                    onLibraryItemClicked = onLibraryItemClicked,
                    onDownloadLibraryItem = onDownloadLibraryItem,
                    onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
                    onOffloadLibraryItem = onOffloadLibraryItem,
                    onOffloadAndHideLibraryItem = onOffloadAndHideLibraryItem,
                    getResourceDescription = getResourceDescription,
                    getResourceCompletionProgress = getResourceCompletionProgress
                )
            }
        }

        ResourceScrollScrubber(
            data = scrubberData,
            onScrollToPosition = { position -> coroutineScope.launch { lazyGridListState.scrollToItem(position) }},
            modifier = Modifier.align(Alignment.TopEnd)
        )
    }
}

@Composable
private fun GridRecyclerView(
    adapter: ResourceAdapter,
    libraryItems: List<ILibraryItem>,
    libraryViewMode: LibraryViewModeEnum,
    maxWidth: Dp,
    modifier: Modifier = Modifier
) {
    val hasPendingUpdate = remember { mutableStateOf(false) }

    // Flag the adapter for a refresh whenever the list contents change
    DisposableEffect(libraryItems.hashCode()) {
        // onDispose runs only when the hashCode key changes or the view leaves composition, so the
        // flag turns true on the first change after the initial list. The initial list is loaded
        // by the factory, not by update. The flag is State, so setting it triggers a recomposition
        // in which update sees it.
        onDispose { hasPendingUpdate.value = true }
    }

    val bottomPaddingPx = with(LocalDensity.current) {
            // Item decorations work in pixels, so the dp spacing is converted with the current
            // density and then truncated to an Int.
            GRID_BOTTOM_ITEM_SPACING.dp.toPx()
        }.toInt()

    AndroidView(
        factory = { context ->
            RecyclerView(context).apply {
                // This mirrors the width choice in GridLayout, so both grid forms size their
                // columns the same way.
                val itemWidth: Dp = when (libraryViewMode) {
                    LibraryViewModeEnum.PHONE, LibraryViewModeEnum.POPUP ->
                        LibraryImageEnum.PHONE_GRID_ITEM.width.dp
                    LibraryViewModeEnum.FULLSCREEN ->
                        LibraryImageEnum.TABLET_GRID_ITEM.width.dp
                }

                val minColumnSize: Dp = itemWidth + GRID_HORIZONTAL_ITEM_SPACING.dp
                // floor keeps whole columns only. For example, with a 100dp item the column size
                // is 110dp, so a 400dp width gives 400 / 110 = 3.63, which becomes 3 columns.
                val columnCount = floor(maxWidth / minColumnSize).toInt()

                // A width narrower than one column floors to 0, and GridLayoutManager needs a span
                // count of at least 1, so at least one column is always used.
                layoutManager = GridLayoutManager(context, max(columnCount, 1))

                addItemDecoration(VerticalSpaceItemDecoration(bottomPaddingPx))

                val touchHelperCallback = ResourceItemTouchHelper(adapter=adapter, isForGrid = true)
                val helper = ItemTouchHelper(touchHelperCallback)
                helper.attachToRecyclerView(this)
                adapter.setTouchHelper(helper)

                this.adapter = adapter
                // toMutableList hands the adapter its own copy, so reordering inside the adapter
                // never changes the caller's list.
                adapter.swapList(libraryItems.toMutableList())
            }
        },
        modifier = modifier.fillMaxSize(),
        update = { recyclerView ->
            // This update lambda handles the new list data without a full recreation/refresh
            if (hasPendingUpdate.value || recyclerView.adapter !== adapter) {
                // A fresh ItemTouchHelper is attached and given to the adapter, so drag handling
                // is tied to the adapter instance that is about to be set.
                val touchHelperCallback = ResourceItemTouchHelper(adapter=adapter, isForGrid = true)
                val helper = ItemTouchHelper(touchHelperCallback)
                helper.attachToRecyclerView(recyclerView)
                adapter.setTouchHelper(helper)

                recyclerView.adapter = adapter
                // The list is swapped after the adapter is set, so the new data goes to the
                // adapter the view is now showing.
                adapter.swapList(libraryItems.toMutableList())
                // The flag is cleared so later update passes leave the list alone until the list's
                // hashCode or the adapter changes again.
                hasPendingUpdate.value = false
            }
        }
    )
}

/**
 * Renders resource items in a single-column list layout with optional tutorial hints.
 * Displays items vertically with a scrubber for fast navigation in larger collections.
 *
 * @param libraryItems The library items to display in the list.
 * @param scrubberData Letter and position data for the scroll scrubber.
 * @param libraryViewMode The view mode determining item sizing.
 * @param isEditingFavorites Whether the list is in editing mode for favorites.
 * @param upsellItemData Map of upsell information by item id.
 * @param restoreResourceTutorialsToShow Number of restore resource tutorials to show.
 * @param onToggleFavorite Callback triggered when user toggles favorite status.
 * @param onDrillIntoBookSet Callback to navigate into a book set/bundle.
 * @param onDrillIntoVideoTracks Callback to navigate to video tracks for a video series.
 * @param onDrillIntoSubscriptionManagement Callback to manage a subscription service.
 * @param onOpenLibraryItemInEngine Callback for opening resources in the engine view.
 * @param onPlayAudio Callback for playing audio resources.
 * @param onManageAudioDownload Callback for managing audio download settings.
 * @param onOpenStudyBible Callback for opening study bible resources in different formatting modes.
 * @param onLibraryItemClicked Callback for general library item interactions.
 * @param onDownloadLibraryItem Callback to download a library item.
 * @param onCancelDownloadLibraryItem Callback to cancel an in-progress download.
 * @param onOffloadLibraryItem Callback to delete a downloaded resource.
 * @param onOffloadAndHideLibraryItem Callback to delete and hide a resource.
 * @param getResourceDescription Callback providing descriptive text for resources.
 * @param getResourceCompletionProgress Callback providing the completion progress for resources.
 * @param onShowRestoreResourceTutorialShown Callback invoked when the restore resource tutorial is displayed.
 */
@Composable
private fun ListLayout(
    libraryItems: List<ILibraryItem>,
    scrubberData: LibraryScrubberData,
    libraryViewMode: LibraryViewModeEnum,
    isEditingFavorites: Boolean,
    upsellItemData: Map<Long, UpsellItemData?>,
    restoreResourceTutorialsToShow: Int,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onDrillIntoBookSet: (folderId: Long, targetIndex: OptionalInt) -> Unit,
    onDrillIntoVideoTracks: (folderId: Long) -> Unit,
    onDrillIntoSubscriptionManagement: (folderId: Long) -> Unit,
    onOpenLibraryItemInEngine: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onOpenStudyBible: (StudyBible, OpenStudyBibleViewModeEnum) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadAndHideLibraryItem: (ILibraryItem) -> Unit,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?,
    onShowRestoreResourceTutorialShown: () -> Unit
) {
    // Track the current scroll position of the library item
    val lazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            state = lazyListState
        ) {
            itemsIndexed(
                items = libraryItems,
                key = { _, item -> item.hashCode() }
            ) { index, item ->
                LibraryItemView(
                    libraryItem = item,
                    libraryViewMode = libraryViewMode,
                    isGrid = false,
                    isEditingFavorites = isEditingFavorites,
                    restoreResourceTutorialsToShow = restoreResourceTutorialsToShow,
                    onReorderFavoritesItem = {},
                    upsellItemData = upsellItemData,
                    onToggleFavorite = onToggleFavorite,
                    onDrillIntoBookSet = onDrillIntoBookSet,
                    onDrillIntoVideoTracks = onDrillIntoVideoTracks,
                    onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
                    onOpenLibraryItemInEngine = onOpenLibraryItemInEngine,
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
                // Rows are divided, but no divider follows the last one
                if (index != libraryItems.lastIndex) {
                    OTHorizontalDivider()
                }
            }
        }

        ResourceScrollScrubber(
            data = scrubberData,
            onScrollToPosition = { position -> coroutineScope.launch { lazyListState.scrollToItem(position) }},
            modifier = Modifier.align(Alignment.TopEnd)
        )
    }
}
@Composable
private fun ListRecyclerView(
    adapter: ResourceAdapter,
    libraryItems: List<ILibraryItem>,
    modifier: Modifier = Modifier
) {
    val hasPendingUpdate = remember { mutableStateOf(false) }

    // Flag the adapter for a refresh whenever the list contents change
    DisposableEffect(libraryItems.hashCode()) {
        // This works like the grid version: the flag is set only once a changed list replaces the
        // one given to the factory.
        onDispose { hasPendingUpdate.value = true }
    }

    AndroidView(
        factory = { context ->
            RecyclerView(context).apply {
                // A vertical, non-reversed layout keeps the adapter order from top to bottom.
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // isForGrid = false tells the touch helper it is working on a single-column list
                // rather than a grid.
                val touchHelperCallback = ResourceItemTouchHelper(adapter=adapter, isForGrid = false)
                val helper = ItemTouchHelper(touchHelperCallback)
                helper.attachToRecyclerView(this)
                adapter.setTouchHelper(helper)

                this.adapter = adapter
                adapter.swapList(libraryItems.toMutableList())
            }
        },
        modifier = modifier.fillMaxSize(),
        update = { recyclerView ->
            if (hasPendingUpdate.value || recyclerView.adapter !== adapter) {
                // The touch helper is rebuilt and reattached for the current adapter before the
                // new list is swapped in.
                val touchHelperCallback = ResourceItemTouchHelper(adapter=adapter, isForGrid = false)
                val helper = ItemTouchHelper(touchHelperCallback)
                helper.attachToRecyclerView(recyclerView)
                adapter.setTouchHelper(helper)

                recyclerView.adapter = adapter
                // The copy keeps drag reordering from changing the caller's list.
                adapter.swapList(libraryItems.toMutableList())
                hasPendingUpdate.value = false
            }
        }
    )
}

/**
 * Main library item layout that determines display mode based on isGrid flag.
 * Delegates to GridLayout or ListLayout based on isGrid flag.
 * Passes all callbacks and configuration down to the selected layout implementation for display.
 */
@Composable
fun LibraryResourceLayout(
    libraryItems: List<ILibraryItem>,
    scrubberData: LibraryScrubberData,
    libraryViewMode: LibraryViewModeEnum,
    isGrid: Boolean,
    isEditingFavorites: Boolean,
    upsellItemData: Map<Long, UpsellItemData?>,
    restoreResourceTutorialsToShow: Int,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onDrillIntoBookSet: (folderId: Long, targetIndex: OptionalInt) -> Unit,
    onDrillIntoVideoTracks: (folderId: Long) -> Unit,
    onDrillIntoSubscriptionManagement: (folderId: Long) -> Unit,
    onOpenLibraryItemInEngine: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onOpenStudyBible: (StudyBible, OpenStudyBibleViewModeEnum) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadAndHideLibraryItem: (ILibraryItem) -> Unit,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?,
    onShowRestoreResourceTutorialShown: () -> Unit
) {
    if (isGrid) {
        GridLayout(
            libraryItems = libraryItems,
            scrubberData = scrubberData,
            libraryViewMode = libraryViewMode,
            isEditingFavorites = isEditingFavorites,
            upsellItemData = upsellItemData,
            onToggleFavorite = onToggleFavorite,
            onDrillIntoBookSet = onDrillIntoBookSet,
            onDrillIntoVideoTracks = onDrillIntoVideoTracks,
            onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
            onOpenLibraryItemInEngine = onOpenLibraryItemInEngine,
            onPlayAudio = onPlayAudio,
            onManageAudioDownload = onManageAudioDownload,
            onOpenStudyBible = onOpenStudyBible,
            onLibraryItemClicked = onLibraryItemClicked,
            onDownloadLibraryItem = onDownloadLibraryItem,
            onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
            onOffloadLibraryItem = onOffloadLibraryItem,
            onOffloadAndHideLibraryItem = onOffloadAndHideLibraryItem,
            getResourceDescription = getResourceDescription,
            getResourceCompletionProgress = getResourceCompletionProgress
        )
    } else {
        ListLayout(
            libraryItems = libraryItems,
            scrubberData = scrubberData,
            libraryViewMode = libraryViewMode,
            isEditingFavorites = isEditingFavorites,
            upsellItemData = upsellItemData,
            restoreResourceTutorialsToShow = restoreResourceTutorialsToShow,
            onToggleFavorite = onToggleFavorite,
            onDrillIntoBookSet = onDrillIntoBookSet,
            onDrillIntoVideoTracks = onDrillIntoVideoTracks,
            onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
            onOpenLibraryItemInEngine = onOpenLibraryItemInEngine,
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
            onShowRestoreResourceTutorialShown = onShowRestoreResourceTutorialShown
        )
    }
}

/**
 * Lightweight alphabetical scrubber for fast navigation through large resource collections.
 * Displays letter segments on the right edge and allows user to drag scrubber to jump to a section.
 *
 * @param data The scrubber data containing letter groupings and their positions.
 * @param onScrollToPosition Callback invoked when user drags scrubber to scroll to a position.
 * @param modifier Modifier for positioning (typically aligned to End of parent container).
 */
@Composable
private fun ResourceScrollScrubber(
    data: LibraryScrubberData,
    onScrollToPosition: (Int) -> Unit,
    modifier: Modifier
) {
    // Only 2dp of right padding is added, so the scrubber sits close to the end edge chosen by the
    // caller's alignment.
    val finalModifier = modifier.absolutePadding(
        top = 0.dp,
        bottom = 0.dp,
        right = 2.dp,
        left = 0.dp)

    Column(
        modifier = finalModifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.End
    ) {
        // The scrub offset is remembered across recompositions so the bar keeps its thumb position
        // between drags.
        val scrubIndex = remember { mutableStateOf(0f) }

        // With no letters the scrubber is not drawn at all, so getPositionDataAtIndex is never
        // called on empty data.
        if (data.getLetterList().isNotEmpty()) {
            ScrubberBar(
                value = scrubIndex.value,
                letters = data.getLetterList(),
                onValueChange = { positionOffset ->
                    scrubIndex.value = positionOffset
                    // Hands off the scroll to the composable that has the Index of the LazyListState in order to perform the scroll
                    data.getPositionDataAtIndex(scrubIndex.value.toInt())?.let {
                        onScrollToPosition(it.toInt())
                    }
                }
            )
        }
    }
}

/**
 * Tablet-specific filter list view for categorizing library resources.
 * Displays the list of available filters for the tablet UI.
 *
 * @param curFilter The currently selected filter.
 * @param filterList The list of available filter options to display.
 * @param filterListCount Map of filter object IDs to item counts.
 * @param onFilterChange Callback invoked when user selects a different filter.
 * @param isEditingFavorites Whether the filters are being used for editing favorites view.
 */
@Composable
fun TabletFilterList(
    curFilter: LibraryFilter,
    filterList: List<LibraryFilter>,
    filterListCount: Map<Long, Int>,
    onFilterChange: (filter: LibraryFilter) -> Unit,
    isEditingFavorites: Boolean
) {
    // Index of the filter in the list whose object id matches the current filter
    val selectedIndex = remember { mutableStateOf(0) }
    // Every filter is checked and the last one with the same objectId wins. If none match, the
    // previous selection is kept, starting from index 0.
    filterList.forEachIndexed { index, filter ->
        if (filter.objectId == curFilter.objectId) {
            selectedIndex.value = index
        }
    }

    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LazyColumn(
            modifier = Modifier
                .width(305.dp)
                .fillMaxHeight()
                .background(QuabeVioTheme.colors.otWhiteOrBlack)
        ) {
            // Selection is compared by index, so it depends on filterList keeping the order used
            // when selectedIndex was computed.
            itemsIndexed(filterList) { index, filter ->
                val isSelected = selectedIndex.value == index
                TabletFilterListItem(
                    title = filter.title,
                    totalCount = "(${filterListCount[filter.objectId] ?: 0})",
                    bgColor = if (isSelected) Color.LightGray else Color.Transparent,
                    textColor = Color.Unspecified,
                    onSelect = {
                        if (!isEditingFavorites) {
                            onFilterChange(filter)
                        }
                    }
                )
            }
        }
    }
}

/**
 * List item composable for a single filter option shown on the tablet's filter list.
 * Displays filter title with item count and allows selection with color-coded background states.
 *
 * @param title The filter label to display.
 * @param totalCount Count of library items matching this filter.
 * @param bgColor Background color indicating selection state.
 * @param textColor Text color for readability against the background.
 * @param onSelect Callback invoked when user clicks this filter item.
 */
@Composable
internal fun TabletFilterListItem(
    title: String,
    totalCount: String,
    bgColor: Color,
    textColor: Color,
    onSelect: () -> Unit
) {
    // The fixed 44dp height gives every filter row the same touch target, whatever the title
    // length.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clickable(
                onClick = { onSelect() }
            )
            .background(color = bgColor)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the title take the remaining width and shrink with an ellipsis, so the
        // count on the right always stays visible.
        Text(
            text = title,
            modifier = Modifier
                .absolutePadding(
                    top = 0.dp,
                    bottom = 0.dp,
                    right = 1.dp,
                    left = 0.dp)
                .weight(weight = 1f),
            color = textColor,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(
            text = totalCount,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.W300,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}
