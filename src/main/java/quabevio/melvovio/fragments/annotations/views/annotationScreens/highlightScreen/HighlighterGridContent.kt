/*
 * Supplies the content of a lazy grid for choosing a highlighter; the class is itself a function
 * taking a LazyGridScope, so it can be passed wherever grid content is expected. It emits one
 * keyed cell per highlighter from the state model, and clicking a cell hands the state model and
 * onHighlighterChosen to highlighterClick. A deletion cell, given onBackPressed, is added only
 * while showDeletePreviousHighlight is true, and a navigation cell always closes the grid. Every
 * cell uses cellWidth and highlighterIconSize.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel
import unnamed.Highlighter

/**
 * Grid content: one cell per highlighter, an optional cell to delete the previous highlight,
 * and a cell for navigating to the other annotation screens.
 */
private class HighlighterGridContent(
    private val highlightStateModel     : AnnotationCreateHighlightStateModel,
    private val cellWidth               : Dp,
    private val highlighterIconSize     : Dp,
    private val onHighlighterChosen     : () -> Unit,
    private val onBackPressed           : () -> Unit,
    private val annotationNavController : NavHostController
) : (LazyGridScope) -> Unit {

    /**
     * Cells take grid positions in the order they are emitted here, so the delete and navigation
     * cells always follow every highlighter cell.
     */
    override fun invoke(LazyVerticalGrid: LazyGridScope) {

        // Keys come from highlighterKey, and Compose requires them to be unique across the grid.
        val items = highlightStateModel.highlighters

//      Highlighter selections
        LazyVerticalGrid.items(
            count       = items.size,
            key         = { index: Int -> items[index].highlighterKey() },
            contentType = ItemContentType(contentType = { _: Highlighter -> null }, items = items),
            itemContent = { index: Int ->
                val highlighter = items[index]
                Highlighter(
                    highlighter     = highlighter,
                    iconWidth       = cellWidth,
                    height          = highlighterIconSize,
                    onItemSelected  = { highlighter.highlighterClick(highlightStateModel = highlightStateModel, onHighlighterChosen = onHighlighterChosen) }
                )
            }
        )

//        Previous Highlight Deletion
        if (highlightStateModel.showDeletePreviousHighlight) {
            LazyVerticalGrid.item {
                deletePreviousHighlightItem(
                    iconWidth                = cellWidth,
                    height                  = highlighterIconSize,
                    highlightStateModel     = highlightStateModel,
                    onBackPressed           = onBackPressed,
                )
            }
        }

//          Nav back for other screens
        LazyVerticalGrid.item { annotationNavItem(
            cellWidth               = cellWidth,
            height                  = highlighterIconSize,
            annotationNavController = annotationNavController
        ) }
    }
}
