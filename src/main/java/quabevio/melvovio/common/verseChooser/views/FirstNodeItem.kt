/*
 * Renders the first node of a list as a single lazy-list item: a padded entry showing its title
 * that passes that node to onNodeClick when clicked, followed by a thin themed divider.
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

private class FirstNodeItem(
    private val nodeList: List<ReferenceItem>,
    private val cellPadding: Dp,
    private val onNodeClick: (ReferenceItem) -> Unit
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // nodeList must be non-empty, because index 0 throws on an empty list. The click handler
        // reads nodeList[0] again when the click happens instead of reusing topNode.
        val topNode = nodeList[0]
        VersifiedListItem(
            onClick = {
                onNodeClick(nodeList[0])
            },
            modifier = Modifier.padding(start = cellPadding),
            customTitle = topNode.GetTitle()
        )

        Divider(
            modifier = Modifier.padding(start = 5.dp, end = 5.dp),
            color = QuabeVioTheme.colors.otBlackOrWhite42
        )
    }
}
