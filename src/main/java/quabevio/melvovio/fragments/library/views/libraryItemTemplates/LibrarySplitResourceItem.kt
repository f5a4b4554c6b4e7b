/*
 * Draws one tappable library row for a single resource: a list-size cover image, a three-line text
 * block, and a trailing chevron. The first line is the resource title, and the second comes from
 * the caller's description callback. The third line is a status: "currently reading" if the
 * resource is open, otherwise "subscription expired" if its expiration state counts as expired,
 * otherwise nothing. A tap anywhere on the row calls the click callback.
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
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun LibrarySplitResourceItem(resource: Resource2,
                             onLibraryItemClicked: () -> Unit,
                             getLibraryItemDescription: () -> String) {
    // The click modifier is on the full-width row, so the image, text and icon all share one tap
    // target.
    Row(modifier = Modifier
        .fillMaxWidth()
        .absolutePadding(left = 16.dp, right = 30.dp)
        .background(Color.Transparent)
        .clickable(onClick = onLibraryItemClicked),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        LibraryImage(
            libraryItem = resource,
            type = LibraryImageEnum.LIST_ITEM,
            semiTransparent = false,
            showShadow = false
        )

        Spacer(modifier = Modifier.width(16.dp))

        // The open check runs first, so an open resource that is also expired shows "currently
        // reading" rather than the expired label. If neither holds, the value is null and no third
        // line is passed on.
        val otherDescriptionString = if (resource.isOpen) {
            stringResource(R.string.library_currently_reading)
        } else if (ExpirationStateEnum2.isExpired(resource.expirationState)) {
            stringResource(R.string.subscription_expired)
        } else {
            null
        }

        // The weight of 1 gives the text block the leftover width, keeping the chevron at the
        // row's end. The description callback is called on each composition.
        ItemDescription(
            firstLine = resource.title,
            secondLine = getLibraryItemDescription(),
            thirdLine = otherDescriptionString,
            modifier = Modifier.weight(1f))

        // A decorative chevron placed right after the text, tinted from the theme and hidden from
        // accessibility services.
        Icon(
            painter = painterResource(QuabeVioTheme.icons.otChevronRight),
            contentDescription = null, // Decorative
            modifier = Modifier.align(Alignment.CenterVertically),
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
    }
}
