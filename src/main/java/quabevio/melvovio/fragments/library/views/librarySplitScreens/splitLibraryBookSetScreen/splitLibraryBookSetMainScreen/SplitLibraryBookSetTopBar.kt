/*
 * Draws the header of a split-screen book set view: a row of tabs, then a line with a volume count
 * and, where it applies, a control to download or cancel. SplitLibraryBookSetTopBarTabs works out
 * every tab label up front and remembers the longest one. Each tab then draws that longest label
 * invisibly to learn the font size that fits, and draws its own label at that size, so all tabs
 * share one text size. SplitLibraryBookSetVolumeCountDescriptionAndDownloadButton picks a count
 * message for the current tab and, on the cloud tab, shows DownloadAllVolumesButton. That button's
 * label and click handler both switch on bookSetDownloading.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen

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
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.TabRow
import androidx.compose.material.Tab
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
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.navigation.SplitLibraryBookSetMainScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/**
 * One clickable text acts as both start and cancel. Recomposition swaps its label and handler
 * whenever bookSetDownloading changes.
 */
@Composable
private fun DownloadAllVolumesButton(
    volumesToDownload: Int,
    bookSetDownloading: Boolean,
    onDownloadAllVolumes: () -> Unit,
    onCancelDownloadAllVolumes: () -> Unit,
    modifier: Modifier = Modifier
) {
    val downloadAllVolumesText = if (bookSetDownloading) {
        stringResource(R.string.cancel_all)
    } else {
        // volumesToDownload fills the format argument. The caller passes cloud minus downloaded,
        // so 10 cloud volumes with 4 downloaded shows 6.
        stringResource(R.string.library_volumes_available_to_download, volumesToDownload)
    }

    val action = if(bookSetDownloading) {
        onCancelDownloadAllVolumes
    } else onDownloadAllVolumes

    Text(
        text = downloadAllVolumesText,
        modifier = modifier
            .clickable(onClick = action),
        color = QuabeVioTheme.colors.otTransparentButtonText,
        fontSize = 14.sp,
        fontWeight = FontWeight(400),
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        letterSpacing = 0.sp
    )
}

/**
 * Selection and the indicator assume each route's tabIndex equals its position in tabs, because
 * forEachIndexed compares the loop index with currentTab.tabIndex.
 * tabPositions[currentTab.tabIndex] throws if that index is outside the tab count.
 */
@Composable
fun SplitLibraryBookSetTopBarTabs(
    tabs: Collection<SplitLibraryBookSetMainScreenRoutes>,
    currentTab: SplitLibraryBookSetMainScreenRoutes,
    upsellsAvailable: Int,
    badgeUpgradesTab: Boolean,
    onTabClicked: (SplitLibraryBookSetMainScreenRoutes) -> Unit
) {

    // Labels are compared by character count, not by rendered width.
    var longestTabString = ""
    val tabToName = mutableMapOf<Int, String>()
    tabs.forEach {
        val tabString = if(it.tabIndex == SplitLibraryBookSetMainScreenRoutes.UpgradesScreen.tabIndex) {
            // Only the upgrades tab takes an argument, the upsell count as a string, so 3 upsells
            // fills the label's placeholder with "3".
            stringResource(it.screenName, upsellsAvailable.toString())
        } else {
            stringResource(it.screenName)
        }

        // The comparison is strict, so on a tie the earlier tab keeps the longest slot.
        if (tabString.length > longestTabString.length) {
            longestTabString = tabString
        }
        // Labels are keyed by tabIndex, so two routes with the same tabIndex leave only the later
        // label.
        tabToName[it.tabIndex] = tabString
    }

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
        tabs.forEachIndexed { index, screen ->
            Tab(
                selected = currentTab.tabIndex == index,
                onClick = { onTabClicked(screen) },
                modifier = Modifier.padding(0.dp),
                text = {
                    var maxTextSize by remember {
                        // The size starts at 13.sp and is replaced through captureResizedFontSize.
                        // Each tab remembers its own copy, but they all measure the same longest
                        // string, so they end up with the same size.
                        mutableStateOf(13.sp)
                    }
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
                            captureResizedFontSize = { newSize ->
                                maxTextSize = newSize
                            }
                        )

                        // If the map has no entry for this tabIndex, the raw resource is used
                        // without uppercasing and without the upsell argument.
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

                        // The badge appears only on the upgrades tab, and only when
                        // badgeUpgradesTab is set. The check uses BookSetMainScreenRoutes'
                        // tabIndex. The 7dp offsets push the badge past the label's top-right
                        // corner, and clicking it does the same as clicking the tab.
                        if(screen.tabIndex == BookSetMainScreenRoutes.UpgradesScreen.tabIndex && badgeUpgradesTab) {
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
 * Shows a one-line count message chosen by tab. The button next to it only appears on the cloud
 * tab while the set is not fully downloaded.
 */
@Composable
fun SplitLibraryBookSetVolumeCountDescriptionAndDownloadButton(
    currentTab: SplitLibraryBookSetMainScreenRoutes,
    downloadedVolumes: Int,
    totalCloudVolumes: Int,
    totalVolumesOwnedPlusNotOwned: Int,
    bookSetDownloading: Boolean,
    isFullyDownloaded: Boolean,
    onDownloadAllVolumes: () -> Unit,
    onCancelDownloadAllVolumes: () -> Unit
) {
    // The current tabIndex is matched against BookSetMainScreenRoutes' tab indices. Any index that
    // matches none of them falls through to the plain downloaded-volume message.
    val volumeCountText = when (currentTab.tabIndex) {
        BookSetMainScreenRoutes.CloudScreen.tabIndex -> stringResource(
            R.string.library_number_of_volumes_downloaded_from_cloud,
            downloadedVolumes,
            totalCloudVolumes
        )
        // The device tab reports only the downloaded count, with no total.
        BookSetMainScreenRoutes.DeviceScreen.tabIndex -> stringResource(
            R.string.library_number_of_volumes_downloaded,
            downloadedVolumes
        )
        // The upgrades tab shows the cloud volume count against owned plus not-owned. For example,
        // 8 cloud volumes out of 12 in total fills the string with 8 and 12.
        BookSetMainScreenRoutes.UpgradesScreen.tabIndex -> stringResource(
            R.string.library_number_of_volumes_owned,
            totalCloudVolumes,
            totalVolumesOwnedPlusNotOwned
        )
        else -> {
            // downloadedVolumes serves as the count for any other tab.
            stringResource(R.string.library_number_of_volumes, downloadedVolumes)
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 16.dp,
                vertical = 0.dp
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The count is limited to one line and ends in an ellipsis, so a long message cannot push
        // the button onto a new line.
        Text(
            text = volumeCountText,
            color = QuabeVioTheme.colors.otBlackOrWhiteCC,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // A fully downloaded set shows no button on any tab. Otherwise only the cloud tab, checked
        // against SplitLibraryBookSetMainScreenRoutes' index, gets one.
        if (!isFullyDownloaded) {
            if (currentTab.tabIndex == SplitLibraryBookSetMainScreenRoutes.CloudScreen.tabIndex) {
                Spacer(modifier = Modifier.width(10.dp))

                // The remaining count is totalCloudVolumes minus downloadedVolumes, passed
                // straight through without a lower bound.
                DownloadAllVolumesButton(
                    totalCloudVolumes - downloadedVolumes,
                    bookSetDownloading,
                    onDownloadAllVolumes,
                    onCancelDownloadAllVolumes,
                    modifier = Modifier.align(Alignment.Top)
                )
            }
        }
    }
}
