/*
 * Shows a book set's volumes from LibraryViewModel state, or a full-screen message when there is
 * nothing to list, with a loading spinner drawn over either. The view model's flows are collected
 * as Compose state, so a change in the book set, its volume data or its upsells redraws the
 * screen. In the list branch, view model callbacks and derived flags are passed straight into
 * BookSetItemLayout. Upsells are offered only when the network is connected and the set has valid
 * upsells. The upgrades button hands navigation back to the caller through navigateToTab.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.scrolling.RememberScrollPositionViewModel
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common.BookSetItemLayout
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * navigateToTab is only ever called here with BookSetMainScreenRoutes.UpgradesScreen, from the
 * upgrades button.
 */
@Composable
fun BookSetCloudView(
    libraryViewModel: LibraryViewModel,
    navigateToTab: (BookSetMainScreenRoutes) -> Unit
) {
    // The Box lets the spinner added at the end draw on top of the list or the message, since both
    // fill the same space.
    Box (modifier = Modifier.fillMaxSize()) {
        val bookSet by libraryViewModel.currentDisplayBookSet.collectAsState()
        val volumesData by libraryViewModel.bookSetVolumesData.collectAsState()
        // loading drives two things: it hides the empty-state message and it shows the spinner, so
        // while loading with no data only the spinner appears.
        val loading = libraryViewModel.loadingBookSetVolumeData.value

        // Both checks must pass to list volumes; a non-null set whose sorted order list is empty
        // falls through to the message, or to nothing while loading.
        if (bookSet != null && volumesData.getSortedOrderList().isNotEmpty()) {
            // The null check on the line above is what makes the non-null assertion hold here.
            val validUpsells by bookSet!!.validUpsells.collectAsState()
            // View model keyed as "cloud" keeps this list's scroll position
            val scrollPositionViewModel = viewModel<RememberScrollPositionViewModel>(key = "cloud")
            // collectAsStateWithLifecycle collects only while the lifecycle is at least started,
            // so the saved position is not updated while the screen is in the background.
            val scrollState = scrollPositionViewModel.scrollStateModel.collectAsStateWithLifecycle()
            Column {
                val viewMode = libraryViewModel.libraryViewMode.value
                val isGridView = libraryViewModel.isGridView.value
                val currentlyOpen = volumesData.currentlyOpen
                val upsellItemData = libraryViewModel.upsellItemData.collectAsState()
                val isShowingUpsells =
                    QuabeVioApplication.getInstance().networkConnected()
                            && validUpsells.isNotEmpty()
                // The count is passed even when upgrades are hidden; for example, offline with 3
                // valid upsells gives showUpgrades false and upgradesAvailable 3.
                val validUpsellCount = validUpsells.size

                BookSetItemLayout(
                    bookSet = bookSet!!,
                    bookSetVolumesData = volumesData,
                    libraryViewMode = viewMode,
                    isGrid = isGridView,
                    isLastOpenedResourceCurrentlyOpened = currentlyOpen,
                    onToggleFavorite = libraryViewModel::toggleItemAsFavorite,
                    onOpenLibraryItem = libraryViewModel::onOpenLibraryItemInEngine,
                    onOpenLastOpenedAndCurrentlyReading = libraryViewModel::onOpenLastOpenedAndCurrentlyReadingInEngine,
                    onPlayAudio = libraryViewModel::onPlayAudioInBackground,
                    onManageAudioDownload = libraryViewModel::onManageAudioDownload,
                    onLibraryItemClicked = libraryViewModel::onLibraryItemClicked,
                    onLastOpenedAndCurrentlyReadingClicked = libraryViewModel::onLastOpenedAndCurrentlyReadingClicked,
                    onDownloadLibraryItem = libraryViewModel::onDownloadLibraryItem,
                    onCancelDownloadLibraryItem = libraryViewModel::onCancelLibraryItemDownload,
                    onOffloadLibraryItem = libraryViewModel::onOffloadLibraryItem,
                    getLibraryItemDescription = libraryViewModel::getLibraryItemDescription,
                    getLibraryItemCompletionProgress = libraryViewModel::getLibraryItemCompletionProgress,
                    onProductClicked = {
                        libraryViewModel.openStoreProductPage(it,
                            "library_book_set_contents")
                    },
                    upsellItemData = upsellItemData.value,
                    showUpgrades = isShowingUpsells,
                    onUpgradesTab = false,
                    upgradesAvailable = validUpsellCount,
                    onUpgradesButtonPressed = { navigateToTab(BookSetMainScreenRoutes.UpgradesScreen) },
                    scrollStateModel = scrollState.value
                )
            }
        } else if (!loading) {
            // Reached when loading has finished but either no book set is current or its sorted
            // list is empty.
            LibrarySimpleFillScreenWithMessageTextAndSubtext(
                message = stringResource(R.string.library_all_resources_hidden),
                subtext = stringResource(R.string.library_visit_purchased_to_see_resources_again)
            )
        }

        // The spinner is independent of the branch above, so during a reload it sits over an
        // already visible list.
        if (loading) {
            LoadingSpinner(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
        }
    }
}
