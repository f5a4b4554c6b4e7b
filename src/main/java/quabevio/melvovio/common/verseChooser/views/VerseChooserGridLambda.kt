/*
 * Fills a lazy grid with one button per node, keyed by the node's hashCode. Each cell gets a short
 * label chosen by the chooser level and a long label. A click selects the node and a long click
 * forces navigation to it. The cell is highlighted when the node's verse location matches the
 * active one. Its color comes from the node's section when shaded, or else from the theme's
 * foreground.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items

import quabevio.melvovio.common.coreExtensions.getSectionColor
import quabevio.melvovio.common.coreExtensions.getShortName
import quabevio.melvovio.common.coreExtensions.getVerseLocation
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import quabevio.melvovio.themes.QuabeVioTheme

import core.otBook.location.otVerseLocation

import unnamed.ReferenceItem
import unnamed.TextSource
import unnamed.mainForegroundColor

private class VerseChooserGridLambda(
    private val nodeList: List<ReferenceItem>,
    private val verseChooserLevel: VerseChooserLevel,
    private val activeGridLocation: otVerseLocation?,
    private val isShaded: Boolean,
    private val onNodeClick: (ReferenceItem) -> Unit,
    private val onForceNavigate: (ReferenceItem) -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGridScope: LazyGridScope) {
        lazyGridScope.items(
            items = nodeList,
            key = { node -> node.hashCode() }
        ) { node ->
            val label = when (verseChooserLevel) {
                // At Book, Chapter and Verse levels a TextSource node shows its describe(true)
                // text. Other nodes, and every other level, fall back to getShortName.
                VerseChooserLevel.Book,
                VerseChooserLevel.Chapter,
                VerseChooserLevel.Verse -> {
                    (node as? TextSource)?.describe(true) ?: node.getShortName()
                }
                else -> node.getShortName()
            }
            // The long label uses describe(false) for a TextSource and the short name otherwise.
            val longLabel = (node as? TextSource)?.describe(false) ?: node.getShortName()
            val onClick = { onNodeClick(node) }
            val onLongClick = { onForceNavigate(node) }
            // A comparison result of 0 means the node points at the active grid location
            val isGridCellHighlighted =
                if (activeGridLocation != null) {
                    // A node with no verse location yields null here, which is not equal to 0, so
                    // the cell stays unhighlighted.
                    node.getVerseLocation()?.compareLocation(activeGridLocation) == 0
                } else {
                    false
                }
            val cellColor =
                if (isShaded) {
                    node.getSectionColor()
                } else {
                    mainForegroundColor(QuabeVioTheme)
                }

            VersifiedGridButton(
                onClick,
                onLongClick,
                longLabel,
                isGridCellHighlighted,
                label,
                cellColor
            )
        }
    }
}
