/*
 * Scrolls the parent by just enough to keep the editor's cursor inside the part of the editor not
 * hidden by the top bar. It compares the cursor's top and bottom with the visible band and calls
 * scrollBy on the parent ScrollState. It must run in a coroutine because scrollBy suspends.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import quabevio.melvovio.fragments.annotations.models.stateModels.QuillEditorStateModel

internal suspend fun scrollToCursorIfNeeded(
    quillStateModel: QuillEditorStateModel,
    topBarHeight: Float,
    topBarOffset: Offset,
    density: Density,
    parentScrollState: ScrollState
) {
    // A Rect.Zero cursor or visible rect is treated as not yet known, and then nothing scrolls.
    if (quillStateModel.newCursorBounds != Rect.Zero && quillStateModel.quillEditorVisibleRect != Rect.Zero) {
        // For example, a 100px bar at offset 0 over an editor at y 40 gives a top of 60.
        val visibleViewportTop = topBarHeight
            .plus(topBarOffset.y)
            .minus(quillStateModel.quillEditorOffset.y)

        // Cursor bounds are reported in dp by the editor
        val cursorBoundsTopPx = with(density) {
            quillStateModel.newCursorBounds.top.dp.toPx()
        }
        val cursorBoundsBottomPx = with(density) {
            quillStateModel.newCursorBounds.bottom.dp.toPx()
        }

        // The top check uses this value clamped at 0, but the bottom check below uses it
        // unclamped.
        visibleViewportTop.let { clippedVisibleViewportTop ->
            Math.max(0f, clippedVisibleViewportTop).let { float ->
                if (cursorBoundsTopPx < float) {
                    // For example, with a cursor top of 50, a viewport top of 60 and a height of
                    // 20, this is -30, which scrolls up.
                    val scrollTo = cursorBoundsTopPx - float - quillStateModel.newCursorBounds.height
                    parentScrollState.scrollBy(scrollTo)
                } else {
                    // The band's bottom is the visible rect's height added to the viewport top,
                    // for example 500 + 60 = 560.
                    val clippedVisibleViewportBottom = quillStateModel.quillEditorVisibleRect.bottom.minus(quillStateModel.quillEditorVisibleRect.top).plus(clippedVisibleViewportTop)
                    if (cursorBoundsBottomPx > clippedVisibleViewportBottom) {
                        // For example, with a cursor bottom of 580 this gives 580 - 560 + 20 = 40,
                        // which scrolls down, with the cursor height as extra margin.
                        val scrollTo = cursorBoundsBottomPx - clippedVisibleViewportBottom + quillStateModel.newCursorBounds.height
                        parentScrollState.scrollBy(scrollTo)
                    }
                }
            }
        }
    }
}
