package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Composable content for a single locked-volume row in the subscription volumes list.
 * [invoke] renders the volume item view and a trailing divider (omitted after the last locked volume
 * when there are no open slots).
 */
internal class IndexedVolumeItem(
    private val items: kotlin.collections.List<Any?>,
    private val subVolumesStateModel: LibrarySubscriptionVolumesStateModel,
    private val libraryViewModel: LibraryViewModel,
    private val navController: NavHostController,
) {
    /**
     * index must be valid for items, and for the last-row check it must match positions in
     * volumesLockedIn. Both lists are expected to hold the same locked volumes in the same order.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The unchecked cast throws ClassCastException if the entry is not an ILibraryItem, and it
        // also throws if the entry is null.
        val item = items[index] as ILibraryItem
        // The Column stacks the item view and its optional divider, so they are emitted together
        // as one list row.
        Column {
            ////////////////////////////////
            // LIBRARY ITEM VIEW (locked volumes)
            ////////////////////////////////
            LibraryItemView(
                item = item,
                libraryViewMode = subVolumesStateModel.libraryViewMode,
                isFirstItem = subVolumesStateModel.isGrid,
                isLastGroup = false,
                restoreResourceTutorialsToShow = libraryViewModel.restoreResourceTutorialsToShow.value,
                upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
                onDownloadResourceTapped = { item2 -> libraryViewModel.onDownloadResourceTapped(item2) },
                onDownloadResourceWebTapped = { _ -> },
                onInformationButtonTap = { item2 -> libraryViewModel.onInformationItemTapped(item2, navController) },
                onOtherResourceTapped = { item2 -> libraryViewModel.onOtherResourceTapped(item2, navController) },
                onFooterItemTap = { _, _ -> },
                onOlbtblVideoTapped = { libraryViewModel.onOlbtblVideoTapped() },
                onLayawayTapped = { item2 -> libraryViewModel.onLayawayTapped(item2) },
                onBuyTapped = { item2 -> libraryViewModel.onBuyTapped(item2, navController) },
                onCancelTapped = { item2 -> libraryViewModel.onCancelTapped(item2) },
                onLearnMoreTapped = { item2 -> libraryViewModel.onLearnMoreTapped(item2) },
                onReadAloudTapped = { item2 -> libraryViewModel.onReadAloudTapped(item2) },
                onDismissResourceTapped = { item2 -> libraryViewModel.onDismissResourceTapped(item2) },
                onNotificationSelectTapped = { libraryViewModel.onNotificationSelectTapped() },
                onAmazonDeauthTapped = { libraryViewModel.onAmazonDeauthTapped() },
                onBackupBibleTapped = { item2 -> libraryViewModel.onBackupBibleTapped(item2) },
                onRestoreAnnotationsTapped = { item2 -> libraryViewModel.onRestoreAnnotationsTapped(item2) },
                onTermsSubscriptionTapped = { item2 -> libraryViewModel.onTermsSubscriptionTapped(item2) },
            )
            // The divider is drawn unless this is the last locked volume and no open slots follow.
            // For example, with openSlots = 0 and three locked volumes, index 2 gets no divider,
            // while indexes 0 and 1 do. Any nonzero openSlots value, including a negative one,
            // keeps the divider on every row, because empty-slot rows come after. An empty
            // volumesLockedIn has a lastIndex of -1, so every row then gets a divider.
            if (
                subVolumesStateModel.openSlots != 0L ||
                (index != subVolumesStateModel.volumesLockedIn.lastIndex)
            )
                ////////////////////////////////
                // DIVIDER
                ////////////////////////////////
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    color = QuabeVioTheme.colors.otDrawerDivider
                )
        }
    }
}
