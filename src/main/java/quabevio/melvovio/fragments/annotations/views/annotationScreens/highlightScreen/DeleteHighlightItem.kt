/*
 * Composable grid cell that draws a delete action button with a trash icon in the theme's
 * destructive color, sized by the given cell width and icon size. Tapping it deletes the previous
 * highlight through the state model and then calls onBackPressed.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel
import quabevio.melvovio.themes.QuabeVioTheme

private class DeleteHighlightItem(
    private val cellWidth: Dp,
    private val highlighterIconSize: Dp,
    private val highlightStateModel: AnnotationCreateHighlightStateModel,
    private val onBackPressed: () -> Unit
) {
    @Composable
    fun invoke(itemScope: LazyGridItemScope) {
        CustomActionHighlightButton(
            text = stringResource(id = R.string.delete),
            icon = Icons.Filled.Delete,
            iconColor = QuabeVioTheme.colors.otDestructiveColor,
            cellWidth = cellWidth,
            highlighterSize = highlighterIconSize,
            onClick = DeletePreviousHighlightAction(
                highlightStateModel = highlightStateModel,
                onBackPressed = onBackPressed
            )
        )
    }
}
