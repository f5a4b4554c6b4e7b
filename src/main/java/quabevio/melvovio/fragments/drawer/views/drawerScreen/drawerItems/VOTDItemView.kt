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
    // The image is treated as valid only when imageUrl is non-null; an empty string still counts
    // as valid.
    BasicDrawerItemExpanded(
        drawableIcon = QuabeVioTheme.icons.otVOTDIcon,
        drawableIconDescription = stringResource(R.string.verse_of_the_day),
        drawableIconToExpand = {},
        onDrawerClicked = onDrawerClicked,
        hasValidImageUrl = votdResult.imageUrl != null,
        dailyImageUrl = votdResult.imageUrl,
        dailyVersePath = votdResult.verses,
        votdText = votdResult.text,
        onExpandedContentClicked = onExpandedContentClicked
    )
}
