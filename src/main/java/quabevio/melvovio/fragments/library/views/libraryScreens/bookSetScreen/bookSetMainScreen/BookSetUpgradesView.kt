/*
 * Shows the upgrades tab of a book set screen in a full-size box aligned to the top start. It
 * reads the current book set, its volume data and a loading flag from the LibraryViewModel. When a
 * book set exists and its sorted order list has entries, it draws BookSetItemLayout with the view
 * model's handlers; otherwise, when nothing is loading, it shows a fill-screen message. A spinner
 * is drawn last, so it can appear on top of either branch.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.scrolling.RememberScrollPositionViewModel
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common.BookSetItemLayout
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun BookSetUpgradesView(libraryViewModel : LibraryViewModel) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val bookSet = libraryViewModel.currentDisplayBookSet.collectAsState().value
        val stateBooksInBookSet = libraryViewModel.bookSetVolumesData.collectAsState().value
        // Read through .value rather than collected as the two flows above are. Both the choice of
        // branch and the spinner depend on this flag.
        val loadingBooksInBookSet = libraryViewModel.loadingBookSetVolumeData.value

        // Both conditions must hold. For example, a book set with an empty sorted order list shows
        // the message when not loading, and only the spinner while loading.
        if(bookSet != null && stateBooksInBookSet.getSortedOrderList().isNotEmpty()) {
            // The "upgrades" key gives this tab its own scroll-position view model, kept apart
            // from instances requested under other keys from the same store owner.
            val bookSetMainViewModel = viewModel<RememberScrollPositionViewModel>(key = "upgrades")
            // Collection runs only while the lifecycle is at least STARTED, which is the default
            // for collectAsStateWithLifecycle.
            val scrollState = bookSetMainViewModel.scrollStateModel.collectAsStateWithLifecycle().value

            // This is the upgrades tab itself, so it shows no upgrades row of its own: no
            // count and no button action.
            BookSetItemLayout(
                bookSet = bookSet,
                bookSetVolumesData = stateBooksInBookSet,
                libraryViewMode = libraryViewModel.libraryViewMode.value,
                isGrid = libraryViewModel.isGridView.value,
                isLastOpenedResourceCurrentlyOpened = stateBooksInBookSet.currentlyOpen,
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
                onProductClicked = { resource: Long -> libraryViewModel.openStoreProductPage(resource, "library_book_set_contents") },
                upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
                showUpgrades = false,
                onUpgradesTab = true,
                upgradesAvailable = 0,
                onUpgradesButtonPressed = {},
                scrollStateModel = scrollState
            )

            // With Unit as its key, the effect starts once, when this branch enters composition.
            // Recomposition does not restart it; it is disposed only when the branch or the screen
            // leaves.
            DisposableEffect(Unit) {
                // The lambda captures stateBooksInBookSet from the composition in which the effect
                // started, so that value's bookSetId is reported.
                onDispose {
                    // Report the upgrades tab as shown when this content leaves composition
                    libraryViewModel.onBookSetUpgradesTabShown(stateBooksInBookSet.bookSetId)
                }
            }
        } else if(!loadingBooksInBookSet) {
            LibrarySimpleFillScreenWithMessageTextAndSubtext(
                stringResource(id = R.string.library_all_resources_hidden),
                stringResource(id = R.string.library_visit_purchased_to_see_resources_again))
        }

        // This check is separate from the if/else above, so while data reloads the spinner
        // overlays whatever branch is showing.
        if(loadingBooksInBookSet) {
            LoadingSpinner(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
        }
    }
}
