/*
 * Composable grid cell that draws a "create" action button with an add icon in the theme's accent
 * color, sized by the given cell width and highlighter icon size. Tapping it opens the highlighter
 * creation or editor screen through OpenHighlighterCreatorAction.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

private class CreateHighlighterItem(
    private val cellWidth: Dp,
    private val highlighterIconSize: Dp,
    private val annotationNavController: NavHostController
) {
    @Composable
    fun invoke(itemScope: LazyGridItemScope) {
        CustomActionHighlightButton(
            text = stringResource(id = R.string.create),
            icon = Icons.Filled.Add,
            iconColor = QuabeVioTheme.colors.otAccentColor,
            cellWidth = cellWidth,
            highlighterSize = highlighterIconSize,
            onClick = OpenHighlighterCreatorAction(annotationNavController)
        )
    }
}
