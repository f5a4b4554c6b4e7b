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
 * and pin toggles and resource-entity favorite toggles are no-ops here.
 */
@Composable
fun BookSetSearchScreen(
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController,
    bookSetNavController : NavHostController
) {
    // Reading .value during composition subscribes this screen, so every new search result set
    // recomposes the owned and upgrade lists.
    val searchState = libraryViewModel.bookSetSearchContent.collectAsState().value

    // The progress callback passed positionally after showSafeArea is the same function also
    // passed by name as getLibraryItemCompletionProgress, so both slots get identical behavior.
    SearchView(
        hintText = stringResource(R.string.author_title_or_publisher),
        ownedSearchResults = searchState.resourceList,
        upgradeSearchResults = searchState.productList,
        ownedTitle = stringResource(id = R.string.library_owned_volumes),
        upgradeTitle = stringResource(id = R.string.library_upgrades),
        isLibraryInGridView = libraryViewModel.isGridView().value,
        libraryViewMode = libraryViewModel.libraryViewMode.value,
        upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
        toggleFavoriteOnLibraryItem = { searchLibraryItem ->
            libraryViewModel.toggleItemAsFavorite(searchLibraryItem)
        },
        toggleFavoriteOnResEntity = { _, _ -> },
        togglePinOnLibraryItem = {},
        togglePinOnResEntity = {},
        onOpenLibraryItemInEngine = { searchLibraryItem, indexingState ->
            libraryViewModel.onOpenLibraryItemInEngine(searchLibraryItem, indexingState)
            logSearchItemClicked()
        },
        onPlayAudioInBackground = { item ->
            libraryViewModel.onPlayAudioInBackground(item)
        },
        onManageAudioData = { resEntity ->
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
        onDownloadLibraryItemClicked = { item ->
            libraryViewModel.onLibraryItemClicked(item)
            logSearchItemClicked()
        },
        onDownloadClicked = { item ->
            libraryViewModel.onDownloadLibraryItem(item)
        },
        onCancelDownloadClicked = { item ->
            libraryViewModel.onCancelLibraryItemDownload(item)
        },
        onOffloadClicked = { item ->
            libraryViewModel.onOffloadLibraryItem(item)
        },
        showSafeArea = null,
        libraryViewModel::getLibraryItemCompletionProgress,
        openStore = { libraryItem ->
            libraryViewModel.openStoreProductPage( libraryItem, "library_search")
            logSearchItemClicked()
        },
        getLibraryItemDescription = libraryViewModel::getLibraryItemDescription,
        getLibraryItemCompletionProgress = libraryViewModel::getLibraryItemCompletionProgress,
        restoreResourceTutorialsCounter = libraryViewModel.restoreResourceTutorialsToShow.value,
        restoreResourceTutorialShown = libraryViewModel::onShowRestoreResourceTutorialShown,
        searchText = libraryViewModel.bookSetSearchStringFlow.collectAsState().value,
        onSearchTextChanged = libraryViewModel::updateBookSetSearchText,
        containingWindow = ContainingWindowEnum.ACTIVITY,
        onBackPressed = {
            bookSetNavController.popBackStack()
            libraryViewModel.updateBookSetSearchText("")
        },
    )
}


/**
 * Logged only for taps that open, download or go to the store for a result; toggling favorites,
 * playing audio or managing audio data is not counted as a selection.
 */
private fun logSearchItemClicked() {
    // The category and action strings identify this event in analytics reports; changing them
    // splits the event from earlier data.
    AnalyticsDelegate.logEvent(
        category = "library",
        action = "select_search_result"
    )
}
