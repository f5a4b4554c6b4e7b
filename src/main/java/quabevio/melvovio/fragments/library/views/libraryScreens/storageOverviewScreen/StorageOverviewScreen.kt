/*
 * Renders a storage screen that asks the library view model to refresh its storage data once, then
 * shows either a loading spinner or a summary built from the view model's device and library
 * storage values. The summary stacks a device block and a library block. Each block has a title
 * row, a horizontal bar split into colored segments by percentage, and a legend of colored
 * swatches with names and sizes. A button below them navigates to the offload resources route.
 * Back presses from the system and from the top bar both pop the library navigation stack.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.storageOverviewScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.DeviceStorage
import quabevio.melvovio.fragments.library.models.LibraryStorage
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.IconPathHelper

@Composable
fun StorageOverviewScreen(
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController
) {
    // Keyed on Unit, so the refresh is launched once when the screen enters composition and is not
    // repeated on recomposition; the effect is cancelled if the screen leaves composition before
    // it finishes.
    LaunchedEffect(Unit) {
        libraryViewModel.refreshStorageOverviewData()
    }

    // Both values are nullable and are read through collectAsState, so the screen recomposes when
    // the view model emits a new value; a null value makes StorageOverview omit the matching
    // block.
    val deviceStorage = libraryViewModel.deviceStorage.collectAsState().value
    val libraryStorage = libraryViewModel.libraryStorage.collectAsState().value

    // Shared by the system back handler and the top bar's back arrow, so both leave the screen the
    // same way.
    val onBackPressed = {
        libraryNavController.popBackStack()
    }
    BackHandler {
        onBackPressed()
    }

    Scaffold(
        topBar = {
            BasicTopBarWithShadow(header = stringResource(id = R.string.storage), onBackPressed = {
                onBackPressed()
            })
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { scaffoldPadding ->
        Box(
            modifier = Modifier
                .padding(scaffoldPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // While this is true, the spinner replaces the whole overview, including the offload
            // button.
            if (libraryViewModel.storageOverviewLoading.value) {
                LoadingSpinner(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
            } else {
                // The trailing lambda is StorageOverview's button callback, so tapping the offload
                // button navigates within the library nav graph.
                StorageOverview(
                    deviceStorage = deviceStorage,
                    libraryStorage = libraryStorage
                ) {
                    libraryNavController.navigate(route = LibraryScreenRoutes.OffloadResourcesScreen.route)
                }
            }
        }

    }
}

/**
 * Lays out whichever storage blocks are non-null, then always adds the offload button, even when
 * both blocks are null.
 */
@Composable
private fun StorageOverview(
    deviceStorage: DeviceStorage?,
    libraryStorage: LibraryStorage?,
    onOffloadResourcesButtonClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp, top = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        deviceStorage?.let {
            DeviceStorage(it)
        }

        // The divider only separates the two blocks, so it is drawn only when both are present.
        if (deviceStorage != null && libraryStorage != null) {
            OTHorizontalDivider(modifier = Modifier.padding(vertical = 14.dp))
        }

        libraryStorage?.let {
            LibraryStorage(libraryStorage)
        }

        Spacer(Modifier.height(16.dp))

        val offloadResourcesButtonText = stringResource(R.string.offload_resources)
        OTButton(
            buttonText = offloadResourcesButtonText,
            onClick = onOffloadResourcesButtonClick,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(vertical = 10.dp)
        )
    }
}

/**
 * Shows the device block with three fixed segments in the order other, quabeVio, available. The
 * legend rows repeat that order and pass an empty size, so their right-hand text is blank.
 */
@Composable
private fun DeviceStorage(deviceStorage: DeviceStorage) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StorageTitle(
            leftTitle = stringResource(id = R.string.storage),
            rightTitle = deviceStorage.deviceStorageLabel
        )

        Spacer(modifier = Modifier.height(4.dp))

        // The list order sets the left-to-right order of segments in the bar.
        StorageBar(
            listOf(
                StorageBarData(
                    color = deviceStorage.other.color(QuabeVioTheme),
                    percent = deviceStorage.other.percent
                ),
                StorageBarData(
                    color = deviceStorage.quabeVio.color(QuabeVioTheme),
                    percent = deviceStorage.quabeVio.percent
                ),
                StorageBarData(
                    color = deviceStorage.available.color(QuabeVioTheme),
                    percent = deviceStorage.available.percent
                )
            )
        )
        Spacer(modifier = Modifier.height(6.dp))

        StorageItem(
            color = deviceStorage.other.color(QuabeVioTheme),
            name = deviceStorage.other.name,
            size = ""
        )
        Spacer(modifier = Modifier.height(2.dp))
        StorageItem(
            color = deviceStorage.quabeVio.color(QuabeVioTheme),
            name = deviceStorage.quabeVio.name,
            size = ""
        )
        Spacer(modifier = Modifier.height(2.dp))
        StorageItem(
            color = deviceStorage.available.color(QuabeVioTheme),
            name = deviceStorage.available.name,
            size = ""
        )
    }
}

/**
 * Unlike the device block, the segments and legend come from a list of any length, and each legend
 * row shows the item's size.
 */
@Composable
private fun LibraryStorage(libraryStorage: LibraryStorage) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StorageTitle(
            leftTitle = stringResource(id = R.string.app_name),
            rightTitle = libraryStorage.libraryTotalStorageFormatted
        )
        Spacer(modifier = Modifier.height(4.dp))

        // An empty item list draws no segments and no legend rows, leaving only the title and an
        // empty bar area.
        StorageBar(
            libraryStorage.libraryStorageItems.map { libraryStorageItem ->
                StorageBarData(
                    color = libraryStorageItem.color,
                    percent = libraryStorageItem.percent
                )
            }
        )
        Spacer(modifier = Modifier.height(6.dp))

        libraryStorage.libraryStorageItems.forEachIndexed { index, item ->
            StorageItem(
                color = item.color,
                name = item.name,
                size = item.size
            )
            // Spacers go only between rows, so three items give two 2dp spacers and no gap after
            // the last row.
            if (index != libraryStorage.libraryStorageItems.lastIndex) {
                Spacer(Modifier.height(2.dp))
            }
        }
    }
}

/**
 * SpaceBetween pushes the two titles to opposite edges, and each is cut to one line with an
 * ellipsis.
 */
@Composable
private fun StorageTitle(leftTitle: String, rightTitle: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        Text(
            text = leftTitle,
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Text(
            text = rightTitle,
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Draws the segments into a full-width, 18dp-high box, treating each percent as a share of the
 * width on a 0 to 100 scale.
 */
@Composable
private fun StorageBar(storageBarData: List<StorageBarData>) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(18.dp)
    ) {
        // Pixels per percentage point. For example, a 300px-wide bar gives 3f, so percents 20, 30
        // and 50 become widths 60, 90 and 150 starting at x 0, 60 and 150.
        val onePercent = with(LocalDensity.current) { maxWidth.toPx() } / 100f
        // Equals the fixed 18dp height in pixels, so each segment fills the bar vertically.
        val maxHeightInPx = with(LocalDensity.current) { maxHeight.toPx() }
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Segments are laid out left to right, each as wide as its share of the bar
            var xCoordinate = 0f
            storageBarData.forEach { data ->
                drawRect(
                    color = data.color,
                    topLeft = Offset(xCoordinate, 0f),
                    size = Size(data.percent * onePercent, maxHeightInPx)
                )

                // Advancing by the width just drawn keeps segments adjacent with no gaps; if the
                // percents total less than 100, the right end of the bar stays undrawn.
                xCoordinate += data.percent * onePercent
            }
        }
    }
}

/**
 * One legend row, with a colored swatch and a name on the left and a size text on the right.
 */
@Composable
private fun StorageItem(color: Color, name: String, size: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weighted children are measured after unweighted ones, so this row takes the width left
        // over after the size text. A long name is therefore ellipsized rather than squeezing out
        // the size.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // An empty 10dp Surface acts as the color swatch, centered vertically against the
            // name.
            Surface(
                color = color,
                modifier = Modifier
                    .size(10.dp)
                    .align(Alignment.CenterVertically)
            ) {}
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = name,
                modifier = Modifier.align(Alignment.CenterVertically),
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // Has no weight, so it keeps its measured width. The 2dp absolute left padding separates
        // it from the name regardless of layout direction.
        Text(
            text = size,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .absolutePadding(left = 2.dp),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
