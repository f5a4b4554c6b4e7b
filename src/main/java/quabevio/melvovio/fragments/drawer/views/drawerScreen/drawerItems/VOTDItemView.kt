package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.fragments.drawer.views.common.BasicDrawerItemExpanded
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Drawer row for the verse of the day, built on BasicDrawerItemExpanded from the given result.
 */
@Composable
fun VOTDItem(
    votdResult: VerseOfTheDayResult,
    onDrawerClicked: () -> Unit,
    onExpandedContentClicked: () -> Unit,
) {
    // The image is shown only when imageUrl is non-null; an empty string still counts as an
    // image. The content block shows whenever there is an image or text.
    BasicDrawerItemExpanded(
        drawerIcon = QuabeVioTheme.icons.otVOTDIcon,
        drawerTitleText = stringResource(R.string.verse_of_the_day),
        drawerActionIcon = {},
        onDrawerClicked = onDrawerClicked,
        expanded = votdResult.imageUrl != null || votdResult.text != null,
        contentImageUrl = votdResult.imageUrl,
        contentTextTitle = votdResult.verses,
        contentTextSubtitle = votdResult.text,
        onExpandedContentClicked = onExpandedContentClicked
    )
}
