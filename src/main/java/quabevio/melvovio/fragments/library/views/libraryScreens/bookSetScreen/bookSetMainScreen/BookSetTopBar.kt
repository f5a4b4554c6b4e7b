/*
 * Composables for the book set screen's header: a slot for the top bar, a menu bar handed off to
 * the split library's bar, a tab row of routes, and a centered volume count line with an optional
 * download action. Apart from the fitted tab font size, all state comes in as parameters: the
 * current tab, the counts and the download flags. Taps go back out through callbacks, so the
 * caller must recompose with new values for anything to change. The tab row and the count line
 * both branch on each route's tabIndex rather than comparing route objects.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.contentColorFor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.fragments.library.views.common.LibraryBadge
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.views.librarySplitScreens.SplitLibraryBookSetManagementTopBar
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/**
 * The book set screen's top bar area: a plain slot, like LibraryTopBar on the main screen.
 */
@Composable
fun BookSetTopBar(
    content: @Composable () -> Unit
) {
    // Nothing wraps the content, so its layout and padding come entirely from the caller.
    content.invoke()
}

/**
 * Back arrow, the book set's title and the search icon; the same bar the split library shows for
 * a book set, with search always offered.
 */
@Composable
fun BookSetTopBarMenu(
    bookSetTitle: String,
    onBackPressed: () -> Unit,
    onSearchPressed: () -> Unit
) {
    SplitLibraryBookSetManagementTopBar(
        bookSetTitle = bookSetTitle,
        onBackPressed = onBackPressed,
        showSearchIcon = true,
        onSearchPressed = onSearchPressed
    )
}

/**
 * One tab per route, all labels at the size that fits the longest one; the Upgrades label carries
 * the upsell count and a badge while upsells there are unseen.
 */
@Composable
fun BookSetTopBarTabs(
    tabs: Collection<BookSetMainScreenRoutes>,
    currentTab: BookSetMainScreenRoutes,
    upsellsAvailable: Int,
    badgeUpgradesTab: Boolean,
    onTabClicked: (BookSetMainScreenRoutes) -> Unit
) {
    // Every label is resolved before the row draws, so the longest one is known up front; on equal
    // lengths the earlier tab's label is kept.
    var longestTabString = ""
    val tabToName = mutableMapOf<Int, String>()
    tabs.forEach {
        val tabString = if (it.tabIndex == BookSetMainScreenRoutes.UpgradesScreen.tabIndex) {
            // The Upgrades label is a format string filled with the upsell count as text, so its
            // length, and with it possibly the longest label, changes with the count.
            stringResource(it.screenName, upsellsAvailable.toString())
        } else {
            stringResource(it.screenName)
        }
        if (tabString.length > longestTabString.length) {
            longestTabString = tabString
        }
        // Keyed by tabIndex, not by position, so two routes sharing a tabIndex would leave only
        // the last one's label.
        tabToName[it.tabIndex] = tabString
    }

    // Both the selected index and the indicator position come from currentTab.tabIndex, so it has
    // to lie between 0 and the number of tabs minus one, or the tabPositions lookup throws.
    TabRow(
        selectedTabIndex = currentTab.tabIndex,
        backgroundColor = Color.Transparent,
        contentColor = contentColorFor(QuabeVioTheme.colors.otLibraryBackground),
        indicator = { tabPositions ->
            TabRowDefaults.Indicator(
                Modifier.tabIndicatorOffset(tabPositions[currentTab.tabIndex]),
                2.dp,
                QuabeVioTheme.colors.otBlackOrWhiteB3
            )
        }
    ) {
        // A tab counts as selected when its position in tabs equals currentTab.tabIndex, so tabs
        // must be ordered by tabIndex for the highlighted label and the indicator to match.
        tabs.forEachIndexed { index, screen ->
            Tab(
                selected = currentTab.tabIndex == index,
                onClick = { onTabClicked(screen) },
                modifier = Modifier.padding(0.dp),
                text = {
                    var maxTextSize by remember { mutableStateOf(13.sp) }
                    Box(contentAlignment = Alignment.TopStart) {
                        // Invisible longest tab name; its fitted size is shared by all tab labels
                        AutoSizeFontSizeToFitWidth(
                            text = longestTabString.uppercase(),
                            fontSize = 13.sp,
                            color = MelvoVioCustomColors.OT_TRANSPARENT,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro,
                            modifier = Modifier.fillMaxWidth(),
                            fontWeight = FontWeight.W600,
                            letterSpacing = 0.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Clip,
                            captureResizedFontSize = { newSize -> maxTextSize = newSize }
                        )
                        // Drawn at the size the invisible text reported, starting from 13.sp until
                        // the callback fires, and centered over that invisible text.
                        Text(
                            text = tabToName[screen.tabIndex]?.uppercase() ?: stringResource(screen.screenName),
                            modifier = Modifier.align(Alignment.Center),
                            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro,
                            fontSize = maxTextSize,
                            fontWeight = FontWeight.W600,
                            letterSpacing = 0.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Clip
                        )
                        // The badge needs both the Upgrades tab and badgeUpgradesTab; a nonzero
                        // upsell count alone does not show it.
                        if (screen.tabIndex == BookSetMainScreenRoutes.UpgradesScreen.tabIndex && badgeUpgradesTab) {
                            // Pinned to the label's top-right corner and pushed 7dp outward in
                            // each direction; tapping it does the same as tapping the tab.
                            LibraryBadge(
                                onBadgeClicked = { onTabClicked(screen) },
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .size(15.dp)
                                    .offset(x = 7.dp, y = (-7).dp)
                            )
                        }
                    }
                }
            )
        }
    }
}

/**
 * The volume count line of the current tab; on the Cloud tab, while owned volumes are still not
 * on the device, it is followed by the download-all (or cancel-all) action.
 */
@Composable
fun BookSetVolumeCountDescriptionAndDownloadButton(
    currentDisplayTab: BookSetMainScreenRoutes,
    downloadedVolumesCount: Int,
    ownedVolumesCount: Int,
    totalVolumesCount: Int,
    isCurrentlyDownloading: Boolean,
    isFullyDownloaded: Boolean,
    onDownloadButtonClicked: () -> Unit,
    onCancelDownloadClicked: () -> Unit
) {
    // Chosen by tabIndex. For example, on Cloud with 4 downloaded of 10 owned, both numbers fill
    // the first string, while Upgrades compares owned with total instead.
    val volumeCountText = when (currentDisplayTab.tabIndex) {
        BookSetMainScreenRoutes.CloudScreen.tabIndex -> stringResource(
            R.string.library_number_of_volumes_downloaded_from_cloud,
            downloadedVolumesCount,
            ownedVolumesCount
        )
        BookSetMainScreenRoutes.DeviceScreen.tabIndex -> stringResource(
            R.string.library_number_of_volumes_downloaded,
            downloadedVolumesCount
        )
        BookSetMainScreenRoutes.UpgradesScreen.tabIndex -> stringResource(
            R.string.library_number_of_volumes_owned,
            ownedVolumesCount,
            totalVolumesCount
        )
        else -> stringResource(R.string.library_number_of_volumes, downloadedVolumesCount)
    }

    // Centered across the full width with 16dp side padding; the count stays on one line and ends
    // in an ellipsis when too long.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = volumeCountText,
            color = QuabeVioTheme.colors.otBlackOrWhiteCC,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The action shows only on the Cloud tab and only while isFullyDownloaded is false; on
        // other tabs the row holds just the count.
        if (!isFullyDownloaded && currentDisplayTab.tabIndex == BookSetMainScreenRoutes.CloudScreen.tabIndex) {
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = if (isCurrentlyDownloading) {
                    // While a download runs, the same text slot reads cancel-all, and the click
                    // handler below switches to the cancel callback with it.
                    stringResource(R.string.cancel_all)
                } else {
                    // Offers the volumes still missing, owned minus downloaded; 10 owned and 4
                    // downloaded give 6. The difference is not clamped at zero.
                    stringResource(R.string.library_volumes_available_to_download, ownedVolumesCount - downloadedVolumesCount)
                },
                modifier = Modifier
                    .align(Alignment.Top)
                    .clickable(onClick = if (isCurrentlyDownloading) onCancelDownloadClicked else onDownloadButtonClicked),
                color = QuabeVioTheme.colors.otTransparentButtonText,
                fontSize = 14.sp,
                fontWeight = FontWeight(400),
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                letterSpacing = 0.sp
            )
        }
    }
}
