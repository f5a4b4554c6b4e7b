/*
 * Renders one study bible as a clickable row in the library list, with a cover image, a three-line
 * description and a trailing chevron. The title is the first line. The caller's lambda supplies
 * the second line. The third line is a status string chosen here.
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
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * getLibraryItemDescription is invoked during composition, so it runs again on every recomposition
 * and may return null.
 */
@Composable
fun LibrarySplitStudyBible(
    studyBible: StudyBible,
    onLibraryItemClicked: () -> Unit,
    getLibraryItemDescription: () -> String?,
) {
    // absolutePadding keeps left and right fixed even in right-to-left layouts. Because clickable
    // comes after the padding, taps in the 16 dp and 30 dp margins do not trigger
    // onLibraryItemClicked.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .absolutePadding(left = 16.dp, right = 30.dp)
            .background(Color.Transparent)
            .clickable(onClick = onLibraryItemClicked),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Library Image
        LibraryImage(
            libraryItem = studyBible,
            type = LibraryImageEnum.LIST_ITEM
        )

        Spacer(modifier = Modifier.width(16.dp))

        // Description
        val description: String? = when {
            // Open state is checked first, so an item that is both open and expired shows the
            // reading label rather than the expired one.
            studyBible.isOpen -> stringResource(R.string.library_currently_reading)
            // When the item is neither open nor expired, the result is null and no status text is
            // passed.
            ExpirationStateEnum2.isExpired(studyBible.expirationState) -> stringResource(R.string.subscription_expired)
            else -> null
        }
        // weight(1f) lets the description fill the width left over after the image, spacer and
        // chevron, which keeps the chevron pinned to the row's right end.
        ItemDescription(
            firstLine = studyBible.title,
            secondLine = getLibraryItemDescription(),
            thirdLine = description,
            modifier = Modifier.weight(1f),
        )

        // Chevron
        Icon(
            painter = painterResource(QuabeVioTheme.icons.otChevronRight),
            modifier = Modifier.align(Alignment.CenterVertically),
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3,
            contentDescription = null
        )
    }
}
