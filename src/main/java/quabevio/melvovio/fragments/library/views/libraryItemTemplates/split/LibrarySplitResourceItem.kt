/*
 * Draws one library resource as a tappable row with the same layout as the book-set row: an image,
 * a weighted three-line description and a trailing chevron. A tap calls onLibraryItemClicked. The
 * title is shown unchanged on the first line and the caller's lambda supplies the second. The
 * third line is a status chosen by priority: reading first, then expired, otherwise nothing.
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
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun LibrarySplitResourceItem(
    resource: Resource2,
    onLibraryItemClicked: () -> Unit,
    getLibraryItemDescription: () -> String?,
) {

    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .absolutePadding(left = 16.dp, right = 30.dp)
            .background(Color.Transparent)
            .clickable { onLibraryItemClicked() }
    ) {
        LibraryImage(
            resource,
            LibraryImageEnum.LIST_ITEM
        )

        Spacer(Modifier.width(16.dp))

        // The order of the branches matters: an open resource shows "currently reading" even when
        // its expiration state counts as expired, and only resources that are neither open nor
        // expired get null.
        val statusString = when {
            resource.isOpen ->
                stringResource(R.string.library_currently_reading)
            ExpirationStateEnum2.isExpired(resource.expirationState) ->
                stringResource(R.string.subscription_expired)
            else -> null
        }

        ItemDescription(
            firstLine = resource.title,
            secondLine = getLibraryItemDescription(),
            thirdLine = statusString,
            modifier = Modifier.weight(1f)
        )


        // This row has no spacer before the chevron, so it sits directly against the weighted
        // description.
        Icon(
            painter = painterResource(id = QuabeVioTheme.icons.otChevronRight),
            contentDescription = null,
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3,
            modifier = Modifier.align(Alignment.CenterVertically)
        )
    }
}
