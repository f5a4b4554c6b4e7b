package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView

/**
 * Grid cell of a locked-in subscription volume: the library item at the view model's view mode,
 * with a lock in the given tint on its top corner (as the volume picker marks locked-in slots).
 * Every action goes to the library view model or, for drill-downs, the library nav graph.
 */
@Composable
fun SubscriptionVolumeGridItem(
    libraryViewModel: LibraryViewModel,
    index: Int,
    tint: Color,
    volume: ILibraryItem,
    navController: NavHostController
) {
    Box {
        SubscriptionVolumeItemView(libraryViewModel, volume, true, navController)
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(16.dp),
            tint = tint
        )
    }
}

/**
 * A locked-in volume drawn by LibraryItemView, wired to the library view model. Volumes cannot be
 * reordered here, and a subscription inside a subscription has no management screen to drill into.
 */
@Composable
internal fun SubscriptionVolumeItemView(
    libraryViewModel: LibraryViewModel,
    volume: ILibraryItem,
    isGrid: Boolean,
    navController: NavHostController
) {
    LibraryItemView(
        libraryItem = volume,
        libraryViewMode = libraryViewModel.libraryViewMode.value,
        isGrid = isGrid,
        isEditingFavorites = false,
        restoreResourceTutorialsToShow = libraryViewModel.restoreResourceTutorialsToShow.value,
        upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
        onToggleFavorite = ToggleFavoriteItem(libraryViewModel),
        onReorderFavoritesItem = {},
        onDrillIntoBookSet = OpenBookSet(navController),
        onDrillIntoVideoTracks = VideoScreenNavigator(navController),
        onDrillIntoSubscriptionManagement = NoOpLongAction,
        onOpenLibraryItemInEngine = OpenItemInEngineAction(libraryViewModel),
        onPlayAudio = PlayAudioInBackgroundAction(libraryViewModel),
        onManageAudioDownload = ManageAudioDataNavigator(navController),
        onOpenStudyBible = OpenStudyBibleAction(libraryViewModel),
        onLibraryItemClicked = LibraryItemClicked(libraryViewModel),
        onDownloadLibraryItem = DownloadLibraryItem(libraryViewModel),
        onCancelDownloadLibraryItem = CancelLibraryItemDownload(libraryViewModel),
        onOffloadLibraryItem = OffloadLibraryItem(libraryViewModel),
        onOffloadAndHideLibraryItem = OffloadAndHideLibraryItem(libraryViewModel),
        getResourceDescription = LibraryItemDescriptionGetter(libraryViewModel),
        getResourceCompletionProgress = LibraryItemCompletionProgressGetter(libraryViewModel),
        onShowRestoreResourceTutorialShown = ShowRestoreResourceTutorialShown(libraryViewModel),
    )
}
