/*
 * Builds the library's main screen as a scaffold: the top bar holds a menu, a tab strip and an
 * optional filter, sort and search row, and the body hosts a nested tab navigator. Values come
 * from LibraryViewModel and WishListViewModel, and user actions go back to the view model or to a
 * navigation controller. Two controllers split the work: mainScreenNavController switches tabs
 * inside the body, while libraryNavController opens notifications, settings, updates and search.
 * After the scaffold, a download prompt can be drawn over the screen once a post-purchase
 * subscription event exists.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.R
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.TopBarShadow
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenNavigation
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel
import quabevio.melvovio.store.viewModels.WishListViewModel
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale

import unnamed.OtString

/**
 * Entry point for the main library screen; the caller supplies the view models and the outer
 * NavHostController that full-screen routes are pushed onto.
 */
@Composable
fun MainLibraryScreen(
    libraryViewModel: LibraryViewModel,
    recommendedSubscriptionViewModel: RecommendedSubscriptionAdViewModel,
    wishListViewModel: WishListViewModel,
    libraryNavController: NavHostController
) {
    // The controller is remembered across recompositions, but apply runs on every recomposition;
    // disabling back-press handling keeps this nested tab controller from consuming system back
    // presses.
    val mainScreenNavController = rememberNavController().apply {
        enableOnBackPressed(false)
    }

    // The initial values give the first frame a zero badge count and a false flag before the
    // LiveData emits anything.
    val wishlistBadged = wishListViewModel.wishListBadgeCount.observeAsState(initial = 0)
    val singleSaleItemAlreadyShown = wishListViewModel.singleSaleItemAlreadyShown.observeAsState(initial = false)

    val upsellItemData by libraryViewModel.upsellItemData.collectAsState()
    val unseenUpsellItems = upsellItemData.filterValues {
        val allUpsells by it.allUpsells.collectAsState()
        val seenUpsells by it.notificationItemBadgeUpsellsSeen.collectAsState()
        allUpsells.minus(seenUpsells).isNotEmpty()
    }

    Scaffold(
        topBar = {
            LibraryTopBar {
                Column {
                    Spacer(modifier = Modifier.padding(vertical = 10.dp))
                    // The notification badge shows when updatesBadged is true, or when the
                    // wishlist count is positive and the single sale item has not been shown yet.
                    // For example, a count of 2 with singleSaleItemAlreadyShown true and no
                    // updates gives no badge.
                    LibraryTopBarMenu(
                        onStoreClicked = { libraryViewModel.onOpenStore() },
                        onNotificationClicked = { libraryNavController.navigate(LibraryScreenRoutes.NotificationsScreen.route) },
                        badgeNotifications = libraryViewModel.updatesBadged.collectAsState().value == true || (wishlistBadged.value > 0 && !singleSaleItemAlreadyShown.value),
                        onExitClicked = { libraryViewModel.onCloseLibrary() },
                        isGridView = libraryViewModel.isGridView.value,
                        toggleGridView = { libraryViewModel.toggleGridView() },
                        toggleTabletViewMode = { libraryViewModel.toggleTabletViewMode() },
                        allowTabletViewToggle = libraryViewModel.allowTabletViewToggle,
                        navToLibrarySettings = { libraryNavController.navigate(LibraryScreenRoutes.SettingsScreen.route) },
                        navToUpdates = { libraryNavController.navigate(LibraryScreenRoutes.UpdatesScreen.route) },
                    )
                    Spacer(modifier = Modifier.padding(vertical = 15.dp))
                    // A tab click moves the nested controller to the tab's route and also tells
                    // the view model. The highlighted tab comes from currentLibraryTab, not from
                    // the back stack, so both calls keep the strip and the body in step.
                    LibraryTopBarTabs(
                        tabs = LibraryMainScreenRoutes.getTabScreens(),
                        currentTab = libraryViewModel.currentLibraryTab.value,
                        onTabClicked = { newTab ->
                            mainScreenNavController.navigate(newTab.route)
                            libraryViewModel.mainScreenTabSwitched(newTab)
                        }
                    )
                    TopBarShadow()
                    Spacer(modifier = Modifier.padding(vertical = 9.dp))
                    // The filter, sort and search row, and the spacer after it, are composed only
                    // while showFilterSortAndSearch is true.
                    if(libraryViewModel.showFilterSortAndSearch.value)
                    {
                        // The filter's on-screen position is requested only while the first-run
                        // tutorial is showing, and it is reported back through
                        // onFilterGlobalPositionFound. The current sort is stored as a number and
                        // turned into display text by sortValueToString.
                        LibraryTopBarListOptions(
                            libraryViewMode = libraryViewModel.libraryViewMode.value,
                            filterExpanded = libraryViewModel.filterExpanded.value,
                            setFilterExpanded = { libraryViewModel.setFilterExpanded(it) },
                            onFilterGlobalPositionFound = { size, offset -> libraryViewModel.onFilterGlobalPositionFound(size, offset) },
                            findFilterGlobalPosition = libraryViewModel.showLibraryFirstRunTutorial.value,
                            sortExpanded = libraryViewModel.sortExpanded.value,
                            setSortExpanded = { libraryViewModel.setSortExpanded(it) },
                            curFilter = libraryViewModel.curFilter.value,
                            filterList = libraryViewModel.availableFilters.value,
                            filterListCount = libraryViewModel.filterCounts.value,
                            curSort = libraryViewModel.sortValueToString(libraryViewModel.curSort.value.toInt()),
                            sortList = libraryViewModel.availableSorts.value.toList(),
                            onFilterChange = { libraryViewModel.onFilterChange(it) },
                            onSortChange = { libraryViewModel.onSortChange(it) },
                            isEditingFavorites = libraryViewModel.isEditingFavorites.value,
                            toggleEditFavorites = { libraryViewModel.toggleEditFavorites() },
                            onSearchClicked = { libraryNavController.navigate(LibraryScreenRoutes.SearchScreen.route) }
                        )
                        Spacer(modifier = Modifier.padding(vertical = 5.dp))
                    }
                }
            }
        },
        content = { padding ->
            Box(Modifier.padding(padding)) {
                // Both controllers go to the nested navigation so that tab content can switch tabs
                // or open full-screen library routes.
                LibraryMainScreenNavigation(
                    libraryViewModel = libraryViewModel,
                    recommendedSubscriptionViewModel = recommendedSubscriptionViewModel,
                    mainScreenNavController = mainScreenNavController,
                    libraryNavController = libraryNavController
                )
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    )

    // Composed after the Scaffold so that it draws over it; it needs both a non-null post-purchase
    // event and shouldShowSubscriptionTutorial set to true.
    libraryViewModel.subscriptionTutorialEvent.value?.let {
        if (libraryViewModel.shouldShowSubscriptionTutorial.value) {
            SubscriptionDownloadPopup(
                onAccept = { libraryViewModel.onSubscriptionResourcePopupAccepted() },
                onPopupShown = { libraryViewModel.onSubscriptionResourcePopupShown() },
                event = it,
            )
        }
    }
}

/**
 * Asks whether to start downloading the purchased subscription's resources. Every way of closing
 * the dialog calls onPopupShown, and only the confirm button also calls onAccept.
 */
@Composable
private fun SubscriptionDownloadPopup(
    onAccept: () -> Unit,
    onPopupShown: () -> Unit,
    event: EventPostPurchaseEvent,
) {
    // Puts the subscription's name into the localized message, and .value takes the plain string
    // out of the OtString result.
    val dialogText = OtString.format(
        stringResource(R.string.begin_download_alert_msg),
        OtString(event.subscription.GetName())
    ).value
    // The title slot is left empty, so the dialog shows only the message and the two buttons.
    // Dismissing the dialog from outside counts as shown without accepting, the same as the later
    // button.
    CustomAlertDialog(
        onDismiss = {
            onPopupShown()
        },
        title = {},
        text = {
            Text(
                dialogText,
                modifier = Modifier
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
        },
        onConfirmButton = {
            OTTextOnlyButton(
                buttonText = stringResource(id = R.string.download).uppercase(Locale.getDefault()),
                textColor = QuabeVioTheme.colors.otAccentColor,
                onButtonClick = {
                    onAccept()
                    onPopupShown()
                },
            )
        },
        onDismissButton = {
            OTTextOnlyButton(
                buttonText = stringResource(id = R.string.dayr_later).uppercase(Locale.getDefault()),
                textColor = QuabeVioTheme.colors.otMainForeground,
                onButtonClick = onPopupShown
            )
        })
}
