/*
 * Shows a book set's upgrades tab in the split-screen library. It reads the current book set, its
 * volume data and a loading flag from LibrarySplitViewModel as Compose state. When a book set is
 * present and its volume list is non-empty, it renders BookSetItemLayout as a phone-mode list and
 * routes each user action back to a view model method. Otherwise, once loading has finished, it
 * shows a full-screen message. A spinner is drawn over whichever branch is showing while loading
 * is true.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.scrolling.RememberScrollPositionViewModel
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common.BookSetItemLayout
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * All data and callbacks come from the one splitViewModel, so the view recomposes whenever any of
 * the three collected flows emits a new value.
 */
@Composable
fun SplitLibraryBookSetUpgradesView(
    splitViewModel: LibrarySplitViewModel
) {
    Box(modifier = Modifier
        .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Each flow is turned into State here, so a change in the book set, the volumes or the
        // loading flag recomposes the whole Box.
        val displayBookSet by splitViewModel.currentDisplayBookSet.collectAsState()
        val displayBookSetVolumes by splitViewModel.bookSetVolumesData.collectAsState()
        val loadingData by splitViewModel.loadingData.collectAsState()
        val context = LocalContext.current

        // Copying the delegated value into a local val lets the null check below smart-cast it,
        // which a delegated property cannot be.
        val displayBookSetNonNull = displayBookSet
        // Both conditions must hold. A null book set, or one whose sorted order list is empty,
        // falls through to the else branch.
        if (displayBookSetNonNull != null && !displayBookSetVolumes.getSortedOrderList().isEmpty()) {
            // The key makes this scroll model separate from other RememberScrollPositionViewModel
            // instances in the same ViewModelStoreOwner, so this tab keeps its own position. It is
            // only requested while the content branch is active.
            val scrollModel = viewModel<RememberScrollPositionViewModel>(key = "split_upgrades")
            // Unlike the flows above, this one stops collecting while the lifecycle is below
            // STARTED.
            val scrollPosition by scrollModel.scrollStateModel.collectAsStateWithLifecycle()
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rendered in phone mode as a list, as the upgrades tab: the upgrades button is
                // not shown here.
                BookSetItemLayout(
                    bookSet = displayBookSetNonNull,
                    bookSetVolumesData = displayBookSetVolumes,
                    libraryViewMode = LibraryViewModeEnum.PHONE,
                    isGrid = false,
                    isLastOpenedResourceCurrentlyOpened = displayBookSetVolumes.currentlyOpen,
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
                    onProductClicked = { productId ->
                        splitViewModel.openStoreProductPage(
                            context,
                            productId,
                            "library_book_set_contents"
                        )
                    },
                    upsellItemData = mapOf(),
                    showUpgrades = false,
                    onUpgradesTab = true,
                    upgradesAvailable = 0,
                    onUpgradesButtonPressed = {},
                    scrollStateModel = scrollPosition
                )
            }
        } else {
            // The message appears only after loading ends. For example, a null book set with
            // loadingData true shows only the spinner, not a misleading empty-state text.
            if (loadingData.not())
                LibrarySimpleFillScreenWithMessageTextAndSubtext(
                    stringResource(R.string.library_all_resources_hidden),
                    stringResource(R.string.library_visit_purchased_to_see_resources_again)
                )
        }

        // display loading overlay
        if (loadingData)
            // The spinner is emitted last inside the Box, so it is drawn on top of the list or the
            // message.
            LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
    }
}
