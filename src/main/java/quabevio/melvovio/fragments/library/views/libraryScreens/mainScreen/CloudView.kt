/*
 * Renders the library's cloud screen from LibraryViewModel state. It reads the filtered item list
 * and the loading flag, picks one content composable, and places it either beside a tablet filter
 * list or on its own. Item actions either call view-model handlers or navigate the library
 * NavHostController to book-set, video, subscription-volume or manage-audio routes. Opening a book
 * set first logs an analytics event that records whether its cell carried an upsell badge. While
 * library data loads, a spinner is drawn over the content, so an empty list during loading shows
 * only the spinner.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibraryRecyclerViewResourceLayout
import quabevio.melvovio.fragments.library.views.common.LibraryResourceLayout
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.common.TabletFilterList
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils

import core.otFoundation.analytics.AnalyticsParam

import java.util.OptionalInt

/**
 * The screen holds no state of its own. Every value comes from libraryViewModel on each
 * recomposition, and user actions are passed back to the view model or the nav controller.
 */
@Composable
fun CloudScreen(libraryViewModel: LibraryViewModel, libraryNavController: NavHostController){
    // collectAsState subscribes this composable to the item flow, so a new filtered list triggers
    // recomposition with the current value.
    val filteredItems = libraryViewModel.libraryItemsToDisplay.collectAsState().value
    val loadingLibraryData = libraryViewModel.loadingLibraryData.value

    // Passed to LibraryResourceLayout and called when a book-set cell is opened. An upsell set
    // counts as unseen when removing the seen set leaves something. For example, allUpsells {A, B}
    // minus upgradeTabUpsellsSeen {A} leaves {B}, so the cell was badged. If the productId has no
    // entry, or either set is null, the flag is false. The event is logged before navigation, with
    // the tab index passed through to the book-set route.
    val onDrillIntoBookSet: (Long, OptionalInt) -> Unit = { productId, optionalTabIndex ->
        val upsellItemData = libraryViewModel.upsellItemData.value
        val allUpsells = upsellItemData[productId]?.allUpsells?.value
        val upgradeTabUpsellsSeen = upsellItemData[productId]?.upgradeTabUpsellsSeen?.value
        val notificationItemBadgeUpsellsSeen = upsellItemData[productId]?.notificationItemBadgeUpsellsSeen?.value
        // the cell was badged if some upsells have not been seen on the upgrade tab yet
        val wasBooksetCellBadged = allUpsells != null && upgradeTabUpsellsSeen != null && (allUpsells - upgradeTabUpsellsSeen).isNotEmpty()
        val hasUnseenNotificationUpsells = allUpsells != null && notificationItemBadgeUpsellsSeen != null && (allUpsells - notificationItemBadgeUpsellsSeen).isNotEmpty()
        AnalyticsDelegate.logEvent(
                "library",
                "open_bookset_view",
                AnalyticsParam("product_id", productId),
                AnalyticsParam("source_view", "library"),
                AnalyticsParam("was_bookset_cell_badged", wasBooksetCellBadged))
        libraryNavController.navigate(LibraryScreenRoutes.BookSetScreen.withArgs(productId, optionalTabIndex))
    }

    // The content is chosen once, as a lambda. Both layout branches below invoke the same lambda,
    // so the empty, favorites-editing and normal cases are decided in one place.
    val contents: @Composable () -> Unit = if (filteredItems.isEmpty()) {
        // An empty list during loading yields an empty composable. The spinner drawn after
        // contents is then the only thing shown, and no "no books" message flashes before the data
        // arrives.
        if (!loadingLibraryData) {
            // The all-books filter gets the empty-library message and hint the split library
            // shows for it. Every other filter shows a generic message with the filter title
            // substituted into the string resource's format placeholder.
            if (libraryViewModel.curFilter.value.filterType == LibraryFilterType.FilterTypeAllBooks) {
                @Composable { LibrarySimpleFillScreenWithMessageTextAndSubtext(
                        stringResource(R.string.library_no_books), stringResource(R.string.library_check_cloud_change_filter)) }
            } else {
                @Composable { LibrarySimpleFillScreenWithMessageText(
                        stringResource(R.string.library_no_filter_results).format(libraryViewModel.curFilter.value.title)) }
            }
        } else { @Composable {} }
    } else {
        // Editing favorites under a favorites filter switches to the recycler layout. It adds drag
        // reordering through reorderFavoritesItem(itemUUID, newPosition) and takes no scrubber,
        // upsell or navigation callbacks, so items cannot be opened in this mode.
        if (LibraryFilterType.isFavoritesFilterType(libraryViewModel.curFilter.value.filterType) && libraryViewModel.isEditingFavorites.value) {
            @Composable {
                LibraryRecyclerViewResourceLayout(
                        filteredItems,
                        libraryViewModel.libraryViewMode.value,
                        libraryViewModel.isGridView.value,
                        libraryViewModel.isEditingFavorites.value,
                        { popoverFavoriteInitiator -> libraryViewModel.toggleItemAsFavorite(popoverFavoriteInitiator) },
                        { itemUUID, newPosition -> libraryViewModel.reorderFavoritesItem(itemUUID, newPosition) },
                        { libraryItem -> libraryViewModel.getLibraryItemDescription(libraryItem) },
                        { libraryItem -> libraryViewModel.getLibraryItemCompletionProgress(libraryItem) })
            }
        } else {
            @Composable {
                // All arguments are positional. The order must match LibraryResourceLayout's
                // parameters, and lambdas with the same shape would silently swap if reordered.
                // Upsell data is collected inside this lambda, so the subscription only exists
                // while this branch is composed. The manage-audio route always opens in the
                // DOWNLOAD_DATA variant. The final callback reports to the view model that the
                // restore-resource tutorial was shown.
                LibraryResourceLayout(
                        filteredItems,
                        libraryViewModel.scrubberData.value,
                        libraryViewModel.libraryViewMode.value,
                        libraryViewModel.isGridView.value,
                        libraryViewModel.isEditingFavorites.value,
                        libraryViewModel.upsellItemData.collectAsState().value,
                        libraryViewModel.restoreResourceTutorialsToShow.value.toInt(),
                        { popoverFavoriteInitiator -> libraryViewModel.toggleItemAsFavorite(popoverFavoriteInitiator) },
                        onDrillIntoBookSet,
                        { libraryItem -> libraryNavController.navigate(LibraryScreenRoutes.VideoScreen.withArgs(libraryItem, "library")) },
                        { libraryItem -> libraryNavController.navigate(LibraryScreenRoutes.SubscriptionVolumeScreen.withArgs(libraryItem)) },
                        { clickedResource, isEnhancedSearch -> libraryViewModel.onOpenLibraryItemInEngine(clickedResource, isEnhancedSearch) },
                        { playAudioResource -> libraryViewModel.onPlayAudioInBackground(playAudioResource) },
                        { playAudioResource -> libraryNavController.navigate(LibraryScreenRoutes.ManageAudioDataScreen.withArgs(playAudioResource.productId, ManageAudioLayoutVariantEnum.DOWNLOAD_DATA)) },
                        { studytBibleResourceDEFAULT, isEnhancedSearch -> libraryViewModel.onOpenStudyBible(studytBibleResourceDEFAULT, isEnhancedSearch) },
                        { libraryResource -> libraryViewModel.onLibraryItemClicked(libraryResource) },
                        { downloadableResource -> libraryViewModel.onDownloadLibraryItem(downloadableResource) },
                        { cancelResource -> libraryViewModel.onCancelLibraryItemDownload(cancelResource) },
                        { offloadResource -> libraryViewModel.onOffloadLibraryItem(offloadResource) },
                        { offloadAndHideResource -> libraryViewModel.onOffloadAndHideLibraryItem(offloadAndHideResource) },
                        { libraryItem -> libraryViewModel.getLibraryItemDescription(libraryItem)},
                        { libraryItem -> libraryViewModel.getLibraryItemCompletionProgress(libraryItem) },
                        { libraryViewModel.onShowRestoreResourceTutorialShown() })
            }
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The side-by-side filter list appears only when both conditions hold: fullscreen view
        // mode and a tablet device. In every other case the content fills the box alone.
        if ( libraryViewModel.libraryViewMode.value == LibraryViewModeEnum.FULLSCREEN && UIUtils.isTablet()) {

            Row(
                Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Selecting a filter calls the view model's onFilterChange. This screen then
                // reflects the change through the state it reads on recomposition.
                // isEditingFavorites is passed in so the list can account for the editing mode.
                TabletFilterList(
                    curFilter = libraryViewModel.curFilter.value,
                    filterList = libraryViewModel.availableFilters.value,
                    filterListCount = libraryViewModel.filterCounts.value,
                    onFilterChange = {
                        libraryViewModel.onFilterChange(it)
                    },
                    isEditingFavorites = libraryViewModel.isEditingFavorites.value
                )
                Box( Modifier, contentAlignment = Alignment.TopStart) {
                    contents()

                    // The spinner comes after contents in the same Box, so it is drawn on top of
                    // the list rather than replacing it.
                    if (libraryViewModel.loadingLibraryData.value) {
                        LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
                    }
                }
            }
        } else {
            // This is the phone or non-fullscreen layout. It layers content and spinner the same
            // way as the tablet branch, just without the filter column.
            Box( Modifier, contentAlignment = Alignment.TopStart) {

            contents()

            if (libraryViewModel.loadingLibraryData.value) {
                LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
            }
            }
        }
    }

}
