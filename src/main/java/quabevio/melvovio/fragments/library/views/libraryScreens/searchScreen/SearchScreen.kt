/*
 * Renders the library search screen by feeding LibraryViewModel's search results, upsell data and
 * view settings into SearchView, and wiring its callbacks either to view-model actions or to
 * routes on libraryNavController. Analytics events are logged once when the screen opens and again
 * whenever a result is selected. Some callbacks, such as video, subscription and audio management,
 * navigate without logging a selection. Backing out pops the route and clears the shared search
 * text.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.searchScreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import core.otFoundation.analytics.AnalyticsParam
import java.util.OptionalInt

@Composable
fun SearchScreen(libraryViewModel: LibraryViewModel,
                 libraryNavController: NavHostController
) {

    // The key is a constant, so the event is logged once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(true) {
        AnalyticsDelegate.logEvent("library", "open_search")
    }

    // Looks up the product's upsell data, derives badge flags, logs the book set open and a search
    // selection, then navigates. If the map has no entry for productId, the cell counts as not
    // badged. For example, allUpsells {1,2,3} minus seen {1,2} leaves {3}, so the cell was badged.
    val onDrillIntoBookSet : (productId: Long, optionalTabIndex: OptionalInt) -> Unit = { productId, optionalTabIndex ->
        val upgradeProductData = libraryViewModel.upsellItemData.value[productId]
        val allBooksSetUpsell = upgradeProductData?.allUpsells?.value
        val upgradeTabUpsells = upgradeProductData?.upgradeTabUpsellsSeen?.value
        val notificationBadgeUpsells = upgradeProductData?.notificationItemBadgeUpsellsSeen?.value

        // Badged when some upsells of the set have not yet been seen on the upgrade tab
        val wasBookSetCellBadged = if (allBooksSetUpsell == null || upgradeTabUpsells == null) false else
            !allBooksSetUpsell.minus(upgradeTabUpsells).isEmpty()
        val wasNotificationBadgeShown = allBooksSetUpsell == null || notificationBadgeUpsells == null ||
                allBooksSetUpsell.minus(notificationBadgeUpsells).isEmpty()

        AnalyticsDelegate.logEvent("library", "open_bookset_view",
            AnalyticsParam("product_id", productId),
            AnalyticsParam("source_view", "library"),
            AnalyticsParam("was_bookset_cell_badged", wasBookSetCellBadged)
        )

        logSearchItemClicked()

        libraryNavController.navigate(LibraryScreenRoutes.BookSetScreen.withArgs(productId, optionalTabIndex))
    }

    // The source argument is fixed to "library" even though the request comes from search.
    val onDrillIntoVideoTracks : (productId: Long) -> Unit = { productId ->
        libraryNavController.navigate(LibraryScreenRoutes.VideoScreen.withArgs(productId, "library"))
    }

    val onDrillIntoSubscriptionManagement : (productId: Long) -> Unit = { productId ->
        libraryNavController.navigate(LibraryScreenRoutes.SubscriptionVolumeScreen.withArgs(productId))
    }

    // Only the resource's productId is passed on, and the layout variant is always DOWNLOAD_DATA.
    val onManageAudioDownload : (quabevio.melvovio.fragments.library.models.Resource2) -> Unit = { resource ->
        libraryNavController.navigate(LibraryScreenRoutes.ManageAudioDataScreen.withArgs(resource.productId, ManageAudioLayoutVariantEnum.DOWNLOAD_DATA))
    }

    // Clearing the query after popping means the view model, which outlives this screen, holds no
    // query when search is opened again.
    val onBackPressed = {
        libraryNavController.popBackStack()
        libraryViewModel.updateSearchText("")
    }

    // Arguments read through collectAsState make this screen recompose whenever those flows emit,
    // so results update as the search text changes.
    SearchView(
        searchPlaceHolder = stringResource(R.string.author_title_or_publisher),
        libraryContent = libraryViewModel.librarySearchContent.collectAsState().value,
        storeContent = libraryViewModel.storeSearchContent.collectAsState().value,
        librarySectionHeader = stringResource(R.string.library_search_results_from_library),
        storeSectionHeader = stringResource(R.string.library_search_more_from_olive_tree),
        isGrid = libraryViewModel.isGridView.value,
        libraryViewMode = libraryViewModel.libraryViewMode.value,
        upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
        onToggleFavorite = libraryViewModel::toggleItemAsFavorite,
        onDrillIntoBookSet = onDrillIntoBookSet,
        onDrillIntoVideoTracks = onDrillIntoVideoTracks,
        onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
        { resource, locator ->
            libraryViewModel.onOpenLibraryItemInEngine(resource, locator)
            // Selection is logged only after the view model has been asked to open the item.
            logSearchItemClicked()
        },
        onPlayAudio = libraryViewModel::onPlayAudioInBackground,
        onManageAudioDownload = onManageAudioDownload,
        { studyBible, mode -> libraryViewModel.onOpenStudyBible(studyBible, mode) },
        onLibraryItemClicked = { libraryItem ->
            libraryViewModel.onLibraryItemClicked(libraryItem)
            logSearchItemClicked()
        },
        libraryViewModel::onDownloadLibraryItem,
        libraryViewModel::onCancelLibraryItemDownload,
        libraryViewModel::onOffloadLibraryItem,
        libraryViewModel::onOffloadAndHideLibraryItem,
        libraryViewModel::getLibraryItemCompletionProgress,
        onProductClicked = { productId ->
            libraryViewModel.openStoreProductPage(productId, "library_search")
            logSearchItemClicked()
        },
        libraryViewModel::getLibraryItemDescription,
        libraryViewModel::getLibraryItemCompletionProgress,
        restoreResourceTutorialsToShow = libraryViewModel.restoreResourceTutorialsToShow.value,
        onShowRestoreResourceTutorialShown = libraryViewModel::onShowRestoreResourceTutorialShown,
        searchText = libraryViewModel.searchStringFlow.collectAsState().value,
        updateSearchText = libraryViewModel::updateSearchText,
        containingWindowEnum = ContainingWindowEnum.ACTIVITY,
        onBackPressed = onBackPressed
    )

}

/**
 * Shared by the book set, open-in-engine, library-item and store-product callbacks, so each of
 * these selections produces one select_search_result event.
 */
private fun logSearchItemClicked(){
    AnalyticsDelegate.logEvent("library", "select_search_result")
}
