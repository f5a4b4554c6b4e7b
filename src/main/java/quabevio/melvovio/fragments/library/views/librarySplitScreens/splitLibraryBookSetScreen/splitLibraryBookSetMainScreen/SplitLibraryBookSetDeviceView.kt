/*
 * Shows the on-device tab of a split-screen library book set. It reads the current book set, its
 * volume data and a loading flag from LibrarySplitViewModel, then shows one of two things: the
 * volume list or an empty-state message. When the book set is non-null and its sorted order list
 * has entries, BookSetItemLayout draws it as a phone-mode list. Each of that layout's callbacks is
 * routed back to the split view model. The upgrades button goes through navigateToTab, and a
 * spinner is drawn over the Box while data is loading.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.scrolling.RememberScrollPositionViewModel
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common.BookSetItemLayout
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.navigation.SplitLibraryBookSetMainScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * navigateToTab is only called here with the upgrades route, from the upgrades button.
 */
@Composable
fun SplitLibraryBookSetDeviceView(
    splitViewModel: LibrarySplitViewModel,
    navigateToTab: (SplitLibraryBookSetMainScreenRoutes) -> Unit
) {

    // collectAsState subscribes to the view model's flows, so any new emission recomposes this
    // function with the fresh value.
    val currentBookSet = splitViewModel.currentDisplayBookSet.collectAsState()
    val bookSetVolumesData = splitViewModel.bookSetVolumesData.collectAsState()
    val loadingData = splitViewModel.loadingData.collectAsState()
    // The context is read during composition because the store-product click lambda runs outside
    // composition and cannot read LocalContext itself.
    val context: Context = LocalContext.current

    Box(modifier = Modifier
        .fillMaxSize(),
        contentAlignment = Alignment.TopStart) {
        // Copying into a local val lets the null check below smart-cast bookSet to non-null, which
        // a State's value getter does not allow.
        val bookSet = currentBookSet.value

        // Both conditions must hold. A book set with an empty sorted order list falls to the else
        // branch, so it shows the empty message once loading ends.
        if (bookSet != null && bookSetVolumesData.value.getSortedOrderList().isNotEmpty()) {

            // validUpsells is only collected inside this branch. Its size feeds upgradesAvailable,
            // and its emptiness together with the network check gates showUpgrades.
            val upsellsResult = bookSet.validUpsells.collectAsState()
            // Keying remember on navigateToTab keeps one lambda instance across recompositions. A
            // new instance is built only when a different navigateToTab is passed in.
            val onUpsellTabsChange: () -> Unit = remember(
                navigateToTab
            ) {
                {
                    navigateToTab(SplitLibraryBookSetMainScreenRoutes.UpgradesScreen)
                }
            }

            // The "split_device" key gives this view its own RememberScrollPositionViewModel in
            // the current ViewModelStoreOwner, kept apart from instances under other keys.
            val rememberScrollPositionViewModel: RememberScrollPositionViewModel =
                viewModel(key = "split_device")
            // The lifecycle-aware collection stops gathering scroll updates while the lifecycle is
            // below STARTED.
            val scrollStateModel = rememberScrollPositionViewModel.scrollStateModel.collectAsStateWithLifecycle()

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Uses the phone layout mode as a list; offloading a volume also refreshes the
                // book set's display data.
                BookSetItemLayout(
                        bookSet = bookSet,
                        bookSetVolumesData = bookSetVolumesData.value,
                        libraryViewMode = LibraryViewModeEnum.PHONE,
                        isGrid = false,
                        isLastOpenedResourceCurrentlyOpened = bookSetVolumesData.value.currentlyOpen,
                        onToggleFavorite = { splitViewModel.onToggleFavorite(it) },
                        onOpenLibraryItem = { libraryItem, index ->
                            splitViewModel.onOpenLibraryItem(libraryItem, index)
                        },
                        onOpenLastOpenedAndCurrentlyReading = { libraryItem, index ->
                            splitViewModel.onOpenLastOpenedAndCurrentlyReadingInEngine(libraryItem, index)
                        },
                        onPlayAudio = { splitViewModel.onPlayAudioInBackground(it) },
                        onManageAudioDownload = { splitViewModel.onManageAudioDownload(it) },
                        onLibraryItemClicked = { splitViewModel.onLibraryItemClicked(it) },
                        onLastOpenedAndCurrentlyReadingClicked = { splitViewModel.onLastOpenedAndCurrentlyReadingClicked(it) },
                        onDownloadLibraryItem = { libraryItem -> splitViewModel.onDownloadLibraryItem(libraryItem)
                        },
                        onCancelDownloadLibraryItem = { libraryItem ->  splitViewModel.onCancelDownloadLibraryItem(libraryItem)
                        },
                        onOffloadLibraryItem = { libraryItem ->  splitViewModel.onOffloadLibraryItem(libraryItem)
                            splitViewModel.refreshBookSetScreenDisplayData(bookSet)
                        },
                        getLibraryItemDescription = { libraryItem ->  splitViewModel.getLibraryItemDescription(libraryItem) },
                        getLibraryItemCompletionProgress = { libraryItem -> splitViewModel.getLibraryItemCompletionProgress(libraryItem)
                        },
                        onProductClicked = { upsellId ->
                            splitViewModel.openStoreProductPage(context, upsellId, "library_book_set_contents")
                        },
                        upsellItemData = emptyMap(),
                        showUpgrades = QuabeVioApplication.getInstance().networkConnected() && upsellsResult.value.isNotEmpty(),
                        onUpgradesTab = false,
                        upgradesAvailable = upsellsResult.value.size,
                        onUpgradesButtonPressed = onUpsellTabsChange,
                        scrollStateModel = scrollStateModel.value
                    )
            }
        }
        else if (loadingData.value == false) {
            // Reached only when loading is false and either the book set is null or it has no
            // sorted volumes.
            LibrarySimpleFillScreenWithMessageTextAndSubtext(
                message = stringResource(R.string.library_no_volumes_on_device),
                subtext = stringResource(R.string.library_check_cloud_to_download_volumes)
            )
        }

        // This is a separate if rather than an else. The spinner therefore overlays whatever the
        // Box already shows, for example the volume list stays visible underneath it during a
        // reload.
        if (loadingData.value) {
            LoadingSpinner(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
        }
    }
}
