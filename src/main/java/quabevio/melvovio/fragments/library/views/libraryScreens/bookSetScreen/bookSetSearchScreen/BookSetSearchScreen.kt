/*
 * Connects the library view model's book-set search state to the shared SearchView composable. The
 * current search results and the query text are read as Compose state, so the view redraws
 * whenever either one changes. Edits to the query go back through updateBookSetSearchText, and
 * most user actions are passed straight to the view model. Managing an audio download opens the
 * ManageAudioDataScreen route on the library nav controller, set to the DOWNLOAD_DATA variant.
 * Pressing back pops the book-set nav controller and then clears the query, so the search starts
 * empty the next time the screen opens. Opening an item, clicking a library item or clicking a
 * store product each also log one search-result analytics event.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetSearchScreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.SearchView
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

/**
 * Search screen scoped to a book set. Results come from the view model's book-set search state,
 * and the book-set, video-track and subscription drill-ins are no-ops here.
 */
@Composable
fun BookSetSearchScreen(
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController,
    bookSetNavController : NavHostController
) {
    // collectAsState subscribes to the flow, and .value takes the latest value, so each new
    // emission triggers a recomposition with fresh results. The same value is split into owned
    // resources, from getResourceList, and store upgrades, from getProductList, which fill the two
    // section headers.
    val searchState = libraryViewModel.bookSetSearchContent.collectAsState().value

    // The same progress function fills getLibraryItemCompletionProgress and
    // getResourceCompletionProgress, so both slots get identical behavior.
    SearchView(
        searchPlaceHolder = stringResource(R.string.author_title_or_publisher),
        libraryContent = searchState.getResourceList(),
        storeContent = searchState.getProductList(),
        librarySectionHeader = stringResource(id = R.string.library_owned_volumes),
        storeSectionHeader = stringResource(id = R.string.library_upgrades),
        isGrid = libraryViewModel.isGridView.value,
        libraryViewMode = libraryViewModel.libraryViewMode.value,
        upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
        onToggleFavorite = { searchLibraryItem ->
            libraryViewModel.toggleItemAsFavorite(searchLibraryItem)
        },
        onDrillIntoBookSet = { _, _ -> },
        onDrillIntoVideoTracks = {},
        onDrillIntoSubscriptionManagement = {},
        onOpenLibraryItem = { searchLibraryItem, indexingState ->
            libraryViewModel.onOpenLibraryItemInEngine(searchLibraryItem, indexingState)
            logSearchItemClicked()
        },
        onPlayAudio = { item ->
            libraryViewModel.onPlayAudioInBackground(item)
        },
        onManageAudioDownload = { resEntity ->
            libraryNavController.navigate(
                LibraryScreenRoutes.ManageAudioDataScreen.withArgs(
                    resEntity.productId,
                    ManageAudioLayoutVariantEnum.DOWNLOAD_DATA
                )
            )
        },
        onOpenStudyBible = { studyBible, viewMode ->
            libraryViewModel.onOpenStudyBible(studyBible, viewMode)
        },
        onLibraryItemClicked = { item ->
            libraryViewModel.onLibraryItemClicked(item)
            logSearchItemClicked()
        },
        onDownloadLibraryItem = { item ->
            libraryViewModel.onDownloadLibraryItem(item)
        },
        onCancelDownloadLibraryItem = { item ->
            libraryViewModel.onCancelLibraryItemDownload(item)
        },
        onOffloadLibraryItem = { item ->
            libraryViewModel.onOffloadLibraryItem(item)
        },
        onOffloadAndHideLibraryItem = null,
        getLibraryItemCompletionProgress = libraryViewModel::getLibraryItemCompletionProgress,
        onProductClicked = { libraryItem ->
            libraryViewModel.openStoreProductPage( libraryItem, "library_search")
            logSearchItemClicked()
        },
        getResourceDescription = libraryViewModel::getLibraryItemDescription,
        getResourceCompletionProgress = libraryViewModel::getLibraryItemCompletionProgress,
        restoreResourceTutorialsToShow = libraryViewModel.restoreResourceTutorialsToShow.value,
        onShowRestoreResourceTutorialShown = libraryViewModel::onShowRestoreResourceTutorialShown,
        searchText = libraryViewModel.bookSetSearchStringFlow.collectAsState().value,
        updateSearchText = libraryViewModel::updateBookSetSearchText,
        containingWindowEnum = ContainingWindowEnum.ACTIVITY,
        onBackPressed = {
            bookSetNavController.popBackStack()
            libraryViewModel.updateBookSetSearchText("")
        },
    )
}


/**
 * Used by the open-item, item-click and product-click handlers, always after the view-model call
 * in the same lambda. The event therefore fires only if that call returns normally. The other
 * handlers, such as favorite, download and play audio, log nothing.
 */
private fun logSearchItemClicked() {
    // Sends a fixed pair of values, context "library" and name "select_search_result", with no
    // detail about the item. Results clicked here and results clicked elsewhere under the same
    // pair can't be told apart in the analytics.
    AnalyticsDelegate.logEvent(
        eventContext = "library",
        eventName = "select_search_result"
    )
}
