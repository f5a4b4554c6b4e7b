/*
 * Shows a book set's volumes in the split-screen library, or a fallback message when there is
 * nothing to list. It reads three state flows from LibrarySplitViewModel and recomposes whenever
 * any of them emits. Every item action and the store link are passed through to that same view
 * model. The upgrades button calls navigateToTab with the Upgrades route. The list's scroll
 * position is kept in a separately keyed RememberScrollPositionViewModel.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.scrolling.RememberScrollPositionViewModel
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common.BookSetItemLayout
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.navigation.SplitLibraryBookSetMainScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * navigateToTab is only used for the upgrades button, to switch the split screen to the Upgrades
 * route.
 */
@Composable
fun SplitLibraryBookSetCloudView(
    splitViewModel: LibrarySplitViewModel,
    navigateToTab: (SplitLibraryBookSetMainScreenRoutes) -> Unit,
) {
    // A null book set sends the view to the fallback branch, like an empty volume list does.
    val bookSet = splitViewModel.currentDisplayBookSet.collectAsState().value
    val volumesData = splitViewModel.bookSetVolumesData.collectAsState().value
    val loading = splitViewModel.loadingData.collectAsState().value

    // LocalContext can only be read during composition, so it is captured here for the store-page
    // click lambda to use later.
    val context = LocalContext.current

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The list is shown only if a book set is present and its sorted order list has at least
        // one entry; otherwise the else branch runs.
        if (bookSet != null && volumesData.getSortedOrderList().isNotEmpty()) {
            // These upsells are read only here, after the null check has narrowed bookSet to
            // non-null.
            val upsells = bookSet.validUpsells.collectAsState().value
            // The fixed key "split_cloud" keeps this scroll model apart from other keyed instances
            // in the same ViewModelStoreOwner, so the position survives recomposition.
            val model = viewModel<RememberScrollPositionViewModel>(key = "split_cloud")
            // Collection is tied to the lifecycle, so it pauses while the screen is below the
            // STARTED state.
            val scrollState =
                model.scrollStateModel.collectAsStateWithLifecycle().value
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Upsell reference data is an empty
                // map, and only the upgrade count and the link to the Upgrades tab are passed on.
                BookSetItemLayout(
                    bookSet = bookSet,
                    bookSetVolumesData = volumesData,
                    libraryViewMode = LibraryViewModeEnum.PHONE,
                    isGrid = false,
                    isLastOpenedResourceCurrentlyOpened = volumesData.currentlyOpen,
                    onToggleFavorite = splitViewModel::onToggleFavorite,
                    onOpenLibraryItem = splitViewModel::onOpenLibraryItem,
                    onOpenLastOpenedAndCurrentlyReading = splitViewModel::onOpenLastOpenedAndCurrentlyReadingInEngine,
                    onPlayAudio = splitViewModel::onPlayAudioInBackground,
                    onManageAudioDownload = splitViewModel::onManageAudioDownload,
                    onLibraryItemClicked = splitViewModel::onLibraryItemClicked,
                    onLastOpenedAndCurrentlyReadingClicked = splitViewModel::onLastOpenedAndCurrentlyReadingClicked,
                    onDownloadLibraryItem = splitViewModel::onDownloadLibraryItem,
                    onCancelDownloadLibraryItem = splitViewModel::onCancelDownloadLibraryItem,
                    onOffloadLibraryItem = splitViewModel::onOffloadLibraryItem,
                    getLibraryItemDescription = splitViewModel::getLibraryItemDescription,
                    getLibraryItemCompletionProgress = splitViewModel::getLibraryItemCompletionProgress,
                    onProductClicked =
                        { volumeId ->
                            splitViewModel.openStoreProductPage(
                                context,
                                volumeId,
                                "library_book_set_contents"
                            )
                        },
                    upsellItemData = emptyMap<Long, UpsellItemData>(),
                    showUpgrades =
                        QuabeVioApplication.getInstance().networkConnected() && upsells.isNotEmpty(),
                    onUpgradesTab = false,
                    upgradesAvailable = upsells.size,
                    onUpgradesButtonPressed = { navigateToTab(SplitLibraryBookSetMainScreenRoutes.UpgradesScreen) },
                    scrollStateModel = scrollState
                )
            }
        } else {
            // The empty-state message is held back while loading, so it does not flash before the
            // volume data arrives.
            if (!loading) {
                LibrarySimpleFillScreenWithMessageTextAndSubtext(
                    stringResource(R.string.library_all_resources_hidden),
                    stringResource(R.string.library_visit_purchased_to_see_resources_again)
                )
            }
        }

        // The spinner comes last in the Box so it is drawn on top of whichever branch rendered; if
        // loading and nothing to list, it appears alone.
        if (loading) {
            LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
        }
    }
}
