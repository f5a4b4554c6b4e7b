/*
 * Draws the "add volume" placeholder slot shown among subscription volumes in the library, in one
 * of three layouts: list, phone grid or tablet grid. The public entry point picks the layout, and
 * each layout helper sizes a tinted box with a centered add icon from a LibraryImageEnum. The
 * helpers also attach onClick. No state is kept, so each recomposition depends only on the
 * arguments.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
private fun AddVolumeIconGrid(libraryImageEnum: LibraryImageEnum, modifier: Modifier = Modifier) {
    // The max width equals the box width, so the caption under the box can never make the grid
    // cell wider than the image.
    Column(
        modifier = Modifier.widthIn(max = libraryImageEnum.width.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The caller's modifier, which carries the click handler, goes on this box and not on the
        // Column, so only the image area responds to taps and the caption does not.
        Box(
            modifier = modifier
                .size(width = libraryImageEnum.width.dp, height = libraryImageEnum.height.dp)
                .background(QuabeVioTheme.colors.otDrawerDivider),
            contentAlignment = Alignment.TopStart
        ) {

            // The icon is decorative, so it has no content description; the nearby text names the
            // action.
            Icon(
                imageVector = Icons.Default.AddCircle,
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .align(Alignment.Center),
                tint = QuabeVioTheme.colors.otAccentColor
            )
        }
        GridSubText(stringResource(R.string.subscription_add_volume), false)
    }
}

@Composable
private fun AddVolumeIconList(libraryImageEnum: LibraryImageEnum, modifier: Modifier = Modifier) {
    // The list variant has no caption of its own, since the row's ItemDescription shows the text
    // beside it. Its icon is 24dp here against 48dp in the grid.
    Box(
        modifier = modifier
            .size(width = libraryImageEnum.width.dp, height = libraryImageEnum.height.dp)
            .background(QuabeVioTheme.colors.otDrawerDivider),
        contentAlignment = Alignment.TopStart
    ) {

        Icon(
            imageVector = Icons.Default.AddCircle,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .align(Alignment.Center),
            tint = QuabeVioTheme.colors.otAccentColor
        )
    }
}

@Composable
fun LibrarySubscriptionVolumeEmptySlot(
    libraryViewModeEnum: LibraryViewModeEnum,
    isGrid: Boolean,
    onClick: () -> Unit
) {

    // List mode wins over the view mode. For example, isGrid=false with FULLSCREEN still gives the
    // list row, isGrid=true with FULLSCREEN gives tablet sizing, and any other grid mode gives
    // phone sizing.
    if (!isGrid) {
        LibraryListSubscriptionEmptySlot(onClick)
    } else  if (libraryViewModeEnum == LibraryViewModeEnum.FULLSCREEN) {
        LibraryTabletGridSubscriptionEmptySlot(onClick)
    } else {
        LibraryPhoneGridSubscriptionEmptySlot(onClick)
    }
}

@Composable
private fun LibraryListSubscriptionEmptySlot(onClick: () -> Unit) {
    // Padding comes before clickable, so the 8dp vertical padding lies outside the tap area.
    Row(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AddVolumeIconList(LibraryImageEnum.LIST_ITEM)
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text whatever width is left after the icon and the 16dp spacer.
        ItemDescription(
            stringResource(R.string.subscription_add_volume),
            null,
            null,
            Modifier.weight(1f)
        )
    }
}

@Composable
private fun LibraryPhoneGridSubscriptionEmptySlot(onClick: () -> Unit) {
    // The click is passed down as a modifier, so it lands on the image box alone.
    AddVolumeIconGrid(LibraryImageEnum.PHONE_GRID_ITEM, Modifier.clickable(onClick = onClick))
}

@Composable
private fun LibraryTabletGridSubscriptionEmptySlot(onClick: () -> Unit) {
    // This is the same as the phone slot except for the larger tablet image size.
    AddVolumeIconGrid(LibraryImageEnum.TABLET_GRID_ITEM, Modifier.clickable(onClick = onClick))
}
