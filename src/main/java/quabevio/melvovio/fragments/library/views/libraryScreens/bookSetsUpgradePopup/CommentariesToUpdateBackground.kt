/*
 * Paints a circle in the given colour inside a draw-behind scope.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class CommentariesToUpdateBackground(
    private val selectedBackground: Color,
) {
    operator fun invoke(drawBehind: DrawScope) {
        // With DstAtop, content already drawn stays only inside the circle, which is otherwise
        // filled with the colour.
        drawBehind.drawCircle(
            color = selectedBackground,
            blendMode = BlendMode.DstAtop
        )
    }
}
