/*
 * Shows a search screen for one book set in the split library window by feeding the shared
 * SearchView with view-model state and callbacks. Owned volumes and store upgrades both come from
 * a single search-result object and fill the view's two sections. Text edits go to the view model,
 * which produces the query and results that are read back here, so the view model owns all search
 * state.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetSearchScreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.common.SearchView
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SplitLibraryBookSetSearchScreen(
	splitViewModel: LibrarySplitViewModel,
	onBackPressed : () -> Unit
) {
	// One result object supplies both sections: getResourceList fills the owned-volumes list and
	// getProductList fills the upgrades list.
	val bookSetVolumes by splitViewModel.bookSetSearchContent.collectAsState()
	// The context is read here because openStoreProductPage needs it and a CompositionLocal can
	// only be read during composition, not inside the click lambda that runs later.
	val context = LocalContext.current
	// The field shows this value rather than local state, so each keystroke goes through
	// updateBookSetSearchText before it appears on screen.
	val bookSetSearchString by splitViewModel.bookSetSearchStringFlow.collectAsState()

	// Only three callbacks log the selection: opening an item, clicking one, and opening a store
	// page. The drill-in and study bible callbacks are no-ops here.
	// Both item lists and the search text come from view model flows, so each search update
	// recomposes this view.
	SearchView(
		searchPlaceHolder = stringResource(id = R.string.author_title_or_publisher),
		libraryContent = bookSetVolumes.getResourceList(),
		storeContent = bookSetVolumes.getProductList(),
		librarySectionHeader = stringResource(id = R.string.library_owned_volumes),
		storeSectionHeader = stringResource(id = R.string.library_upgrades),
		isGrid = false,
		libraryViewMode = LibraryViewModeEnum.PHONE,
		upsellItemData = emptyMap(),
		onToggleFavorite = splitViewModel::onToggleFavorite,
		onDrillIntoBookSet = { _, _ -> },
		onDrillIntoVideoTracks = { },
		onDrillIntoSubscriptionManagement = { },
		onOpenLibraryItem = { libraryItem, highlightColor ->
			splitViewModel.onOpenLibraryItem(libraryItem, highlightColor)
			logSearchItemClicked()
		},
		onPlayAudio = splitViewModel::onPlayAudioInBackground,
		onManageAudioDownload = splitViewModel::onManageAudioDownload,
		onOpenStudyBible = { _, _ -> },
		onLibraryItemClicked = { libraryItem ->
			splitViewModel.onLibraryItemClicked(libraryItem)
			logSearchItemClicked()
		},
		onDownloadLibraryItem = splitViewModel::onDownloadLibraryItem,
		onCancelDownloadLibraryItem = splitViewModel::onCancelDownloadLibraryItem,
		onOffloadLibraryItem = splitViewModel::onOffloadLibraryItem,
		onOffloadAndHideLibraryItem = null,
		getLibraryItemCompletionProgress = splitViewModel::getLibraryItemCompletionProgress,
		onProductClicked = { productId ->
			splitViewModel.openStoreProductPage(context, productId, "library_search")
			logSearchItemClicked()
		},
		getResourceDescription = splitViewModel::getLibraryItemDescription,
		getResourceCompletionProgress = splitViewModel::getLibraryItemCompletionProgress,
		restoreResourceTutorialsToShow = 0,
		onShowRestoreResourceTutorialShown = { },
		searchText = bookSetSearchString,
		updateSearchText = splitViewModel::updateBookSetSearchText,
		containingWindowEnum = ContainingWindowEnum.SPLIT_WINDOW,
		onBackPressed = onBackPressed,
		bgColor = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor
	)
}

/**
 * Every caller logs the same fixed category and action with no item or product identity, so the
 * events don't show which kind of result was chosen.
 */
private fun logSearchItemClicked() {
	AnalyticsDelegate.logEvent(
		"library",
		"select_search_result"
	)
}
