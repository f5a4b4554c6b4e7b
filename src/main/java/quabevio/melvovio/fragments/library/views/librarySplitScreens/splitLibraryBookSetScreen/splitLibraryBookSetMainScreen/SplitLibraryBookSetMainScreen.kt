/*
 * Builds the split-screen main view for one book set: a Scaffold whose top bar holds the tab row
 * and a volume count with a download control, and whose body hosts the tab navigation. On first
 * composition it asks the view model to load the set's display data, then reads the current book
 * set and tab as state so the screen recomposes when either changes. Tab switches, downloads and
 * cancels all go back to the view model, which owns that state.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen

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

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.common.TopBarShadow
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.BookSetTopBar
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.navigation.SplitLibraryBookSetMainScreenNavigation
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.navigation.SplitLibraryBookSetMainScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SplitLibraryBookSetMainScreen(
    splitViewModel: LibrarySplitViewModel,
    bookSetId: Long,
) {
    // Keyed on Unit, so this runs once while the screen stays in composition; a new bookSetId
    // passed to the same instance does not rerun it.
    LaunchedEffect(Unit) {
        splitViewModel.initializeBookSetScreenDisplayData(bookSetId)
    }

    val currentBookSet = splitViewModel.currentDisplayBookSet.collectAsState().value
    val currentTab = splitViewModel.currentBookSetTab.collectAsState().value

    // One handler, shared by the tab row and the navigation host, so both switch tabs the same way
    // and always pair the tab with this bookSetId.
    val navigateToTab = fun(tab: SplitLibraryBookSetMainScreenRoutes) {
        splitViewModel.onBookSetScreenTabSwitched(bookSetId, tab)
    }

    Scaffold(
        topBar = {
            BookSetTopBar {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(
                        modifier = Modifier
                            .padding(vertical = 10.dp, horizontal = 0.dp)
                    )
                    // Until loading has produced both a book set and a tab, the top bar shows only
                    // the spacer above.
                    if (currentTab != null && currentBookSet != null) {
                        // The tab list without the upgrades tab is used only when the network is
                        // connected and there are no valid upsells. Being offline or having any
                        // upsell keeps it, so offline with 0 upsells still shows it.
                        SplitLibraryBookSetTopBarTabs(
                            if (QuabeVioApplication.getInstance()
                                    .networkConnected() && currentBookSet.validUpsells.collectAsState().value.isEmpty()
                            ) SplitLibraryBookSetMainScreenRoutes.getTabScreensWithoutUpgradesTab()
                            else SplitLibraryBookSetMainScreenRoutes.getTabScreensWithUpgradesTab(),
                            currentTab,
                            currentBookSet.validUpsells.collectAsState().value.size,
                            false,
                            navigateToTab
                        )
                        TopBarShadow()
                        Spacer(
                            modifier = Modifier
                                .padding(vertical = 6.dp, horizontal = 0.dp)
                        )
                        // Arguments are downloaded count, owned count, owned plus upsells as the
                        // total (8 owned and 2 upsells give 10), and an all-downloaded flag that
                        // is true when downloaded equals owned, as with 8 of 8.
                        SplitLibraryBookSetVolumeCountDescriptionAndDownloadButton(
                            currentTab,
                            currentBookSet.totalVolumesDownloaded.value.toInt(),
                            currentBookSet.totalVolumesOwnedCount.value.toInt(),
                            currentBookSet.totalVolumesOwnedCount.value.toInt() + currentBookSet.validUpsells.collectAsState().value.size,
                            currentBookSet.currentlyDownloading,
                            currentBookSet.totalVolumesDownloaded.value.toInt()
                                    ==
                                    currentBookSet.totalVolumesOwnedCount.value.toInt(),
                            { splitViewModel.onDownloadLibraryItem(currentBookSet) },
                            { splitViewModel.onCancelDownloadLibraryItem(currentBookSet) }
                        )
                        Spacer(
                            modifier = Modifier
                                .padding(vertical = 5.dp, horizontal = 0.dp)
                        )
                    }
                }
            }
        },
        containerColor = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor,
        content = { scaffoldPadding ->
            Box(
                modifier =
                Modifier.padding(scaffoldPadding)
            ) {
                // Gets the tab even while it is still null, since the body is not wrapped by the
                // null check in the top bar.
                SplitLibraryBookSetMainScreenNavigation(
                    splitViewModel,
                    currentTab,
                    navigateToTab
                )
            }
        }
    )

}
