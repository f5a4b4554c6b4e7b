/*
 * Shows the device tab of a book set screen from state held by the library view model: the current
 * book set, its volume data and a loading flag. When a book set is present and has volumes, it
 * lays them out through BookSetItemLayout, passing view model methods as the item callbacks. When
 * there is nothing to show and nothing is loading, it shows an empty-state message pointing to the
 * cloud instead. A spinner is drawn over either case while loading is true.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.scrolling.RememberScrollPositionViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common.BookSetItemLayout
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun BookSetDeviceView(
    libraryViewModel: LibraryViewModel,
    navigateToTab: (BookSetMainScreenRoutes) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // collectAsState subscribes to the flow, so a new emission recomposes this view with the
        // latest book set, which may be null.
        val bookSet = libraryViewModel.currentDisplayBookSet
            .collectAsState()
            .value

        val volumesData = libraryViewModel.bookSetVolumesData
            .collectAsState()
            .value
        val loading = libraryViewModel.loadingBookSetVolumeData.value

        // Both checks must pass to show the layout; a book set with an empty sorted order list
        // falls through to the empty-state branch.
        if (bookSet != null && volumesData.getSortedOrderList().isNotEmpty()) {
            val upsells = bookSet.validUpsells.collectAsState().value
            // The "device" key gives this tab its own RememberScrollPositionViewModel instance, so
            // its scroll position is kept apart from instances requested under other keys.
            val columnScrollPositionViewModel = viewModel<RememberScrollPositionViewModel>(key = "device")
            val scrollState = columnScrollPositionViewModel.scrollStateModel.collectAsStateWithLifecycle()
            val columnScrollState = scrollState.value
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // The upgrades arguments depend on the upsell list: with 3 valid upsells and a
                // network connection, showUpgrades is true and upgradesAvailable is 3, while with
                // no connection showUpgrades is false whatever the count; onUpgradesTab is false
                // because this is the device tab.
                BookSetItemLayout(
                    bookSet,
                    volumesData,
                    libraryViewModel.libraryViewMode.value,
                    libraryViewModel.isGridView.value,
                    volumesData.currentlyOpen,
                    libraryViewModel::toggleItemAsFavorite,
                    libraryViewModel::onOpenLibraryItemInEngine,
                    libraryViewModel::onOpenLastOpenedAndCurrentlyReadingInEngine,
                    libraryViewModel::onPlayAudioInBackground,
                    libraryViewModel::onManageAudioDownload,
                    libraryViewModel::onLibraryItemClicked,
                    libraryViewModel::onLastOpenedAndCurrentlyReadingClicked,
                    libraryViewModel::onDownloadLibraryItem,
                    libraryViewModel::onCancelLibraryItemDownload,
                    onOffloadLibraryItem = { item ->
                        libraryViewModel.onOffloadLibraryItem(item)
                        libraryViewModel.refreshBookSetScreenDisplayData(bookSet)
                    } ,
                    getLibraryItemDescription =  libraryViewModel::getLibraryItemDescription,
                    getLibraryItemCompletionProgress = libraryViewModel::getLibraryItemCompletionProgress,
                    onProductClicked = { productKey ->
                        libraryViewModel.openStoreProductPage(productKey, "library_book_set_contents")
                    },
                    upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
                    showUpgrades = QuabeVioApplication.getInstance().networkConnected() && upsells.isNotEmpty(),
                    onUpgradesTab = false,
                    upgradesAvailable =
                        upsells.size,
                    onUpgradesButtonPressed = {
                        navigateToTab(BookSetMainScreenRoutes.UpgradesScreen)
                    },
                    scrollStateModel = columnScrollState,
                )
            }
        } else if (!loading ){
            // No volumes on the device and nothing is loading
            LibrarySimpleFillScreenWithMessageTextAndSubtext(
                stringResource(R.string.library_no_volumes_on_device),
                stringResource(R.string.library_check_cloud_to_download_volumes)
            )
        }

        // This check is separate from the branches above, and Box draws later children on top, so
        // the spinner overlays the volume layout whenever loading is true.
        if (loading ) {
            LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
        }
    }
}
