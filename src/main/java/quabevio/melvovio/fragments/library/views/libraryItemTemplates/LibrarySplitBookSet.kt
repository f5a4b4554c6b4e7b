/*
 * Draws one tappable library row for a book set: a list-size cover image, then a text block, then
 * a trailing chevron. The text block's first line is the set title with its downloaded-volume
 * count in parentheses. Its second line comes from the caller's description callback. Its third
 * line says "currently reading" only while the set is open. A tap anywhere on the row calls the
 * drill-in callback.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun LibrarySplitBookSet(
    bookSet: BookSet,
    onDrillIntoBookSetClicked: () -> Unit,
    getLibraryItemDescription: () -> String
) {
    // The click modifier sits on the whole row, so tapping the image, text or chevron all trigger
    // the same drill-in callback. The padding is asymmetric: 16dp on the left and 30dp on the
    // right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .absolutePadding(left = 16.dp, right = 30.dp)
            .background(Color.Transparent)
            .clickable(onClick = onDrillIntoBookSetClicked),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Shows the cover at list-item size, fully opaque and without a shadow.
        LibraryImage(
            libraryItem = bookSet,
            type = LibraryImageEnum.LIST_ITEM,
            semiTransparent = false,
            showShadow = false
        )

        Spacer(modifier = Modifier.width(16.dp))

        // This is null when the set is not open, so ItemDescription is given no third line in that
        // case.
        val currentlyReadingDescription =
            if (bookSet.isOpen) stringResource(R.string.library_currently_reading) else null
        val volumeCountFormatString =
            stringResource(R.string.library_number_of_volumes_abbreviated)
        // The downloaded count is read from its value holder and turned into text before it fills
        // the format string. For example, with a format holding one %s and 3 volumes, the
        // placeholder becomes "3".
        val formattedVolumeCount = volumeCountFormatString.format(bookSet.totalVolumesDownloaded.value.toString())
        val formattedBookSetTitle = "${bookSet.title} (${formattedVolumeCount})"

        // The weight of 1 makes the text take all width left over after the image, spacers and
        // icon, which pushes the chevron to the far right. The description callback is invoked on
        // each composition of this row.
        ItemDescription(
            formattedBookSetTitle,
            getLibraryItemDescription(),
            currentlyReadingDescription,
            modifier = Modifier.weight(1f))

        Spacer(modifier = Modifier.width(15.dp))

        // A decorative chevron with no content description, so accessibility services skip it.
        Icon(
            painter = painterResource(QuabeVioTheme.icons.otChevronRight),
            contentDescription = null, // Decorative
            modifier = Modifier.align(Alignment.CenterVertically),
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
    }
}
