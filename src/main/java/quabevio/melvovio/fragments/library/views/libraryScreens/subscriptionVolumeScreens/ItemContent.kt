package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView

/**
 * Renders the library item at a grid index, passing the state model's view mode and grid flag.
 */
class ItemContent(
    private val items: List<ILibraryItem>,
    private val subVolumesStateModel: LibrarySubscriptionVolumesStateModel,
    private val libraryViewModel: LibraryViewModel,
    private val navController: NavHostController
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // upsellItemData is collected as state, so a new emission recomposes this cell.
        // restoreResourceTutorialsToShow is read as a plain value. activateCloudBasedItems is
        // always false here. The unnamed NoOpLongAction must stay in this position, because a
        // positional argument after named ones binds by order. Every callback object is rebuilt on
        // each recomposition.
        LibraryItemView(
            item = items[index],
            viewMode = subVolumesStateModel.libraryViewMode,
            isGrid = subVolumesStateModel.isGrid,
            activateCloudBasedItems = false,
            restoreResourceTutorialsToShow = libraryViewModel.restoreResourceTutorialsToShow.value,
            upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
            onViewItemDetails = LibraryItemCallback1(libraryViewModel),
            onAddResourceUpsellCallback = LibraryItemCallback2,
            onUserUpsellCallback = LibraryItemCallback3(navController),
            onActionVideoClick = VideoScreenNavigator(navController),
            NoOpLongAction,
            onOpenResourceCallback = OpenItemInEngineAction(libraryViewModel),
            onPlayResourceAudioInBackgroundCallback = PlayAudioInBackgroundAction(
                libraryViewModel
            ),
            onManageAudioDataCallback = ManageAudioDataNavigator(navController),
            onOpenStudyBible = OpenStudyBibleAction(libraryViewModel),
            onDismissResourceTutorial = LibraryItemCallback10(libraryViewModel),
            onUpsellVideoItemClicked = LibraryItemCallback11(libraryViewModel),
            onViewVideoTutorialCallback = LibraryItemCallback12(libraryViewModel),
            onViewVideoInfoTutorialsCallback = LibraryItemCallback13(libraryViewModel),
            onDismissVideoTutorial = LibraryItemCallback14(libraryViewModel),
            onGoToRestorePurchase = LibraryItemCallback15(libraryViewModel),
            onHideRestorePurchase = LibraryItemCallback16(libraryViewModel),
            onLoadVideoStudyResponse = LibraryItemCallback17(libraryViewModel)
        )
    }
}
