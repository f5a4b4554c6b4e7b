/*
 * Draws one row of a multi-column lazy list. It hands this row's cards, its row index and the
 * index of the last chunked row to RecommendedContentRow, at full width with horizontal card
 * spacing.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class MultipleColumnRowItem(
    private val gridItems: List<@Composable () -> Unit>,
    private val nColumns: Int,
    private val index: Int,
    private val gridItemsChunked: List<List<@Composable () -> Unit>>
): @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        RecommendedContentRow(
            row = gridItems,
            nColumns = nColumns,
            currentRow = index,
            lastRow = gridItemsChunked.count() - 1,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = CARD_HORIZONTAL_SPACING),
        )
    }

}
