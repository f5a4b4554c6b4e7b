package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.common.TopBarShadow
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenNavigation
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.navigation.BookSetScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import core.otFoundation.analytics.AnalyticsParam

/**
 * Composable for the top-level screen that hosts tabs for the overall BookSet Screen
 * It contains the top navigation bar area while the bottom content area is divided
 * into all the available Screen Tabs for this BookSet
 *
 * @param libraryViewModel Source of all data
 * @param bookSetNavController Navigation controller that will handle the nested BookSet navigation graph
 * @param onBackPressed Back Pressed Action, whenever it is called it should pop the caller off the Navigation stack
 * @param bookSetId ID of the BookSet that we are to begin viewing
 * @param optStartTabIndex The desired starting tab for the BookSetMainScreen
 */
@Composable
fun BookSetMainScreen(
	libraryViewModel: LibraryViewModel,
	bookSetNavController: NavHostController,
	onBackPressed: () -> Unit,
	bookSetId: Long,
	optStartTabIndex: Int
) {
	val mainScreenNavController = rememberNavController()
	// Back presses must not pop this inner tab graph on their own; the BackHandler below routes
	// every back press to onBackPressed instead.
	mainScreenNavController.enableOnBackPressed(false)

	/**
	 * Action We'll perform to bring up the given BookSet Main Screen sub-tab
	 *
	 * @param tab The tab to navigate to
	 */
	val navigateToTab = { tab: BookSetMainScreenRoutes ->
		if(tab.tabIndex == BookSetMainScreenRoutes.UpgradesScreen.tabIndex) {
			// Only the upgrades tab logs this event, and it is flagged as a manual selection
			// because this lambda runs when a tab is tapped, not on the initial tab.
			AnalyticsDelegate.logEvent("library",
				"viewed_bookset_upgrades", *arrayOf(
					AnalyticsParam("bookset_product_id", bookSetId),
					AnalyticsParam(
						"manual_selection", true
					)))
		}

		mainScreenNavController.navigate(tab.route)
		libraryViewModel.onBookSetScreenTabSwitched(bookSetId, tab)
	}

	// Initialize the display data for this BookSet and its starting tab
	LaunchedEffect(Unit) {
		// Keyed on Unit so it runs once when the screen enters composition; recomposition or a
		// change to bookSetId or optStartTabIndex does not reinitialize it.
		libraryViewModel.initializeBookSetScreenDisplayData(bookSetId, optStartTabIndex)
	}

	// Retrieve the necessary data from our shared ViewModel
	val bookSet = libraryViewModel.currentDisplayBookSet.collectAsState().value
	// Read directly rather than collected, so recomposition depends on currentBookSetTab being a
	// state type that Compose observes.
	val currentTab = libraryViewModel.currentBookSetTab.value
	val tabs = libraryViewModel.bookSetTabsAvailable.collectAsState().value
	val upsellItemData = libraryViewModel.upsellItemData.collectAsState().value

	// Badge the upgrades tab when there are upsells not yet seen on it
	val upsellItem = upsellItemData[bookSet?.productId]
	// Null when the BookSet is not loaded yet or has no upsell entry, which leaves the upgrade tab
	// unbadged.
	val upsellsAvailable = upsellItem?.allUpsells?.collectAsState()?.value
	val upsellItem2 = upsellItemData[bookSet?.productId]
	// Looked up again by the same product id as above; a null product id or no entry for it leaves
	// this null, which keeps the upgrade tab unbadged.
	val upsellsSeenOnUpgradesScreen = upsellItem2?.upgradeTabUpsellsSeen?.collectAsState()?.value
	// The badge shows only when some upsell in allUpsells is not in upgradeTabUpsellsSeen; for
	// example, three upsells with two seen leaves one, so it shows.
	val badgeUpgradeTab = (upsellsAvailable != null && upsellsSeenOnUpgradesScreen != null &&
			(upsellsAvailable - upsellsSeenOnUpgradesScreen).isNotEmpty())

	// Catch the back button if user selects it at the top level
	BackHandler { onBackPressed() }

	// The scaffold that controls the nav bar top area (i.e.: the tab switchers)
	// and allow us to switch the content area below
	Scaffold(topBar = {
			BookSetTopBar() {
				Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
					// Top bar area, title and search icon
					Spacer(Modifier.padding(vertical = 10.dp))
					// The title falls back to an empty string until the BookSet has loaded, so the
					// bar can draw before the data arrives.
					BookSetTopBarMenu(
						bookSet?.title.orEmpty(),
						{ onBackPressed() },
						{ bookSetNavController.navigate(BookSetScreenRoutes.BookSetSearchScreen.route) }
					)
					Spacer(Modifier.padding(vertical = 15.dp))

					// If data is available, show the rest of the stuff
					if(currentTab != null && bookSet != null) {
						// Icon buttons for each tab
						BookSetTopBarTabs(
							tabs,
							currentTab,
							bookSet.validUpsells.collectAsState().value.size,
							badgeUpgradeTab,
							navigateToTab
						)

						// Handle tab counts and download button area
						TopBarShadow()

						Spacer(Modifier.padding(vertical = 6.dp))
						// The total is owned volumes plus valid upsells; for example, 4 owned and
						// 2 upsells gives 6. The set counts as fully downloaded when the
						// downloaded count equals the owned count, and upsells are left out of
						// that check.
						BookSetVolumeCountDescriptionAndDownloadButton(
							currentDisplayTab = currentTab,
							downloadedVolumesCount = bookSet.totalVolumesDownloaded.value.toInt(),
							ownedVolumesCount = bookSet.totalVolumesOwnedCount.value.toInt(),
							totalVolumesCount = bookSet.totalVolumesOwnedCount.value.toInt() +
									bookSet.validUpsells.collectAsState().value.size,
							isCurrentlyDownloading = bookSet.currentlyDownloading,
							isFullyDownloaded = bookSet.totalVolumesDownloaded.value.toInt() ==
									bookSet.totalVolumesOwnedCount.value.toInt(),
							onDownloadButtonClicked = { libraryViewModel.onDownloadAllVolumes(bookSet) },
							onCancelDownloadClicked = { libraryViewModel.onCancelDownloadAllVolumes(bookSet) }
						)

						Spacer(Modifier.padding(vertical = 5.dp))

					} // End if nothing is null

				} // End Column


		} // End BookSetTopBar
	}, // End Scaffold topBar

		containerColor = QuabeVioTheme.colors.otLibraryBackground
		) // End Scaffold parameters

		{ scaffoldPadding ->
			// Box containing our main contents
			Box(
				Modifier
					.padding(scaffoldPadding),
				contentAlignment = Alignment.TopStart
			)
			{
				// Call the individual screens
				BookSetMainScreenNavigation(
					libraryViewModel = libraryViewModel,
					bookSetScreenNavController = mainScreenNavController,
					navigateToTab = navigateToTab
				)
			} // End Box

		} // End Lambda for Scaffold

} // End BookSetMainScreen
