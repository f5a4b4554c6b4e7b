/*
 * Draws the lazy-list row at a given index: a padded titled entry whose click passes the element
 * to onNodeClick, then a divider inset further on the start side than the first-node row's.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.ReferenceItem

private class ItemContentLambda(
    private val items: List<*>,
    private val cellPadding: Dp,
    private val onNodeClick: (ReferenceItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // items is untyped, so an element that is not a ReferenceItem fails this cast, and an
        // out-of-range index throws.
        val nextNode = items[index] as ReferenceItem
        VersifiedListItem(
            onClick = { onNodeClick(nextNode) },
            modifier = Modifier.padding(start = cellPadding),
            customTitle = nextNode.GetTitle()
        )
        Divider(
            modifier = Modifier.padding(start = 15.dp, end = 5.dp),
            color = QuabeVioTheme.colors.otBlackOrWhite42
        )
    }
}
