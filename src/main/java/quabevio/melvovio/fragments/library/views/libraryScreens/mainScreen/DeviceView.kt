/*
 * Shows the library's main list of items. It reads the items, loading flag, filter and display
 * settings from LibraryViewModel. It picks one content block: the item layout, a blank area, or a
 * "no results" message. It then places that block next to a filter list on a full-screen tablet,
 * or alone otherwise, with a loading spinner drawn on top while data loads. Screens for book sets,
 * videos, audio downloads and subscriptions open through NavHostController routes, and most item
 * actions go straight to the view model.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibraryRecyclerViewResourceLayout
import quabevio.melvovio.fragments.library.views.common.LibraryResourceLayout
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.common.TabletFilterList
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils

import core.otFoundation.analytics.AnalyticsParam

import java.util.OptionalInt

/**
 * Composes the library main screen from two inputs: the view model holds all state and handles
 * most item actions, and the nav controller is used only to open the library's sub-screens.
 */
@Composable
fun DeviceScreen(
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController,
) {
    /* states */
    val libraryItems: List<ILibraryItem> by libraryViewModel.libraryItemsToDisplay.collectAsState()
    // Read once per composition, so the content choice below and the spinner overlay both use the
    // same loading value.
    val isLibraryLoadingData = libraryViewModel.loadingLibraryData.value

    /* lambdas */
    val onManageAudioDownload: (resource: Resource2) -> Unit = { resource ->
        libraryNavController.navigate(
            LibraryScreenRoutes.ManageAudioDataScreen.withArgs(
                resource.productId,
                ManageAudioLayoutVariantEnum.DOWNLOAD_DATA
            )
        )
    }
    // Looks up the book set's upsell record before navigating so the analytics event can report
    // whether the cell was badged. The cell counts as badged only when allUpsells and
    // upgradeTabUpsellsSeen are both present and some upsell has not yet been seen on the upgrade
    // tab. For example, all {1,2,3} minus seen {1,2} leaves {3}, so the flag is true. A missing
    // record gives false. The optional tab index is passed unchanged to the BookSetScreen route.
    val onDrillIntoBookSet: (bookSetProductId: Long, optionalTabIndex: OptionalInt) -> Unit =
        { bookSetProductId, optionalTabIndex ->
            val itemDataRecord = libraryViewModel.upsellItemData.value.get(bookSetProductId)
            val allUpsells = itemDataRecord?.allUpsells?.value
            val upgradeTabUpsellsSeen = itemDataRecord?.upgradeTabUpsellsSeen?.value
            val notificationItemBadgeUpsellsSeen =
                itemDataRecord?.notificationItemBadgeUpsellsSeen?.value
            val isBookSetCellBadged =
                ((allUpsells != null && upgradeTabUpsellsSeen != null) && !allUpsells.minus(
                    upgradeTabUpsellsSeen
                ).isEmpty())
            val didSeeBookSetInAllLedger =
                ((allUpsells != null && notificationItemBadgeUpsellsSeen != null) && allUpsells.minus(
                    notificationItemBadgeUpsellsSeen
                )
                    .isEmpty())
            AnalyticsDelegate.logEvent(
                "library",
                "open_bookset_view",
                AnalyticsParam("product_id", bookSetProductId),
                AnalyticsParam("source_view", "library"),
                AnalyticsParam(
                    "was_bookset_cell_badged",
                    isBookSetCellBadged
                )
            )
            libraryNavController.navigate(
                LibraryScreenRoutes.BookSetScreen.withArgs(
                    bookSetProductId,
                    optionalTabIndex
                )
            )
        }
    // Opens the video screen for the book set and passes "library" as the second route argument,
    // the same text the book set event sends as its source view.
    val onDrillIntoVideoTracks: (bookSetProductId: Long) -> Unit = { bookSetProductId ->
        libraryNavController.navigate(
            LibraryScreenRoutes.VideoScreen.withArgs(
                bookSetProductId,
                "library"
            )
        )
    }
    // Opens the subscription volume screen using only the subscription's product id.
    val onDrillIntoSubscriptionManagement: (subscriptionProductId: Long) -> Unit =
        { subscriptionProductId ->
            libraryNavController.navigate(
                LibraryScreenRoutes.SubscriptionVolumeScreen.withArgs(
                    subscriptionProductId
                )
            )
        }

    /* view */
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        /* prepare content based on library state */
        val content: @Composable () -> Unit

        // The order of branches matters. Any non-empty item list is shown even while loading, with
        // the spinner drawn over it. The two empty cases apply only once loading has finished.
        // While the list is empty and still loading, the last branch leaves the area blank so only
        // the spinner shows.
        when {
            // The reorderable recycler layout is used only when the favorites filter is active and
            // favorites editing is on. Every other non-empty case uses the full resource layout
            // with all the drill-in and download callbacks.
            libraryItems.isNotEmpty() -> {
                /* determine layout based on filter type and favorites editing state */
                if (LibraryFilterType.isFavoritesFilterType(libraryViewModel.curFilter.value.filterType) &&
                    libraryViewModel.isEditingFavorites.value
                ) {
                    /* recycler view layout for reordering favorites */
                    content = {
                        LibraryRecyclerViewResourceLayout(
                            libraryItems = libraryItems,
                            libraryViewMode = libraryViewModel.libraryViewMode.value,
                            isGrid = libraryViewModel.isGridView.value,
                            isEditingFavorites = libraryViewModel.isEditingFavorites.value,
                            onToggleFavorite = libraryViewModel::toggleItemAsFavorite,
                            onReorderFavoritesItem = libraryViewModel::reorderFavoritesItem,
                            getResourceDescription = libraryViewModel::getLibraryItemDescription,
                            getResourceCompletionProgress = libraryViewModel::getLibraryItemCompletionProgress
                        )
                    }
                } else {
                    // Of the two offload callbacks, only plain offload also calls
                    // refreshLibraryMainScreenDisplay. Offload-and-hide is passed straight to the
                    // view model with no refresh here.
                    content = {
                        LibraryResourceLayout(
                            libraryItems = libraryItems,
                            scrubberData = libraryViewModel.scrubberData.value,
                            libraryViewMode = libraryViewModel.libraryViewMode.value,
                            isGrid = libraryViewModel.isGridView.value,
                            isEditingFavorites = libraryViewModel.isEditingFavorites.value,
                            upsellItemData = libraryViewModel.upsellItemData.collectAsState().value,
                            restoreResourceTutorialsToShow = libraryViewModel.restoreResourceTutorialsToShow.value,
                            onToggleFavorite = libraryViewModel::toggleItemAsFavorite,
                            onDrillIntoBookSet = onDrillIntoBookSet,
                            onDrillIntoVideoTracks = onDrillIntoVideoTracks,
                            onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
                            onOpenLibraryItemInEngine = libraryViewModel::onOpenLibraryItemInEngine,
                            onPlayAudio = libraryViewModel::onPlayAudioInBackground,
                            onManageAudioDownload = onManageAudioDownload,
                            onOpenStudyBible = libraryViewModel::onOpenStudyBible,
                            onLibraryItemClicked = libraryViewModel::onLibraryItemClicked,
                            onDownloadLibraryItem = libraryViewModel::onDownloadLibraryItem,
                            onCancelDownloadLibraryItem = libraryViewModel::onCancelLibraryItemDownload,
                            onOffloadLibraryItem = { libraryViewModel.onOffloadLibraryItem(it); libraryViewModel.refreshLibraryMainScreenDisplay() },
                            onOffloadAndHideLibraryItem = libraryViewModel::onOffloadAndHideLibraryItem,
                            getResourceDescription = libraryViewModel::getLibraryItemDescription,
                            getResourceCompletionProgress = libraryViewModel::getLibraryItemCompletionProgress,
                            onShowRestoreResourceTutorialShown = libraryViewModel::onShowRestoreResourceTutorialShown
                        )
                    }
                }
            }

            // An empty All Books filter after loading shows nothing, not the "no filter results"
            // message.
            !isLibraryLoadingData && libraryViewModel.curFilter.value.filterType == LibraryFilterType.FilterTypeAllBooks -> {
                /* invisible content when empty */
                content = {}
            }

            // Reached only when the list is empty, loading has ended and the filter is not All
            // Books. The message tells the user that this filter has no results.
            !isLibraryLoadingData -> {
                /* no items info screen */
                val curFilter = libraryViewModel.curFilter.value

                // The filter's title is put into the "no results" string, and a second line
                // suggests checking the cloud or changing the filter. curFilter is read before the
                // lambda is built, so the message uses the filter that was active when this branch
                // was chosen.
                content = {
                    LibrarySimpleFillScreenWithMessageTextAndSubtext(
                        stringResource(R.string.library_no_filter_results).format(curFilter.title),
                        stringResource(R.string.library_check_cloud_change_filter)
                    )
                }
            }

            else -> content = {}
        }

        /* display view layout depending on view mode and device type */
        if (libraryViewModel.libraryViewMode.value == LibraryViewModeEnum.FULLSCREEN && UIUtils.isTablet()) {
            // The side filter list appears only when the view mode is FULLSCREEN and the device is
            // a tablet. Any other mode or device takes the plain layout below.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Shows the available filters with their counts, and passes changes to the view
                // model. The editing-favorites flag is passed in as well.
                TabletFilterList(
                    curFilter = libraryViewModel.curFilter.value,
                    filterList = libraryViewModel.availableFilters.value,
                    filterListCount = libraryViewModel.filterCounts.value,
                    onFilterChange = libraryViewModel::onFilterChange,
                    isEditingFavorites = libraryViewModel.isEditingFavorites.value
                )
                // Content is composed first and the spinner after it, so in this Box the spinner
                // is drawn on top of the content.
                Box(contentAlignment = Alignment.TopStart) {
                    content.invoke()
                    if (isLibraryLoadingData) {
                        LoadingSpinner(
                            loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor
                        )
                    }
                }
            }
        } else {
            // Same stacking as the tablet branch, without the filter list: the chosen content
            // first, then the spinner above it while loading.
            Box(contentAlignment = Alignment.TopStart) {
                content.invoke()
                if (isLibraryLoadingData) {
                    LoadingSpinner(
                        loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor
                    )
                }
            }
        }
    }
}
