/*
 * Wraps a card's content as a lazy-list item in a box that is maxWidth wide and CARD_HEIGHT tall,
 * with the content anchored at the top-start corner.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class SingleColumnItemBox(
    private val maxWidth: Dp,
    private val content: @Composable () -> Unit
): @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Content smaller than the box sits at the top-left in left-to-right layouts.
        Box(
            modifier = Modifier
                .size(maxWidth, CARD_HEIGHT),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }

}
