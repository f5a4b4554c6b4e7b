/*
 * Draws one book set as a full-width, tappable row in a split library list: the cover image, a
 * three-line description that takes the leftover width, and a chevron at the far right. A tap
 * anywhere inside the padding calls onDrillIntoBookSetClicked. The first line joins the title with
 * a localized volume-count label, the second comes from the caller's lambda, and the third is set
 * only while the set is open.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.split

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
    getLibraryItemDescription: () -> String?,
) {

    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .absolutePadding(left = 16.dp, right = 30.dp)
            .background(Color.Transparent)
            .clickable { onDrillIntoBookSetClicked() }
    ) {
        LibraryImage(
            bookSet,
            LibraryImageEnum.LIST_ITEM
        )

        Spacer(modifier = Modifier.width(16.dp))

        // Closed sets pass null, so the third line carries no status text.
        val currentlyReadingString: String? =
            if (bookSet.isOpen)
                stringResource(R.string.library_currently_reading)
            else
                null

        // The downloaded-volume count is turned into an Int and then into text before it goes into
        // the localized format, so a count of 3 is passed as "3".
        val bookSetTitle = String.format(
            stringResource(R.string.library_number_of_volumes_abbreviated),
            bookSet.totalVolumesDownloaded.value.toInt().toString()
        )

        // weight(1f) gives the description all the width left over after the image, the spacers
        // and the chevron, which keeps the chevron pinned to the right edge.
        ItemDescription(
            firstLine = "${bookSet.title} (${bookSetTitle})",
            secondLine = getLibraryItemDescription(),
            thirdLine = currentlyReadingString,
            modifier = Modifier.weight(1f)
        )

        Spacer(modifier = Modifier.width(15.dp))


        // A null contentDescription marks the chevron as decorative, and it is centered vertically
        // while the rest of the row stays top-aligned.
        Icon(
            painter = painterResource(id = QuabeVioTheme.icons.otChevronRight),
            contentDescription = null,
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3,
            modifier = Modifier.align(Alignment.CenterVertically)
        )
    }
}
